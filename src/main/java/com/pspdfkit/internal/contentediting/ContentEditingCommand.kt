package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/** Represents a command that can be executed on a content editing session. */
internal abstract class ContentEditingCommand<InputType : Any, ResultType> {
    /** Serializer to serialize the input parameters of the command. */
    abstract val inputSerializer: SerializationStrategy<InputType>

    /** Deserializer to deserialize the result of the command. */
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    /** Returns the native command to be executed. */
    abstract val nativeCommand: NativeContentEditingCommand

    /** Returns the actual input parameters of the command to serialize. */
    abstract val inputParameters: InputType

    /**
     * Executes the command on the provided native content editor with the JSON string as parameter.
     * @param nativeContentEditor The native content editor to execute the command on.
     */
    fun execute(nativeContentEditor: NativeContentEditor): NativeContentEditingResult {
        // Input is serialized on each call, so it reflects the parameters at execution time.
        return nativeContentEditor.executeCommand(nativeCommand, getInputParametersJSON())
    }

    /** Returns the result converter to convert the result of the command into the result type.
     * The default implementation uses the [resultDeserializer] to deserialize into the [ResultType].
     */
    open fun getResultConverter() =
        ContentEditingResultConverter(
            resultDeserializer = resultDeserializer,
            onResultConverted = this::onResultConverted,
        )

    /** A callback that is called after the result has been converted using the result converter.
     * @param result The converted result of the command.
     * @param nativeResult The native result of the command.
     */
    open fun onResultConverted(result: ResultType, nativeResult: NativeContentEditingResult) {
        // Pass
    }

    /**
     * Transforms the [NativeContentEditingResult] using the [getResultConverter] into the result type [ResultType].
     * @param nativeResult The native result of the command.
     * @return The converted result of the command.
     */
    fun convertNativeResult(nativeResult: NativeContentEditingResult): ResultType {
        // A new converter is built for every call; an override of getResultConverter replaces both
        // the default deserializer and the onResultConverted callback.
        return getResultConverter().convertJSONResult(nativeResult)
    }

    /**
     * Returns the input parameters of the command as a JSON string.
     */
    fun getInputParametersJSON(): String {
        // Uses the shared content editing Json settings, so encoding matches what the result side
        // expects; an input the serializer cannot encode throws here rather than reaching the
        // native editor.
        return ContentEditingJson.json.encodeToString(inputSerializer, inputParameters)
    }

    /**
     * Returns additional output to log after command execution.
     */
    open val additionalLogOutputForExecution: String = ""
}
