package com.galtavel.explorer.model

/**
 * The app a file came from, told by the folder it lies in. Unknown has a blank displayName, so
 * the source filters leave it out.
 */
enum class DownloadSource(val displayName: String) {
    WhatsApp("WhatsApp"),
    Telegram("Telegram"),
    WeChat("WeChat"),
    Slack("Slack"),
    Chrome("Chrome"),
    Browser("Browser"),
    Unknown("");

    companion object {
        /** The sources the filter offers before any file has been seen. */
        val DEFAULT_FILTER_APPS: List<String> = listOf(
            WhatsApp.displayName,
            Telegram.displayName,
            WeChat.displayName,
            Chrome.displayName,
            Slack.displayName
        )

        fun detectFromPath(path: String): DownloadSource {
            val p = path.lowercase().replace('\\', '/')
            return when {
                "whatsapp" in p -> WhatsApp
                "telegram" in p -> Telegram
                "weixin" in p || "wechat" in p || "com.tencent.mm" in p || "tencent/micromsg" in p -> WeChat
                "slack" in p -> Slack
                "chrome" in p -> Chrome
                "/download/" in p || "/downloads/" in p -> Browser
                else -> Unknown
            }
        }
    }
}
