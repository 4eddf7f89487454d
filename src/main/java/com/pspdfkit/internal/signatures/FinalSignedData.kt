package com.pspdfkit.internal.signatures

import com.pspdfkit.internal.jni.NativeDataToSign

/** Signs the raw data to sign through the given signing callback using the given hash algorithm. */
internal suspend fun finalSignedData(
    prepare: suspend (ByteArray, String) -> ByteArray,
    unsignedData: NativeDataToSign,
    hashAlgorithm: String,
): ByteArray {
    // The raw bytes and hash algorithm name go to the callback unchanged, and its returned bytes
    // are the result.
    return prepare(unsignedData.data, hashAlgorithm)
}
