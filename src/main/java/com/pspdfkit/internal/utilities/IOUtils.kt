package com.pspdfkit.internal.utilities

/**
 * A collection of useful I/O helper functions.
 */
object IOUtils {
    /**
     * Reverses the endianness of a particular short buffer stored in a byte array.
     */
    @JvmStatic
    fun reverseShortBufferEndian(byteArray: ByteArray) {
        // Swaps each byte pair in place. An odd-length array keeps its last byte, e.g. [1,2,3]
        // becomes [2,1,3].
        for (i in 0 until byteArray.size - 1 step 2) {
            val theByte = byteArray[i]

            byteArray[i] = byteArray[i + 1]
            byteArray[i + 1] = theByte
        }
    }
}
