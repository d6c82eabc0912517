/*
 * Turns the file repository's recent downloads into quick-jump file entries on the IO dispatcher.
 * It keeps the first 30 in the order the repository returns them.
 */
package com.galtavel.explorer.repository

import com.galtavel.explorer.model.DownloadSource
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidRecentFilesProvider(
    private val fileRepository: FileRepository
) : QuickJumpProvider {
    
    override val type = QuickJumpType.FILES

    override suspend fun getItems(): List<QuickJumpItem> = withContext(Dispatchers.IO) {
        val files = fileRepository.getRecentDownloads()
        files.take(30).map { file ->
            QuickJumpItem.File(
                id = file.id,
                title = file.name,
                subtitle = when(file.source) {
                    DownloadSource.WhatsApp -> "WhatsApp"
                    DownloadSource.Telegram -> "Telegram"
                    DownloadSource.Chrome -> "Chrome"
                    DownloadSource.Slack -> "Slack"
                    DownloadSource.Browser -> "Browser"
                    else -> file.formattedSize
                },
                timestamp = file.lastModified,
                fileItem = file
            )
        }
    }
}
