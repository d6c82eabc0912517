/*
 * Stores notes as text files in the folder given by the file repository, each written as a dashed
 * header of key-value lines followed by the body. saveNote serializes a note and stamps it with a
 * file id, absolute path and the current time. getNotes reads every matching file back through
 * parseNoteFile, which merges header tags with hashtags found in the body, and puts pinned notes
 * first, then newest first. deleteNote removes a note by its stored path, or by its id inside the
 * folder. formatGeminiPrompt turns a list of notes into numbered Markdown prompt text.
 */
package com.galtavel.explorer.repository

import com.galtavel.explorer.model.NoteItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; each call looks up the notes folder again through fileRepository.
 */
class NotesRepository(private val fileRepository: FileRepository) {

    /**
     * Obtains the notes directory under the application downloads folder.
     */
    fun getNotesDirectory(): File {
        val dirPath = fileRepository.getDefaultDownloadPath()
        val dir = File(dirPath, "")
        // Creates the folder on first use so the listing and writes that follow find a directory.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Loads all local notes sorted by pinned (first) and then descending modification date.
     */
    suspend fun getNotes(): List<NoteItem> = withContext(Dispatchers.IO) {
        val dir = getNotesDirectory()
        // listFiles returns null when the folder cannot be listed, and that case yields an empty
        // list instead of an error.
        val noteFiles = dir.listFiles { file ->
            file.isFile && (file.extension.equals("", ignoreCase = true) || file.extension.equals("txt", ignoreCase = true))
        } ?: return@withContext emptyList()

        // A file that fails to read comes back as null from parseNoteFile and is dropped here.
        val parsedNotes = noteFiles.mapNotNull { file ->
            parseNoteFile(file)
        }

        // Sort: Pinned notes first, then sorted by newest to oldest
        return@withContext parsedNotes.sortedWith(
            compareByDescending<NoteItem> { it.isPinned }
                .thenByDescending { it.lastModified }
        )
    }

    /**
     * Saves a note to disk with a YAML-style metadata header.
     */
    suspend fun saveNote(note: NoteItem): NoteItem = withContext(Dispatchers.IO) {
        val dir = getNotesDirectory()
        // When the existing id is reused, saving overwrites that note's file instead of adding
        // another one.
        val fileId: String = if (note.id.isNotBlank() && note.id.endsWith("")) {
            note.id
        } else {
            // Build the file name from the title and a timestamp
            val slug = note.title.trim().take(30)
                .replace(Regex(""), "_")
                .trim(*charArrayOf())
            val timestamp = System.currentTimeMillis()
            // The timestamp keeps apart the names of notes with the same title; with no usable
            // title only the timestamp remains.
            if (slug.isNotBlank()) "note_${slug}_$timestamp" else "note_$timestamp"
        }

        val file = File(dir, fileId)
        // Callers should keep this returned copy, because its id and path are what later saves and
        // deletes use to find the same file.
        val updatedNote = note.copy(
            id = fileId,
            filePath = file.absolutePath,
            lastModified = System.currentTimeMillis()
        )

        // writeText replaces any earlier content of a file with this name.
        file.writeText(serializeNote(updatedNote))
        return@withContext updatedNote
    }

    suspend fun deleteNote(note: NoteItem): Boolean = withContext(Dispatchers.IO) {
        // Uses the stored absolute path first; a note without one is looked up by its id in the
        // notes folder.
        val file = if (note.filePath.isNotBlank()) File(note.filePath) else File(getNotesDirectory(), note.id)
        // Returns false when no file exists there, and otherwise whatever delete reports.
        if (file.exists()) {
            return@withContext file.delete()
        }
        return@withContext false
    }

    /**
     * Serializes the note metadata as a header followed by the content.
     */
    private fun serializeNote(note: NoteItem): String {
        val tagsLine = note.tags.joinToString(", ")
        // The header keys match the ones parseNoteFile reads back (title, tags, color, pinned,
        // updated), and tags are joined with commas so the parser can split them again.
        return ("---\ntitle: ${note.title}\ntags: $tagsLine\ncolor: ${note.colorHex}\npinned: ${note.isPinned}\nupdated: ${note.lastModified}" +
            "" + note.content + "\n").trimIndent()
    }

    /**
     * Helper method to parse the file contents and metadata headers.
     */
    private fun parseNoteFile(file: File): NoteItem? {
        try {
            val rawText = file.readText()
            // These defaults come from the file itself, so a file without a header still gives a
            // note titled from its name without note_ and dated by its modification time.
            var title = file.nameWithoutExtension.removePrefix("note_")
            var tags = mutableListOf<String>()
            var colorHex = ""
            var isPinned = false
            var lastModified = file.lastModified()
            var content = rawText

            if (rawText.startsWith("---")) {
                // Searching from index 3 skips the opening dashes, so the next --- ends the
                // header; if none is found, the whole text stays as content.
                val endOfHeader = rawText.indexOf("---", 3)
                if (endOfHeader != -1) {
                    val headerContent = rawText.substring(3, endOfHeader)
                    content = rawText.substring(endOfHeader + 3).trimStart(*charArrayOf())

                    headerContent.lines().forEach { line ->
                        val parts = line.split(":", limit = 2)
                        if (parts.size == 2) {
                            // Keys match case-insensitively, and unknown keys are ignored.
                            val key = parts[0].trim().lowercase()
                            val value = parts[1].trim()
                            // pinned accepts only exact true or false text and otherwise falls
                            // back to false; an updated value that is not a number keeps the
                            // file's modification time.
                            when (key) {
                                "title" -> if (value.isNotBlank()) title = value
                                "tags" -> {
                                    if (value.isNotBlank()) {
                                        // Example: "#family, war ," gives family and war, because
                                        // the empty piece after the last comma is filtered out.
                                        value.split(",").map { it.trim().removePrefix("#") }
                                            .filter { it.isNotBlank() }.forEach { tags.add(it) }
                                    }
                                }
                                "color" -> if (value.isNotBlank()) colorHex = value
                                "pinned" -> isPinned = value.toBooleanStrictOrNull() ?: false
                                "updated" -> value.toLongOrNull()?.let { lastModified = it }
                            }
                        }
                    }
                }
            }

            // Append any #hashtags found in the content if not already in header
            val inlineTags = NoteItem.extractTags(content)
            // Header tags keep their order and come first; hashtags from the body follow, with
            // repeats skipped.
            inlineTags.forEach { tag ->
                if (!tags.contains(tag)) {
                    tags.add(tag)
                }
            }

            // The id is the full file name, which saveNote reuses as the file name on the next
            // save.
            return NoteItem(
                id = file.name,
                title = title,
                content = content.trim(),
                tags = tags.distinct(),
                colorHex = colorHex,
                isPinned = isPinned,
                lastModified = lastModified,
                filePath = file.absolutePath
            )
        } catch (e: Exception) {
            // Any read or parse failure is printed and returned as null, so one bad file does not
            // stop getNotes.
            e.printStackTrace()
            return null
        }
    }

    /**
     * Compiles notes into a Gemini prompt snippet.
     */
    fun formatGeminiPrompt(notes: List<NoteItem>, topic: String? = null): String {
        val sb = StringBuilder()
        sb.appendLine("# \ud83d\udcd6 Family Biography & Oral History Notes")
        if (!topic.isNullOrBlank()) {
            sb.appendLine("## Focus Theme / Chapter: $topic")
        }
        // If date formatting throws, the "Compiled on" line is left out.
        val dateStr = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        } catch (e: Exception) {
            ""
        }
        if (dateStr.isNotBlank()) {
            sb.appendLine("Compiled on: $dateStr")
        }
        sb.appendLine("Total Memories / Highlights: ${notes.size}")
        sb.appendLine()
        sb.appendLine("---")
        sb.appendLine("## \ud83e\udd16 Instructions for Gemini:")
        sb.appendLine("You are an empathetic, insightful biographical author and oral historian. Below are authentic raw interview notes, memories, and personal anecdotes collected about my parents. Please weave them into an engaging, cohesive, and deeply respectful biography chapter. Preserve their authentic voice, emotional warmth, chronological progression, and cultural/historical context intact.")
        sb.appendLine("---")
        sb.appendLine()

        // Memories are numbered from 1 in list order, so the caller's ordering, such as pinned
        // then newest from getNotes, carries into the prompt.
        notes.forEachIndexed { index, note ->
            val cleanTitle = note.title.ifBlank { "Untitled Memory" }
            sb.appendLine("### Memory #${index + 1}: $cleanTitle")
            if (note.tags.isNotEmpty()) {
                sb.appendLine("**Tags / Context:** ${note.tags.joinToString(", ") { "#$it" }}")
            }
            sb.appendLine()
            sb.appendLine(note.content)
            sb.appendLine()
            sb.appendLine("------------------------------------------------------------")
            sb.appendLine()
        }

        // trimEnd drops the blank lines left after the last separator.
        return sb.toString().trimEnd()
    }
}
