/*
 * Defines the native AVAILABLE_FACES content-editing command, which takes no input parameters and
 * decodes its result as a list of FaceListEntry values.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal class AvailableFaces : ContentEditingCommand<Unit, List<FaceListEntry>>() {
    override val nativeCommand = NativeContentEditingCommand.AVAILABLE_FACES
    override val inputParameters = Unit
    /**
     * The builtin Unit serializer lets the empty input go through the same serialization path that
     * commands with real parameters use.
     */
    override val inputSerializer = inputParameters.serializer()
    override val resultDeserializer = ListSerializer(FaceListEntry.serializer())
}
