/*
 * Loads a Drawable either from an https URL, read through the injected connection factory, or from
 * a local file path. Every outcome is wrapped in a Result. load picks the source by URL scheme and
 * turns any thrown exception into a failure, so callers get a Result instead of an exception.
 */
package com.ironsource.sdk.utils.loaders

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File

internal class DrawableResourceLoader(
    private val connectionFactory: ConnectionFactory = UrlConnectionFactory
) : DrawableLoader {

    private fun loadFromFile(url: String): Result<Drawable> {
        val file = File(url)
        // A missing file fails here, before its path reaches Drawable.createFromPath.
        if(!file.exists()) {
            return Result.failure(Exception("file does not exists"))
        }
        val drawable = Drawable.createFromPath(file.path)
        return if(drawable == null) {
            Result.failure(Exception("failed to create a drawable"))
        } else {
            Result.success(drawable)
        }
    }

    private fun loadFromUrl(url: String): Result<Drawable> {
        val stream = connectionFactory.open(url)
        // use closes the stream even if decoding throws. The last path segment of the URL is
        // passed as the drawable's source name.
        val drawable = stream.use { Drawable.createFromStream(it, File(url).name) }

        return if(drawable == null) {
            Result.failure(Exception("failed to create a drawable"))
        } else {
            Result.success(drawable)
        }
    }

    private fun isHttpsUrl(url: String): Boolean = URLUtil.isHttpsUrl(url)

    override fun load(url: String): Result<Drawable> {
        return try {
            // Only https counts as remote, so http URLs and any other string are treated as file
            // paths.
            if(isHttpsUrl(url)) {
                loadFromUrl(url)
            } else {
                loadFromFile(url)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
