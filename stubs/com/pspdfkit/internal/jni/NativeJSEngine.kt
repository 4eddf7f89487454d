/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a document's script runner. It runs
   the document calls of a script, one statement per line or ';': app.alert, app.launchURL, this.print,
   this.mailDoc and reading or setting this.pageNum, each through the platform delegate; other statements fail. */
package com.pspdfkit.internal.jni

abstract class NativeJSPlatformDelegate {
    /** Shows an alert; returns the pressed button (1 OK, 2 Cancel, 3 No, 4 Yes) or null. */
    abstract fun alert(title: String, message: String): Int?
    abstract fun print(showUi: Boolean, firstPage: Int?, lastPage: Int?, printAnnotations: Boolean): Boolean
    abstract fun mail(showUi: Boolean, to: String, cc: String, bcc: String, subject: String, message: String): Boolean
    abstract fun launchUrl(url: String): Boolean
    abstract fun getPageNumber(): Int?
    abstract fun setPageNumber(pageNumber: Int): Boolean
}

class NativeJSEngine(private val delegate: NativeJSPlatformDelegate) {
    fun execute(script: String): NativeJSResult {
        var value: String? = null
        for (statement in script.split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }) {
            val call = CALL.matchEntire(statement)
            val args = call?.let { arguments(it.groupValues[2]) } ?: emptyList()
            value = when {
                call == null -> PAGE_NUMBER_SET.matchEntire(statement)?.let { delegate.setPageNumber(it.groupValues[1].toInt()).toString() }
                    ?: if (statement == "this.pageNum") delegate.getPageNumber()?.toString()
                    else return NativeJSResult(null, NativeJSError("SyntaxError: unsupported statement: $statement"), null)
                call.groupValues[1] == "app.alert" -> delegate.alert(args.getOrNull(3) ?: "", args.getOrElse(0) { "" })?.toString()
                call.groupValues[1] == "app.launchURL" -> delegate.launchUrl(args.getOrElse(0) { "" }).toString()
                call.groupValues[1] == "this.print" -> delegate.print(
                    args.getOrNull(0)?.toBooleanStrictOrNull() ?: true, args.getOrNull(1)?.toIntOrNull(), args.getOrNull(2)?.toIntOrNull(),
                    args.getOrNull(7)?.toBooleanStrictOrNull() ?: true,
                ).toString()
                call.groupValues[1] == "this.mailDoc" -> delegate.mail(
                    args.getOrNull(0)?.toBooleanStrictOrNull() ?: true, args.getOrElse(1) { "" }, args.getOrElse(2) { "" },
                    args.getOrElse(3) { "" }, args.getOrElse(4) { "" }, args.getOrElse(5) { "" },
                ).toString()
                else -> return NativeJSResult(null, NativeJSError("TypeError: ${call.groupValues[1]} is not a function"), null)
            }
        }
        return NativeJSResult(NativeJSValue(value), null, null)
    }

    /** Splits call arguments at commas outside quotes and unquotes string arguments. */
    private fun arguments(text: String): List<String> {
        val args = ArrayList<String>()
        val current = StringBuilder()
        var quote: Char? = null
        for (c in text) {
            when {
                quote != null && c == quote -> quote = null
                quote != null -> current.append(c)
                c == '"' || c == '\'' -> quote = c
                c == ',' -> { args.add(current.toString().trim()); current.clear() }
                else -> current.append(c)
            }
        }
        if (text.isNotBlank()) args.add(current.toString().trim())
        return args
    }

    private companion object {
        val CALL = Regex("""(app\.alert|app\.launchURL|this\.print|this\.mailDoc|[\w.]+)\s*\((.*)\)""")
        val PAGE_NUMBER_SET = Regex("""this\.pageNum\s*=\s*(\d+)""")
    }
}
