/*
 * Streams an incoming upload from a Ktor byte channel into a staging file in 64 KiB chunks. The
 * received-byte count and the last progress time live in Ref.LongRef holders shared with the
 * caller, so the caller sees the final count once invoke returns.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.TransferProgress
import io.ktor.utils.io.ByteReadChannel
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

internal class ChannelToFileCopier(
    private val stagingFile: File,
    private val channel: ByteReadChannel,
    private val bytesReceived: Ref.LongRef,
    private val lastProgressUpdateMs: Ref.LongRef,
    private val server: SyncServer,
    private val originalFileName: String,
    private val totalBytes: Long,
    private val senderName: String
) {

    suspend operator fun invoke() {
        // use closes the stream even if a read or write throws.
        FileOutputStream(stagingFile).use { fos ->
            val buffer = ByteArray(65536)
            while (!channel.isClosedForRead) {
                // A read of zero or fewer bytes ends the copy through the else branch.
                val read = channel.readAvailable(buffer, 0, buffer.size)
                if (read > 0) {
                    fos.write(buffer, 0, read)
                    bytesReceived.element += read

                    val now = System.currentTimeMillis()
                    // Must be strictly more than 150 ms: after an update at 1000, a chunk at 1150
                    // reports nothing and one at 1151 reports. When totalBytes is 0 or less, the
                    // total sent equals the bytes received so far.
                    if (now - lastProgressUpdateMs.element > 150L) {
                        lastProgressUpdateMs.element = now
                        server.onTransferProgress?.invoke(TransferProgress(originalFileName, bytesReceived.element, if (totalBytes > 0) totalBytes else bytesReceived.element, errorMessage = "Receiving from $senderName..." ))
                    }
                } else {
                    break
                }
            }
            fos.flush()
        }
    }
}
