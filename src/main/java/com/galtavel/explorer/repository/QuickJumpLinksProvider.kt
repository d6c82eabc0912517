/*
 * Builds the list of URL quick-jump items from several sources: plain-text link files in the
 * download directory, root directories and the user's home; then .links, .url and .webloc files
 * among recent downloads; and last a built-in default list. getItems runs on the IO dispatcher,
 * gathers candidate files and parses each one through parseLinksFile, parseContent and parseLine.
 * One set of lowercased URLs removes duplicates across every source, so the first source to yield
 * a URL keeps it. When no file yields a link, it tries to write the default content to the
 * download directory and parse it from there.
 */
package com.galtavel.explorer.repository

import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import java.io.File
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uses fileRepository only for the download path, root directories and recent downloads, and keeps
 * no state between calls, so each getItems call reads the disk again.
 */
class QuickJumpLinksProvider(
    private val fileRepository: FileRepository
) : QuickJumpProvider {

    override val type: QuickJumpType = QuickJumpType.URLS

    override suspend fun getItems(): List<QuickJumpItem> {
        return withContext(Dispatchers.IO) {
            val urlItems = mutableListOf<QuickJumpItem.Url>()
            val seenUrls = mutableSetOf<String>()

            val preferredLinksFiles = mutableListOf<File>()
            // Each directory is tried with these names in this order, and earlier files win
            // duplicates, so quickjump.links in the download directory takes priority over every
            // other source.
            val fileNames = listOf("quickjump.links", "quickjump.link", "quickjump.url", "quickjump.txt", "links.txt", "urls.txt")

            // Directories to search for links files
            val searchDirs = mutableListOf<File>()
            
            // 1. Try default download directory
            val downloadPath = fileRepository.getDefaultDownloadPath()
            searchDirs.add(File(downloadPath))

            // 2. Add root directories and user home
            for (root in fileRepository.getRootDirectories()) {
                val dir = File(root.path)
                // Comparing absolute paths keeps a root that equals the download directory from
                // being searched twice.
                if (searchDirs.none { it.absolutePath == dir.absolutePath }) {
                    searchDirs.add(dir)
                }
            }
            // If user.home is not set, only the download and root directories are searched.
            System.getProperty("user.home")?.let { home ->
                val homeDir = File(home)
                if (searchDirs.none { it.absolutePath == homeDir.absolutePath }) {
                    searchDirs.add(homeDir)
                }
            }

            // Gather candidate files from directories
            for (dir in searchDirs) {
                for (name in fileNames) {
                    val file = File(dir, name)
                    // The candidate list is built from every name in every directory whether or
                    // not the file exists, so missing files are filtered out later.
                    if (preferredLinksFiles.none { it.absolutePath == file.absolutePath }) {
                        preferredLinksFiles.add(file)
                    }
                }
            }
            
            // Default links file written to Downloads when nothing else could be parsed
            val mainLinksFile = File(downloadPath, "quickjump.links")
            // Set only when a file yields at least one link. An existing file holding only
            // comments still leaves this false, but only a missing file gets the default content.
            var successfullyParsedAny = false

            // 1. Try to parse preferred links files (quickjump.links, etc.) from all search directories
            for (file in preferredLinksFiles) {
                // A directory that carries a link-file name is skipped by the isFile check.
                if (file.exists() && file.isFile) {
                    val parsed = parseLinksFile(file)
                    if (parsed.isNotEmpty()) {
                        successfullyParsedAny = true
                        for (item in parsed) {
                            // Lowercasing the whole URL makes the duplicate check ignore case in
                            // the path too, so URLs that differ only in case collapse to the first
                            // one seen.
                            val normalizedUrl = item.url.lowercase()
                            if (seenUrls.add(normalizedUrl)) {
                                urlItems.add(item)
                            }
                        }
                    }
                }
            }

            // If no links file was successfully found or parsed, try to create/write default to Downloads
            if (!successfullyParsedAny) {
                try {
                    val parent = mainLinksFile.parentFile
                    // mkdirs creates a missing download directory. If the directory cannot be
                    // created, nothing is written and step 3 supplies the defaults from memory
                    // instead.
                    if (!mainLinksFile.exists() && parent != null && (parent.exists() || parent.mkdirs())) {
                        mainLinksFile.writeText(DEFAULT_LINKS_CONTENT)
                        val parsedDefault = parseLinksFile(mainLinksFile)
                        for (item in parsedDefault) {
                            val normalizedUrl = item.url.lowercase()
                            if (seenUrls.add(normalizedUrl)) {
                                urlItems.add(item)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignore write errors
                }
            }

            // 2. Scan Recent Downloads for any .links, .url, or .webloc files
            try {
                // Runs whether or not a preferred file was found, so these links are appended
                // after the file links. An exception here ends the rest of this step but keeps the
                // items already added.
                val recentDownloads = fileRepository.getRecentDownloads()
                for (item in recentDownloads) {
                    val file = File(item.path)
                    if (file.isFile) {
                        val ext = file.extension
                        if (ext.equals("links", true) ||
                            ext.equals("url", true) ||
                            ext.equals("webloc", true)
                        ) {
                            // An INI-style .url file's URL= line is matched by format 4 in
                            // parseLine, and other content goes through the same general rules.
                            val parsed = parseLinksFile(file)
                            for (linkItem in parsed) {
                                val normalizedUrl = linkItem.url.lowercase()
                                if (seenUrls.add(normalizedUrl)) {
                                    urlItems.add(linkItem)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore errors
            }

            // 3. If still empty, fall back to the default links
            if (urlItems.isEmpty()) {
                // Uses the current time as the base, so the fallback items are stamped now, now
                // minus 1000, now minus 2000 and so on, in file order.
                val fallbackItems = parseContent(DEFAULT_LINKS_CONTENT, System.currentTimeMillis())
                for (item in fallbackItems) {
                    val normalizedUrl = item.url.lowercase()
                    if (seenUrls.add(normalizedUrl)) {
                        urlItems.add(item)
                    }
                }
            }

            // Returned in insertion order (preferred files, the default file, recent downloads,
            // fallback), with no sorting by timestamp.
            urlItems
        }
    }

    /**
     * Timestamps derive from the file's modification time. Any read failure yields an empty list,
     * which getItems treats like a file with no links.
     */
    private fun parseLinksFile(file: File): List<QuickJumpItem.Url> {
        return try {
            val content = file.readText()
            parseContent(content, file.lastModified())
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun parseContent(content: String, baseTimestamp: Long): List<QuickJumpItem.Url> {
        val list = mutableListOf<QuickJumpItem.Url>()
        // Counts only successfully parsed links
        var i = 0
        // Each parsed link gets the base minus i seconds, so earlier lines look newer. For
        // example, with base 10000 the first three links get 10000, 9000 and 8000.
        for (line in content.lines()) {
            val trimmed = line.trim()
            if (trimmed.isBlank() || trimmed.startsWith("#") || trimmed.startsWith("//")) {
                continue
            }

            // The index advances only for lines that parse, so unparseable lines leave no gaps in
            // timestamps or ids.
            val urlItem = parseLine(trimmed, baseTimestamp - (i * 1000L), i)
            if (urlItem != null) {
                list.add(urlItem)
                i++
            }
        }
        return list
    }

    /**
     * The formats are tried in order and the first one that matches decides how the line is split,
     * even when it then yields no URL.
     */
    private fun parseLine(line: String, timestamp: Long, index: Int): QuickJumpItem.Url? {
        var title: String? = null
        var url: String? = null

        // Format 1: Markdown [Title](URL)
        val markdownRegex = Regex("^\\[(.*?)\\]\\((.*?)\\)$")
        val markdownMatch = markdownRegex.find(line)
        if (markdownMatch != null) {
            title = markdownMatch.groupValues[1].trim()
            url = markdownMatch.groupValues[2].trim()
        } 
        // Format 2: Pipe Title | URL or URL | Title
        else if (line.contains("|")) {
            // limit = 2 splits only at the first pipe, so "a.com | My | Site" gives URL a.com and
            // title "My | Site". When the left side is not a URL, the right side is taken as the
            // URL without a check.
            val parts = line.split("|", limit = 2)
            val left = parts[0].trim()
            val right = parts[1].trim()
            if (isUrl(left)) {
                url = left
                title = right.ifEmpty { null }
            } else {
                title = left.ifEmpty { null }
                url = right
            }
        }
        // Format 3: Comma Title , URL or URL , Title
        else if (line.contains(",") && (line.startsWith("http://") || line.startsWith("https://") || line.contains("http"))) {
            val parts = line.split(",", limit = 2)
            val left = parts[0].trim()
            val right = parts[1].trim()
            if (isUrl(left)) {
                url = left
                title = right.ifEmpty { null }
            } else {
                title = left.ifEmpty { null }
                url = right
            }
        }
        // Format 4: URL=https://...
        else if (line.startsWith("URL=", true)) {
            // Taking the text after the first "=" keeps any later "=" in a query string, and the
            // prefix match ignores case.
            url = line.substringAfter("=").trim()
        }
        // Format 5: Custom textual space splits or direct URL
        else {
            val parts = line.split(Regex("\\s+"))
            // Try to find what part looks like a URL
            val foundUrlIndex = parts.indexOfFirst { isUrl(it) }
            if (foundUrlIndex != -1) {
                url = parts[foundUrlIndex]
                // Assign other parts as title
                val titlePartsList = parts.filter { it != url }
                title = titlePartsList.joinToString(" ").ifBlank { null }
            } else {
                // If it looks like just text but not a URL, let's see if it has dots
                if (line.contains(".") && !line.contains(" ")) {
                    // A single dotted token that fails isUrl, such as "intranet.local", is still
                    // treated as a host.
                    url = "https://$line"
                }
            }
        }

        // Lines with no usable URL, such as a plain word, produce no item.
        if (url.isNullOrBlank()) {
            return null
        }

        // Cleanup URL
        var cleanUrl = url.trim()
        if (!cleanUrl.startsWith("http://", true) && !cleanUrl.startsWith("https://", true) && !cleanUrl.startsWith("ftp://", true)) {
            cleanUrl = "https://$cleanUrl"
        }

        // Derive a domain for secondary title if title is blank
        val domain = extractDomain(cleanUrl)
        val finalTitle = title?.takeIf { it.isNotBlank() } ?: deriveTitle(domain)

        // The id combines the line's index with the URL's hash, so the same URL at different
        // positions gets different ids.
        return QuickJumpItem.Url(
            id = "url_${index}_${cleanUrl.hashCode()}",
            title = finalTitle,
            subtitle = domain,
            timestamp = timestamp,
            url = cleanUrl
        )
    }

    /**
     * Accepts a scheme prefix, or a dotted string ending in one of a fixed set of suffixes. For
     * example, "docs.example.com" passes, while "notes.txt" and "localhost:8080" do not.
     */
    private fun isUrl(text: String): Boolean {
        val lower = text.lowercase()
        return lower.startsWith("http://") ||
                lower.startsWith("https://") ||
                lower.startsWith("ftp://") ||
                (lower.contains(".") && (
                        lower.endsWith(".com") ||
                                lower.endsWith(".org") ||
                                lower.endsWith(".net") ||
                                lower.endsWith(".io") ||
                                lower.endsWith(".dev") ||
                                lower.endsWith(".app") ||
                                lower.endsWith(".ai") ||
                                lower.endsWith(".edu") ||
                                lower.endsWith(".gov") ||
                                lower.endsWith(".co") ||
                                lower.endsWith(".me")
                        ))
    }

    private fun extractDomain(url: String): String {
        return try {
            val uri = URI(url)
            val host = uri.host ?: ""
            host.removePrefix("www.")
        } catch (e: Exception) {
            url.substringAfter("://").substringBefore("/").removePrefix("www.")
        }
    }

    /**
     * Drops only the last dot-separated label before the lookup, so "docs.example.org" becomes
     * "docs.example" and is title-cased to "Docs.example". A plain "example.org" gives "Example".
     * A fixed table maps known site bases to their usual spelling.
     */
    private fun deriveTitle(domain: String): String {
        val base = domain.substringBeforeLast(".")
        return when (base.lowercase()) {
            "google" -> "Google"
            "youtube" -> "YouTube"
            "github" -> "GitHub"
            "stackoverflow" -> "Stack Overflow"
            "wikipedia" -> "Wikipedia"
            "reddit" -> "Reddit"
            "twitter" -> "Twitter"
            "x" -> "X"
            "linkedin" -> "LinkedIn"
            "news.ycombinator" -> "Hacker News"
            "medium" -> "Medium"
            "slack" -> "Slack"
            else -> base.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }
    }

    companion object {
        /**
         * Parsed like any file: the two # lines are skipped and each pipe line gives one item, so
         * this content yields five links.
         */
        val DEFAULT_LINKS_CONTENT = """# OmniFiles Quick Jump Links
# Format: URL or Name | URL
https://github.com | GitHub
https://google.com | Google
https://wikipedia.org | Wikipedia
https://reddit.com | Reddit
https://youtube.com | YouTube"""
    }
}
