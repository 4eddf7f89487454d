/*
 * Base for content-editing commands whose native result decodes to an UpdateInfo; once decoded,
 * that result is written into the TextBlock given at construction, so subclasses supply only the
 * native command and its input.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal abstract class ContentEditingCommandReturningUpdateInfo<InputType : Any>(
    val textBlock: TextBlock,
    val pageSize: Size?,
) : ContentEditingCommand<InputType, UpdateInfo>() {
    override val resultDeserializer = UpdateInfo.serializer()

    /**
     * Receives the already-decoded UpdateInfo and passes pageSize on unchanged, including when it
     * is null.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.setNewUpdateInfo(result, pageSize)
    }
}
