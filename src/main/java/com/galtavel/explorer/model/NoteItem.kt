package com.galtavel.explorer.model

/**
 * Represents a single note.
 */
data class NoteItem(
    val id: String,
    val title: String,
    val content: String,
    val tags: List<String> = emptyList(),
    val colorHex: String = "#25282A",
    val isPinned: Boolean = false,
    val lastModified: Long = 0L,
    val filePath: String = ""
) {
    companion object {
        /**
         * A tag is letters, digits, underscores or hyphens after "#"; group 1 drops the "#".
         */
        val TAG_REGEX = Regex("#([\\p{L}\\p{N}_-]+)")

        /**
         * Extracts all unique hashtags from a piece of text.
         * Tags look like: #tag, #movies, #reading-list, etc.
         */
        fun extractTags(text: String): List<String> {
            // Tags keep their case and first-seen order: "#a #b #a #A" gives ["a", "b", "A"].
            return TAG_REGEX.findAll(text)
                .map { it.groupValues[1] }
                .distinct()
                .toList()
        }

        /** Available color options for notes */
        val COLOR_PALETTE: List<Pair<String, String>> = listOf(
            "#25282A" to "Default",
            "#4B2323" to "Coral",
            "#4E351E" to "Amber",
            "#493D17" to "Sand",
            "#1E3A2B" to "Sage",
            "#163D3B" to "Teal",
            "#183A4A" to "Sky",
            "#1F2E4D" to "Navy",
            "#36234D" to "Purple",
            "#47203A" to "Rose"
        )
    }
}
