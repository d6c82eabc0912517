/*
 * Receives one uploaded file over an HTTP request, saves it in the server's download directory and
 * reports progress along the way. handle registers the caller with the server and reads a file
 * name, sender name and expected size from the request headers. It then streams the body into a
 * temporary file on the IO dispatcher. If streaming fails, it deletes the temporary file, reports
 * an error event and rethrows. Otherwise StagedFileFinalizer produces a FileItem, which goes to
 * the server's file-received callback before an OK text response is sent.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.TransferProgress

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel

import java.io.File
import java.net.URLDecoder
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UploadRoute(private val server: SyncServer) {

    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val call = ctx.call

        server.registerWebClient(
            call.request.local.remoteAddress,
            call.request.headers["User-Agent"],
            call.request.headers["X-Sender-Name"]
        )

        var rawFileName = call.request.headers["X-Filename"]
            ?: "download_${System.currentTimeMillis()}"

        rawFileName = try {
            // A name that fails to decode, such as one with a malformed percent escape, is kept as
            // sent rather than rejecting the upload.
            URLDecoder.decode(rawFileName, "UTF-8")
        } catch (_: Exception) { rawFileName }

        // Strip any path components the client may have sent
        val fileName = rawFileName.replace("\\", "/")
            .substringAfterLast("/")
            .trim()
            .ifEmpty { "download_${System.currentTimeMillis()}" }

        var senderName = call.request.headers["X-Sender-Name"] ?: "Device"
        senderName = try {
            URLDecoder.decode(senderName, "UTF-8")
        } catch (_: Exception) { senderName }

        // The size comes from the custom size header, then Content-Length, then 0. A size of 0
        // turns off percentage reporting in the copy loop.
        val expectedSize = call.request.headers["X-Filesize"]?.toLongOrNull()
            ?: call.request.headers["Content-Length"]?.toLongOrNull()
            ?: 0L

        val dir = File(server.downloadDirProvider())
        if (!dir.exists()) dir.mkdirs()

        val finalItem: FileItem

        server.onTransferProgress?.invoke(
            TransferProgress(fileName, 0, expectedSize, false, false, "Receiving from $senderName...")
        )

        // Data is written to a hidden temporary file first and only turned into the final file on success
        val tmpFile = File(dir, ".transfer_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}.tmp")

        // A missing body fails the request with Ktor's conversion exception before anything is
        // written to disk.
        val channel = call.receiveNullable<ByteReadChannel>()
            ?: throw CannotTransformContentToTypeException(typeInfo<ByteReadChannel>().kotlinType!!)

        var totalRead = 0L
        var lastReportedPercent = 0L
        try {
            withContext(Dispatchers.IO) {
                tmpFile.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = channel.readAvailable(buffer, 0, buffer.size)
                        // readAvailable returns -1 only once the sender's stream has ended, which
                        // is the loop's only exit.
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        totalRead += read
                        // Report progress once per whole percent to avoid flooding the listener
                        if (expectedSize > 0) {
                            // Integer percentage: 2,500 of 10,000 bytes gives 25. An event fires
                            // only when this value changes, so there is at most one event per
                            // percent step.
                            val percent = totalRead * 100 / expectedSize
                            if (percent != lastReportedPercent) {
                                lastReportedPercent = percent
                                server.onTransferProgress?.invoke(
                                    TransferProgress(fileName, totalRead, expectedSize, false, false, "Receiving from $senderName...")
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            tmpFile.delete()
            server.onTransferProgress?.invoke(
                TransferProgress(fileName, totalRead, expectedSize, false, true, "Transfer interrupted: ${e.localizedMessage ?: e.message}")
            )
            // Rethrown so Ktor sees the failure, and no OK response is sent for a partial file.
            throw e
        }

        // This runs after use has closed the output stream, so the finalizer gets every written
        // byte.
        finalItem = withContext(Dispatchers.IO) {
            StagedFileFinalizer(tmpFile, dir, fileName, senderName)()
        }

        server.onFileReceived(finalItem)
        // The reported sizes come from the finalized item, not from totalRead.
        server.onTransferProgress?.invoke(
            TransferProgress(finalItem.name, finalItem.size, finalItem.size, true, false, "Received from $senderName")
        )
        call.respondText("OK", status = HttpStatusCode.OK)
    }
}
