/*
 * Holds one transfer's byte counts and outcome flags.
 */
package com.galtavel.explorer.model

data class TransferProgress(
    val fileName: String,
    val bytesTransferred: Long,
    val totalBytes: Long,
    val isCompleted: Boolean = false,
    val isError: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * 50 of 200 bytes gives 0.25; a zero or negative total gives 0, and overshoot caps at 1.
     */
    val percentage: Float
        get() = if (totalBytes > 0) (bytesTransferred.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
}
