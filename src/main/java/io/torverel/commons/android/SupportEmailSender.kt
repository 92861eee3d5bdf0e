/*
 * Collects app, device and purchase details into a support email and hands it to the user's mail
 * app through a chooser. The public entry points return at once, because composeAndSendEmail runs
 * on a one-off background thread. On that thread it builds the body with buildSupportBody, writes
 * a fuller copy to a metadata file and gathers attachment URIs through MM_FileProvider's
 * authority. It then posts startChooser back to the main thread. Attachments come in a fixed
 * order: the metadata file, then the log file, then the caller-supplied URIs.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.core.content.FileProvider
import com.safedk.android.utils.Logger
import io.torverel.commons.android.logging.LogFileManager
import io.torverel.commons.android.logging.LogFileWriter
import io.torverel.commons.android.logging.LogSettings
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.Executors

object SupportEmailSender {

    class AppBundlesInfo(

    )

    /**
     * appName feeds the subject line, the purchase and subscription lists feed the body, and
     * torveRelId only goes into the metadata file.
     */
    data class MM_SupportMetadata(
        val appName: String,
        val inAppPurchases: List<String>?,
        val activeSubscriptions: List<String>?,
        val torveRelId: String?
    )

    /**
     * Shorthand that keeps every default of sendSupportEmailWithOptions, so a log file is attached
     * when logging is enabled and the user prompt is the default text.
     */
    @JvmStatic
    fun sendSupportEmail(
        activityContext: Context,
        supportEmail: String,
        supportMetadata: MM_SupportMetadata
    ) {
        SupportEmailSender.sendSupportEmailWithOptions(
            activityContext,
            supportEmail,
            supportMetadata
        )
    }

    @JvmStatic
    fun sendSupportEmailWithOptions(
        activityContext: Context,
        supportEmail: String,
        supportMetadata: MM_SupportMetadata,
        appBundlesInfo: AppBundlesInfo? = null,
        isPriority: Boolean = false,
        prioritySupportEmail: String? = null,
        extraText: String? = null,
        additionalAttachments: List<Uri>? = null,
        userPrompt: String? = "Reason for contacting support:",
        attachLogFile: Boolean = true
    ) {

        // Each call gets its own single-thread executor; calling shutdown right after execute
        // still lets the queued task run to completion and then releases the thread, so this
        // method never waits for the email.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            composeAndSendEmail(
                appBundlesInfo = appBundlesInfo,
                isPriority = isPriority,
                prioritySupportEmail = prioritySupportEmail,
                supportEmail = supportEmail,
                supportMetadata = supportMetadata,
                activityContext = activityContext,
                userPrompt = userPrompt,
                extraText = extraText,
                attachLogFile = attachLogFile,
                additionalAttachments = additionalAttachments
            )
        }
        executor.shutdown()
    }

    private fun composeAndSendEmail(
        appBundlesInfo: AppBundlesInfo?,
        isPriority: Boolean,
        prioritySupportEmail: String?,
        supportEmail: String,
        supportMetadata: MM_SupportMetadata,
        activityContext: Context,
        userPrompt: String?,
        extraText: String?,
        attachLogFile: Boolean,
        additionalAttachments: List<Uri>?
    ) {
        // The priority address is used only when both conditions hold; for example, isPriority
        // true with a blank prioritySupportEmail falls back to supportEmail.
        val toEmail = if (isPriority && !prioritySupportEmail.isNullOrBlank()) {
            prioritySupportEmail
        } else {
            supportEmail
        }

        /* Add priority support to subject when required */
        val subject = if (isPriority) "${supportMetadata.appName} Priority Support Android"
        else "${supportMetadata.appName} Support Android"

        appBundlesInfo?.let { throw NullPointerException() }
        val metaTitle = buildSupportBody(
            activityContext = activityContext,
            supportMetadata = supportMetadata,
            appBundlesInfo = appBundlesInfo,
            isPriority = isPriority
        )

        // The user prompt sits above four newlines so the reply area is kept apart from the
        // metadata; a null prompt leaves the body starting with the separator.
        val text = appendSeparatedText(
            userPrompt,
            metaTitle
        )

        val uris = mutableListOf<Uri>()

        // A null file means writing failed, and the email is still sent without that attachment.
        val attachmentFile = writeMetadataFile(
            activityContext = activityContext,
            metaTitle = metaTitle,
            torveRelId = supportMetadata.torveRelId,
            extraText = extraText
        )

        attachmentFile?.let {
            val attachmentUri = FileProvider.getUriForFile(
                activityContext,
                MM_FileProvider.getFileProviderAuthority(activityContext),
                attachmentFile
            )
            uris.add(attachmentUri)
        }

        // The log is written out before it is fetched, and it is attached only if the file exists
        // afterwards.
        if (attachLogFile && LogSettings.isLogFileEnabled(activityContext)) {
            LogFileWriter.writeLogFile(activityContext)
            val logFile = LogFileManager.getInstance(activityContext).getLogFile()
            if (logFile != null && logFile.exists()) {
                val uri = FileProvider.getUriForFile(
                    activityContext,
                    MM_FileProvider.getFileProviderAuthority(activityContext),
                    logFile
                )
                uris.add(uri)
            }
        }

        if (additionalAttachments?.isNotEmpty() == true) {
            uris.addAll(additionalAttachments)
        }

        /* Build email */
        val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)

        // Attachments need ACTION_SEND_MULTIPLE with EXTRA_STREAM, which does not use the mailto
        // data, so the data is cleared, and the read grant lets the chosen app open the content
        // URIs.
        if (uris.isNotEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.data = null //clear uri

            /* Selector limits the chooser to email apps */
            val selector = Intent(Intent.ACTION_SENDTO)
            selector.data = Uri.parse("mailto:")
            intent.selector = selector
        }

        // Composition runs on the executor thread, so the activity start is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            startChooser(activityContext, intent)
        }
    }

    /**
     * Wraps the intent in a chooser with no title and starts it through the logging wrapper below.
     */
    private fun startChooser(activityContext: Context, intent: Intent) {
        val chooser = Intent.createChooser(intent, null)/* If context is not activity then
            FLAG_ACTIVITY_NEW_TASK is needed */
        if (activityContext !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(activityContext, chooser)
    }

    /**
     * Uses the real size, which includes the system bar areas, formatted as width x height, for
     * example 1080x2400.
     */
    private fun getDisplaySize(activityContext: Context): String {
        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.getDefaultDisplay()
        val size = Point()
        display.getRealSize(size)
        val screenWidth = size.x
        val screenHeight = size.y

        return "${screenWidth}x${screenHeight}"

    }

    private fun appendSeparatedText(
        userText: String?,
        metadata: String?
    ): String {
        val separator = "\n\n\n\n"
        return StringBuilder(userText ?: "")
            .append(separator)
            .append(metadata)
            .toString()
    }

    /**
     * Builds the footer shared by the email body and the metadata file: package, OS release and
     * API level, device, app version, purchases and subscriptions, each on its own line.
     */
    private fun buildSupportBody(
        activityContext: Context,
        supportMetadata: MM_SupportMetadata,
        appBundlesInfo: AppBundlesInfo?,
        isPriority: Boolean
    ): String {

        val packageInfo: PackageInfo? = try {
            activityContext.packageManager.getPackageInfo(activityContext.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

        // Duplicates are dropped before joining; for example [a, a, b] gives "a, b", while a null
        // or empty list gives "No".
        val iapText = supportMetadata.inAppPurchases?.let { it.distinct() }?.joinToString(", ")?.takeIf { it.isNotEmpty() } ?: "No"
        val subscriptionText = supportMetadata.activeSubscriptions?.let { it.distinct() }?.joinToString(", ")?.takeIf { it.isNotEmpty() } ?: "No"

        val footerText = StringBuilder()
            .append("App ID: ").append(activityContext.packageName).append("\n")
            .append("Platform: Android ").append(Build.VERSION.RELEASE).append(", API ").append(Build.VERSION.SDK_INT).append("\n")
            .append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
            .append("App version: ").append(packageInfo?.versionName).append("\n")
            .append("IAP: ").append(iapText).append("\n")
            .append("Subscriptions: ").append(subscriptionText)

        /* Append AppBundles Data when available */
        appBundlesInfo?.let {
            footerText
                .append("\n\n")
                .append("AppBundles Logged in: ")
            throw NullPointerException()
        }

        /*  Append is priority when required  */
        if (isPriority) {
            // Adds a blank line and then "Priority Support: true", so only the true value ever
            // appears.
            footerText
                .append("\n\n")
                .append("Priority Support: ").append(isPriority)
        }
        return footerText.toString()
    }

    /**
     * Extends the body text with the display size, the id and any extra text, then writes it to
     * Metadata.txt in internal files, replacing the previous copy each time; an IOException yields
     * null.
     */
    private fun writeMetadataFile(
        activityContext: Context,
        metaTitle: String,
        torveRelId: String?,
        extraText: String?
    ): File? {
        val builder = StringBuilder(metaTitle)
        builder.append("\n\n")
        builder.append("Display: ").append(getDisplaySize(activityContext))

        // Empty or null values are skipped, so no stray newline or label is written.
        if (!torveRelId.isNullOrEmpty()) {
            builder.append("\n")
            builder.append("Maple Media ID: ").append(torveRelId)
        }
        if (!extraText.isNullOrEmpty()) {
            builder.append("\n")
            builder.append(extraText)
        }

        try {
            val file = File(activityContext.filesDir, "Metadata.txt")
            val writer = FileWriter(file)
            writer.append(builder)
            writer.flush()
            writer.close()
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Logs a debug line and then starts the activity; a null intent is ignored rather than passed
     * on.
     */
    @JvmStatic
    fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?)  {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent != null)
            context.startActivity(intent)

    }
}
