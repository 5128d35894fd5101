/*
 * Finds an installed emoji-font content provider and reads its font for EmojiCompat. create
 * queries for providers of the load intent and pairs a FontLoader with a FontHelper on the first
 * one's authority, or returns null when there is none. load needs its executor set first; it reads
 * the whole font stream on that executor and passes the bytes or the failure to LoadCallback,
 * which stores it in Result and shuts the executor down.
 */
package emoji

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import workcore.Result

/** EmojiCompat's loader of a context; as the font config, its helper reads the font. */
class FontLoader(val source: Context) {
    lateinit var helper: FontHelper
}

object DefaultEmojiCompatConfig {
    /** The emoji font config, or null when no emoji-font provider is installed. */
    fun create(context: Context): FontLoader? {
        val providers = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
        if (providers.isEmpty()) return null
        // When several providers answer, only the first in the query result is used.
        return FontLoader(context).also { it.helper = FontHelper(context, providers[0].providerInfo.authority) }
    }
}

/** Reads the emoji font from the provider of authority, on executor. */
class FontHelper(private val context: Context, private val authority: String) {
    val lock = Any()
    var executor: Executor? = null

    fun load(callback: LoadCallback) {
        synchronized(lock) { executor!! }.execute {
            try {
                val uri = Uri.parse("content://$authority/emojicompat-emoji-font")
                callback.loaded(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
            } catch (t: Throwable) {
                callback.fail(t)
            }
        }
    }
}

/** Answers result, loaded or failed, and shuts the executor down. */
class LoadCallback(private val result: Result, private val executor: ThreadPoolExecutor) {
    fun loaded(font: ByteArray) {
        result.loaded(font)
        executor.shutdown()
    }

    fun fail(t: Throwable) {
        result.fail(t)
        executor.shutdown()
    }
}
