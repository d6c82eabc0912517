/*
 * Describes one incoming file offer and its verification PIN; formattedSize is computed from
 * fileSize unless passed.
 */
package com.galtavel.explorer.model

data class IncomingTransferRequest(
    val id: String,
    val senderName: String,
    val senderPlatform: DevicePlatform,
    val senderHost: String,
    val fileName: String,
    val fileSize: Long,
    val verificationPin: String,
    val formattedSize: String = FileItem.formatFileSize(fileSize)
)
