/*
 * Opens a stream with URL.openStream; the caller must close it.
 */
package com.ironsource.sdk.utils.loaders

import java.io.InputStream
import java.net.URL

internal object UrlConnectionFactory : ConnectionFactory {
    override fun open(url: String): InputStream = URL(url).openStream()
}
