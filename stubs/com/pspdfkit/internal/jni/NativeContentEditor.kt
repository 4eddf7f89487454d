/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a content-editing session. It keeps the
   text blocks of the pages (text, anchor, width, alignment, style, cursor, selection and every version's text),
   answers the JSON commands from them and lays text out in a monospaced grid (a character is half the font size
   wide, a line 1.2 times the size high). Rendering gives the block's frame in view pixels, no pixels. */
package com.pspdfkit.internal.jni

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max

class NativeContentEditor {
    private class Block(val id: String, val pageIndex: Int) {
        var text = ""
        var anchorX = 0f
        var anchorY = 0f
        var maxWidth: Float? = null
        var alignment = "BEGIN"
        var lineSpacingFactor = 1f
        var faceName = FACES.first()
        var size = 12f
        var color = "#000000"
        var version = 0
        var cursor: Int? = 0
        var selection: Pair<Int, Int>? = null
        val versions = HashMap<Int, String>().apply { put(0, "") }
    }

    private val blocks = LinkedHashMap<String, Block>()
    /** The texts written into the document by the last save, by block id. */
    val savedTexts = HashMap<String, String>()

    fun executeCommand(command: NativeContentEditingCommand, inputJson: String): NativeContentEditingResult = synchronized(this) {
        val input = Json.parseToJsonElement(inputJson)
        try {
            NativeContentEditingResult(null, run(command, input).toString())
        } catch (e: IllegalArgumentException) {
            NativeContentEditingResult(NativeContentEditingError(e.message ?: command.name), null)
        }
    }

    private fun run(command: NativeContentEditingCommand, input: JsonElement): JsonElement = when (command) {
        NativeContentEditingCommand.AVAILABLE_FACES -> buildJsonArray { FACES.forEach { add(buildJsonObject { put("faceName", it) }) } }
        // Both commands list only blocks made by CREATE_TEXT_BLOCK in this session; the engine
        // finds the text already on the page, which never shows up here.
        NativeContentEditingCommand.GET_TEXT_BLOCKS, NativeContentEditingCommand.DETECT_PARAGRAPHS -> {
            val pageIndex = input.jsonObject.getValue("pageIndex").jsonPrimitive.int
            buildJsonArray { blocks.values.filter { it.pageIndex == pageIndex }.forEach { add(blockJson(it)) } }
        }
        NativeContentEditingCommand.CREATE_TEXT_BLOCK -> {
            val block = Block(UUID.randomUUID().toString(), input.jsonObject.getValue("pageIndex").jsonPrimitive.int)
            blocks[block.id] = block
            blockJson(block)
        }
        // Save only copies each block's text into savedTexts and writes nothing into a document,
        // unlike the engine, whose save puts the edited text into the PDF.
        NativeContentEditingCommand.SAVE -> {
            blocks.values.forEach { savedTexts[it.id] = it.text }
            JsonObject(emptyMap())
        }
        else -> {
            val o = input.jsonObject
            val block = blocks[o.getValue("textBlockId").jsonPrimitive.content] ?: throw IllegalArgumentException("Unknown text block")
            if (command == NativeContentEditingCommand.RENDER_TEXT_BLOCK) render(block, o) else edit(block, command, o)
        }
    }

    private fun edit(block: Block, command: NativeContentEditingCommand, o: JsonObject): JsonElement {
        (o["externalControlState"] as? JsonObject)?.let { state ->
            state.getValue("anchor").jsonObject.let { block.anchorX = it.getValue("x").jsonPrimitive.float; block.anchorY = it.getValue("y").jsonPrimitive.float }
            block.maxWidth = state["maxWidth"]?.jsonPrimitive?.floatOrNull
            // Fields left out have their default values.
            block.alignment = state["alignment"]?.jsonPrimitive?.content ?: "BEGIN"
            block.lineSpacingFactor = state["lineSpacingFactor"]?.jsonPrimitive?.float ?: 1f
        }
        val cursor = o["cursor"]?.jsonPrimitive?.intOrNull
        val selection = (o["selection"] as? JsonObject)?.let { range(block, it) }
        when (command) {
            NativeContentEditingCommand.LAYOUT, NativeContentEditingCommand.SET_SELECTION -> {
                if (cursor != null || selection != null) select(block, cursor, selection)
            }
            NativeContentEditingCommand.INSERT_TEXT -> {
                if (cursor != null) select(block, cursor, null)
                insert(block, o.getValue("text").jsonPrimitive.content)
            }
            NativeContentEditingCommand.DELETE_RANGE -> {
                select(block, null, selection ?: throw IllegalArgumentException("No range to delete"))
                insert(block, "")
            }
            NativeContentEditingCommand.APPLY_FORMAT -> {
                val style = o.getValue("styleInfo").jsonObject
                style["faceName"]?.takeIf { it != JsonNull }?.jsonPrimitive?.content?.let {
                    require(it in FACES) { "Font face $it is not available" }
                    block.faceName = it
                }
                style["size"]?.jsonPrimitive?.floatOrNull?.let { require(it > 0) { "Invalid font size" }; block.size = it }
                style["color"]?.takeIf { it != JsonNull }?.let { block.color = it.jsonPrimitive.content }
            }
            NativeContentEditingCommand.INSERT_CONTENT_REF -> {
                val ref = o.getValue("contentRef").jsonObject
                val source = blocks[ref.getValue("textBlockId").jsonPrimitive.content] ?: throw IllegalArgumentException("Unknown source text block")
                var text = source.versions[ref.getValue("version").jsonPrimitive.int] ?: throw IllegalArgumentException("Unknown source version")
                (ref["clusterRange"] as? JsonObject)?.let { range ->
                    text = text.substring(text.offsetByCodePoints(0, range.getValue("begin").jsonPrimitive.int), text.offsetByCodePoints(0, range.getValue("end").jsonPrimitive.int))
                }
                if (cursor != null) select(block, cursor, null)
                insert(block, text)
            }
            NativeContentEditingCommand.RESTORE -> {
                block.text = block.versions[o.getValue("version").jsonPrimitive.int] ?: throw IllegalArgumentException("Unknown version")
                select(block, block.text.codePointCount(0, block.text.length), null)
            }
            else -> throw IllegalArgumentException("Unsupported command $command")
        }
        if (command != NativeContentEditingCommand.SET_SELECTION) {
            block.version++
            block.versions[block.version] = block.text
        }
        return updateInfoJson(block)
    }

    private fun range(block: Block, o: JsonObject): Pair<Int, Int> {
        val count = block.text.codePointCount(0, block.text.length)
        val begin = o.getValue("begin").jsonPrimitive.int
        val end = o.getValue("end").jsonPrimitive.int
        require(begin in 0..end && end <= count) { "Invalid cluster range $begin..$end" }
        return begin to end
    }

    private fun select(block: Block, cursor: Int?, selection: Pair<Int, Int>?) {
        require(cursor == null || cursor in 0..block.text.codePointCount(0, block.text.length)) { "Invalid cursor $cursor" }
        block.cursor = cursor
        block.selection = selection
    }

    /** Replaces the selection, or inserts at the cursor (at the end without one). */
    private fun insert(block: Block, text: String) {
        val (begin, end) = block.selection ?: (block.cursor ?: block.text.codePointCount(0, block.text.length)).let { it to it }
        val from = block.text.offsetByCodePoints(0, begin)
        val to = block.text.offsetByCodePoints(0, end)
        block.text = block.text.substring(0, from) + text + block.text.substring(to)
        block.selection = null
        block.cursor = begin + text.codePointCount(0, text.length)
    }

    private fun lines(block: Block): List<String> {
        val charWidth = block.size / 2
        val perLine = block.maxWidth?.let { max(1, (it / charWidth).toInt()) }
        return block.text.split('\n').flatMap { line -> if (perLine == null || line.length <= perLine) listOf(line) else line.chunked(perLine) }
    }

    /** The block's box in page coordinates (y down): left, top, width, height. */
    private fun box(block: Block): FloatArray {
        val lines = lines(block)
        val width = block.maxWidth ?: ((lines.maxOfOrNull { it.length } ?: 0) * block.size / 2)
        val height = max(1, lines.size) * block.size * 1.2f * block.lineSpacingFactor
        val left = when (block.alignment) {
            "CENTER" -> block.anchorX - width / 2
            "END" -> block.anchorX - width
            else -> block.anchorX
        }
        return floatArrayOf(left, block.anchorY, width, height)
    }

    private fun updateInfoJson(block: Block) = buildJsonObject {
        val box = box(block)
        put("version", block.version)
        put("text", block.text)
        putJsonObject("boundingBox") { put("left", box[0]); put("top", box[1]); put("width", box[2]); put("height", box[3]) }
        put("maxCharWidth", if (block.text.isEmpty()) 0f else block.size / 2)
        put("cursor", block.cursor)
        block.selection?.let { (b, e) -> putJsonObject("selection") { put("begin", b); put("end", e) } }
        putJsonObject("styleInfo") { put("faceName", block.faceName); put("size", block.size); put("color", block.color) }
    }

    private fun blockJson(block: Block) = buildJsonObject {
        put("id", block.id)
        put("pageIndex", block.pageIndex)
        putJsonObject("externalControlState") {
            putJsonObject("anchor") { put("x", block.anchorX); put("y", block.anchorY) }
            put("maxWidth", block.maxWidth)
            put("alignment", block.alignment)
            put("lineSpacingFactor", block.lineSpacingFactor)
        }
        put("updateInfo", updateInfoJson(block))
        val box = box(block)
        putJsonObject("boundingBox") { put("left", box[0]); put("top", box[1]); put("width", box[2]); put("height", box[3]) }
    }

    /** Maps the block's box to view pixels with the page-to-view matrix (PDF y up). */
    private fun render(block: Block, o: JsonObject): JsonElement {
        val m = (o.getValue("matrix") as JsonArray).map { it.jsonPrimitive.float }
        val pageHeight = o.getValue("pageHeight").jsonPrimitive.float
        val box = box(block)
        fun x(px: Float, py: Float) = m[0] * px + m[1] * py + m[2]
        fun y(px: Float, py: Float) = m[3] * px + m[4] * py + m[5]
        val pdfTop = pageHeight - box[1]
        val pdfBottom = pdfTop - box[3]
        val xs = listOf(x(box[0], pdfTop), x(box[0] + box[2], pdfBottom))
        val ys = listOf(y(box[0], pdfTop), y(box[0] + box[2], pdfBottom))
        return buildJsonObject {
            put("id", block.id)
            put("left", xs.min()); put("top", ys.min())
            put("width", ceil(xs.max() - xs.min())); put("height", ceil(ys.max() - ys.min()))
        }
    }

    private companion object {
        val FACES = listOf("Helvetica", "Times", "Courier")
    }
}
