/*
 * Subclasses FileProvider, and its authority is the app's package name plus a fixed suffix, which
 * callers of getUriForFile must pass.
 */
package io.torverel.commons.android

import android.content.Context
import androidx.core.content.FileProvider

class MM_FileProvider : FileProvider() {
    companion object {
        fun getFileProviderAuthority(context: Context): String {
            return context.packageName + ".io.torverel.commons.android.library.fileprovider"
        }
    }
}
