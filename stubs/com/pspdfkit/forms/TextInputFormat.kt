/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the input format of a text field. */
package com.pspdfkit.forms

enum class TextInputFormat { NORMAL, NUMBER, DATE, TIME }
