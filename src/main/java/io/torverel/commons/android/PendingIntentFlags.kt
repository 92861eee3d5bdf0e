package io.torverel.commons.android

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** Adds [PendingIntent.FLAG_MUTABLE] or [PendingIntent.FLAG_IMMUTABLE] to the flag on Android 12 (API 31) and above */
    @JvmStatic
    fun mutabilityFlags(flag: Int, isMutable: Boolean = false): Int {
        // Android 12 requires an explicit mutability flag; older versions lack both constants, so
        // the flag passes through unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag or (if (isMutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE)
        } else {
            flag
        }
    }

    /** Adds [PendingIntent.FLAG_IMMUTABLE] to the flag on Android 12 (API 31) and above */
    @JvmStatic
    fun immutableFlags(flag: Int): Int {
        return mutabilityFlags(flag, isMutable = false)
    }
}
