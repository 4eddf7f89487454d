@file:JvmName("Preconditions")

package com.pspdfkit.internal.utilities

import android.text.TextUtils
import java.util.concurrent.Callable

/**
 * Private, so in this file it shadows the standard library's require. It takes a nullable message
 * and falls back to a default text when the message is null.
 */
private fun require(value: Boolean, exceptionMessage: String?) {
    if (!value) {
        throw IllegalArgumentException(exceptionMessage ?: "Failed requirement.")
    }
}

/**
 * Same as require above, but throws IllegalStateException for state failures.
 */
private fun check(value: Boolean, exceptionMessage: String?) {
    if (!value) {
        throw IllegalStateException(exceptionMessage ?: "Check failed.")
    }
}

/**
 * Throws NullPointerException, unlike the requireArgument* functions, which throw
 * IllegalArgumentException.
 */
public fun <T> requireNotNull(value: T?, message: String): T {
    if (value == null) {
        throw NullPointerException(message)
    } else {
        return value
    }
}

/**
 * Require that Android [Collection] doesn't contain any `null` objects.
 *
 * @param argument   Collection that may not contain `null` objects.
 * @param exceptionMessage Exception message used with [IllegalArgumentException]
 * @throws IllegalArgumentException if `argument` contains any `null` objects
 */
@Throws(IllegalArgumentException::class)
public fun requireArgumentContainsNoNullItems(argument: Collection<*>, exceptionMessage: String) {
    // Stops at the first null item. An empty collection passes.
    argument.forEach { item ->
        if (item == null) {
            throw IllegalArgumentException(exceptionMessage)
        }
    }
}

/**
 * Require that [CharSequence] is not null and not empty.
 *
 * @param argument         CharSequence that must not be null or empty
 * @param exceptionMessage Exception message used with [IllegalArgumentException]
 * @throws IllegalArgumentException if `argument` is null or empty
 */
@Throws(IllegalArgumentException::class)
public fun requireArgumentNotEmpty(argument: CharSequence?, exceptionMessage: String?) {
    // TextUtils.isEmpty treats both null and zero length as empty. A whitespace-only string
    // passes.
    require(!TextUtils.isEmpty(argument), exceptionMessage)
}

/**
 * Require that [Collection] is not null and not empty
 *
 * @param argument   Collection that must not be null or empty
 * @param exceptionMessage Exception message used with [IllegalArgumentException]
 * @throws IllegalArgumentException if `argument` is null or empty
 */
@Throws(IllegalArgumentException::class)
public fun requireArgumentNotEmpty(argument: Collection<*>?, exceptionMessage: String?) {
    require(argument != null && !argument.isEmpty(), exceptionMessage)
}

/**
 * Require that array is not null and not empty.
 *
 * @param argument   Array that must not be null or empty
 * @param exceptionMessage Exception message used with [IllegalArgumentException]
 * @throws IllegalArgumentException if `argument` is null or empty
 */
@Throws(IllegalArgumentException::class)
public fun <T : Any> requireArgumentNotEmpty(argument: Array<T>?, exceptionMessage: String?) {
    require(argument != null && argument.isNotEmpty(), exceptionMessage)
}

/**
 * Require that `argument` is not `null`.
 *
 * @param argument     Value that must not be `null`
 * @param argumentName Name of the argument that will be used to create exception message
 * @param <T>          Type of `argument`
 * @throws IllegalArgumentException if `argument` is `null`
 */
@Throws(IllegalArgumentException::class)
public fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String): T {
    return requireArgumentNotNull(argument, argumentName, null)
}

/**
 * Require that `argument` is not `null`.
 *
 * @param argument     Value that must not be `null`
 * @param argumentName Name of the argument that will be used to create exception message
 * @param additionalMessage Optional message appended to the exception message when argument is `null`
 * @param <T>          Type of `argument`
 * @throws IllegalArgumentException if `argument` is `null`
 */
@Throws(IllegalArgumentException::class)
public fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String, additionalMessage: String?): T {
    if (argument == null) {
        // Example: argumentName "page" with additionalMessage "Use 0." gives "Argument 'page' may
        // not be null. Use 0."
        val errorMessage = "Argument '" + argumentName + "' may not be null." + if (additionalMessage != null) " $additionalMessage" else ""
        throw IllegalArgumentException(errorMessage)
    }
    return argument
}
/**
 * Throws IllegalStateException. Use it for object state, not for arguments.
 */
fun requireState(stateAssertion: Boolean, exceptionMessage: String?) {
    check(stateAssertion, exceptionMessage)
}


/**
 * Does nothing in this build.
 */
public fun throwIfDebug(exception: Throwable) {
}

/**
 * Does nothing in this build; [condition] is not evaluated.
 */
public fun assertThat(condition: Callable<Boolean>) {
}
