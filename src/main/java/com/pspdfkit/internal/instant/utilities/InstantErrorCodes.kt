/*
 * Decides which Instant error codes get reported by mapping each code to a boolean in one
 * exhaustive `when`, where only a failed request is excluded and every other code, including
 * USER_CANCELLED and UNKNOWN, is reported.
 */
package com.pspdfkit.internal.instant.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

internal object InstantErrorCodes {
    /**
     * Checks whether an [InstantErrorCode] should be reported. Failed requests are not reported.
     * @param errorCode Error code to check.
     *
     * @return `true` if the error should be reported, `false` otherwise.
     */
    fun shouldReportError(errorCode: InstantErrorCode) = when (errorCode) {
        // REQUEST_FAILED is the only code that yields `false`.
        InstantErrorCode.REQUEST_FAILED -> false
        // The `when` is used as an expression over an enum and has no `else` branch, so Kotlin
        // requires every constant to be listed, and a code added to InstantErrorCode will not
        // compile until it is placed in one of the two branches.
        InstantErrorCode.AUTHENTICATION_FAILED,
        InstantErrorCode.READ_FAILED,
        InstantErrorCode.WRITE_FAILED,
        InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED,
        InstantErrorCode.DATABASE_ERROR,
        InstantErrorCode.INVALID_REQUEST,
        InstantErrorCode.INVALID_SERVER_DATA,
        InstantErrorCode.INVALID_JWT,
        InstantErrorCode.INVALID_JSON_STRUCTURE,
        InstantErrorCode.INVALID_CUSTOM_DATA,
        InstantErrorCode.USER_MISMATCH,
        InstantErrorCode.OLD_CLIENT,
        InstantErrorCode.OLD_SERVER,
        InstantErrorCode.USER_CANCELLED,
        InstantErrorCode.SERVER_UUID_PENDING,
        InstantErrorCode.UNMANAGED_ANNOTATION,
        InstantErrorCode.NO_SUCH_ATTACHMENT,
        InstantErrorCode.ALREADY_AUTHENTICATING,
        InstantErrorCode.ALREADY_SYNCING,
        InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
        InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
        InstantErrorCode.ATTACHMENT_NOT_LOADED,
        InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED,
        InstantErrorCode.UNKNOWN -> true
    }
}
