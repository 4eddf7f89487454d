package com.pspdfkit.instant.internal.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

/**
 * Checks if the given [InstantErrorCode] should preclude attempts at syncing with the server.
 * Only failed requests leave server sync open to be reattempted.
 *
 * @param errorCode the [InstantErrorCode] to be checked for its capability of precluding server sync.
 */
internal fun shouldErrorPreventServerSync(errorCode: InstantErrorCode): Boolean = when (errorCode) {
    // These are errors signalling a problem with the device's local storage.
    InstantErrorCode.DATABASE_ERROR,
    InstantErrorCode.READ_FAILED,
    InstantErrorCode.WRITE_FAILED -> true

    // All of the other error cases preclude server sync as well.
    InstantErrorCode.ALREADY_AUTHENTICATING,
    InstantErrorCode.ALREADY_SYNCING,
    InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED,
    InstantErrorCode.ATTACHMENT_NOT_LOADED,
    InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
    InstantErrorCode.AUTHENTICATION_FAILED,
    InstantErrorCode.INVALID_CUSTOM_DATA,
    InstantErrorCode.INVALID_JSON_STRUCTURE,
    InstantErrorCode.INVALID_JWT,
    InstantErrorCode.INVALID_REQUEST,
    InstantErrorCode.INVALID_SERVER_DATA,
    InstantErrorCode.NO_SUCH_ATTACHMENT,
    InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
    InstantErrorCode.OLD_CLIENT,
    InstantErrorCode.OLD_SERVER,
    InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED,
    InstantErrorCode.SERVER_UUID_PENDING,
    InstantErrorCode.UNKNOWN,
    InstantErrorCode.UNMANAGED_ANNOTATION,
    InstantErrorCode.USER_CANCELLED,
    InstantErrorCode.USER_MISMATCH -> true

    // Failed requests do not prevent a later sync attempt.
    InstantErrorCode.REQUEST_FAILED -> false
}
