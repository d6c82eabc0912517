/*
 * Answers a web client's query for the currently shared files with a hand-built JSON body. It
 * first records the caller's remote address and User-Agent with the server. It then keeps only the
 * shared files that still exist on disk and writes their names and sizes.
 */
package com.galtavel.explorer.sync

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

/**
 * Handles active-files query responses.
 */
internal class ActiveFilesResponder(
    private val server: SyncServer
) {

    suspend operator fun invoke(
        pipelineContext: PipelineContext<Unit, ApplicationCall>,
        subject: Unit
    ) {
        with(server) {
                registerWebClient(pipelineContext.call.request.local.remoteAddress, pipelineContext.call.request.headers["User-Agent"])
                // Files deleted since being shared are dropped here, so they affect neither the
                // list nor hasFiles.
                val activeFiles = activeSharedFiles.filter { it.exists() }.toList()
                val hasFiles = activeFiles.isNotEmpty()

                val filesJson = buildString {
                    // With no files the body is {"hasFiles":false,"files":[]}; with one 10-byte
                    // a.txt it is {"hasFiles":true,"files":[{"name":"a.txt","size":10}]}.
                    append("{\"hasFiles\":${if (hasFiles) "true" else "false"},\"files\":[")
                    activeFiles.forEachIndexed { index, file ->
                        if (index > 0) append(",")
                        val size = file.length()
                        val name = file.name
                        append("{\"name\":\"${SyncServer.escapeJson(name)}\",\"size\":$size}")
                    }
                    append("]}")
                }

                pipelineContext.call.respondText(filesJson, ContentType.Application.Json)
        }
    }
}
