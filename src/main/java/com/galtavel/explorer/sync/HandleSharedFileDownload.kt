/*
 * Answers a download request with a shared file as an attachment, or with a 404 text when none is
 * available, after recording the caller as a web client.
 */
package com.galtavel.explorer.sync

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

/**
 * Serves a shared file: the one named by the `name` query parameter from
 * [SyncServer.activeSharedFiles], or else [SyncServer.activeSharedFile].
 * The caller is registered as a web client.
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.handleSharedFileDownload(server: SyncServer) {
    val call = context

    val ip = call.request.local.remoteAddress
    server.registerWebClient(ip, call.request.headers["User-Agent"])

    val requestedName = call.request.queryParameters["name"]
    // With a name, only an existing file of that exact name in activeSharedFiles matches. Without
    // one, activeSharedFile is used, and its existence is checked below.
    val file = if (requestedName != null) {
        server.activeSharedFiles.find { it.name == requestedName && it.exists() }
    } else {
        server.activeSharedFile
    }

    if (file == null || !file.exists()) {
        call.respondText("No file currently shared.", status = HttpStatusCode.NotFound)
        return
    }

    // Quotes become underscores and line breaks are dropped, so the name cannot close the quoted
    // filename or split the header.
    val safeName = file.name.replace("\"", "_").replace("\r", "").replace("\n", "")
    call.response.header(
        HttpHeaders.ContentDisposition,
        "attachment; filename=\"$safeName\"",
    )
    call.respondFile(file)
}
