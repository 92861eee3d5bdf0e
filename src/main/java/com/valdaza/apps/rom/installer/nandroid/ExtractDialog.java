/*
 * Extracts a single entry of a tar archive to a file, optionally asking the user for the output
 * folder and name first. showExtractDialog collects the target and calls extractInBackground,
 * which shows a progress dialog and starts an ExtractThread. That thread runs the busybox tar
 * command and posts an ExtractDoneRunnable back through the handler created here, which reports to
 * the listener if one is set.
 */
package com.valdaza.apps.rom.installer.nandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.dialog.AlertDialog;
import lib.core.app.dialog.BaseDialog;
import app.filebrowser.FileBrowser;
import com.jrummyapps.rominstaller.R;
import shell.ExternalStorage;
import shell.Remounter;
import shell.BinaryPaths;
import shell.SystemProperties;

import java.io.File;

/**
 * Dialog for getting the output path of an extracted file
 */
public class ExtractDialog extends BaseDialog {

	/**
	 * onExtractComplete runs on the thread that called extractInBackground; onDialogCancelled runs
	 * when the user cancels the output dialog.
	 */
	public static interface ExtractListener {
		void onExtractComplete(boolean success, File archive,
				File extractedFile, String fileToExtract);

		void onDialogCancelled(File archive, String fileToExtract);
	}

	/**
	 * Optional; when null, ExtractDoneRunnable shows a toast instead.
	 */
	ExtractListener listener;

	public ExtractDialog(Context context) {
		super(context);
	}

	/**
	 * Extracts without root; the result is true if the output file has content afterwards, even
	 * when the shell reports failure.
	 */
	public static boolean extractFile(File file, File outputLocation,
			String fileToExtract) {
		return runTarExtract(false, file, outputLocation, fileToExtract);
	}

	public static boolean runTarExtract(boolean runAsRoot, File file,
			File outputFile, String fileToExtract) {
		String busybox = BinaryPaths.pathOf("busybox");
		// TarListParser gives every path a leading separator, which is removed here to form a
		// relative entry name, e.g. /system/build.prop becomes system/build.prop.
		if (fileToExtract.startsWith(File.separator))
			fileToExtract = fileToExtract.substring(1, fileToExtract.length());
		// tar -O writes the entry to stdout, which the redirect sends into the output file.
		String command = busybox + " tar -O --extract --file="
				+ shellQuote(file.toString()) + " " + shellQuote(fileToExtract)
				+ " > " + shellQuote(outputFile.toString());
		if (!runAsRoot) {
			Remounter.remountFile(outputFile, "rw");
		}
		// Stops before running anything when the output's parent directory cannot be made.
		if (!SystemProperties.makeDirectories(outputFile.getParentFile())) {
			return false;
		}
		// printf '%s\n' writes the quoted command verbatim as the script's only line; the script
		// is made executable, run by sh and deleted afterwards.
		File script = new File(System.getProperty("device.root", "") + "/data/local/extract_script.sh");
		ExternalStorage.runRootCommand(busybox + " mkdir -p \"" + script.getParent() + "\"");
		ExternalStorage.runRootCommand(busybox + " printf '%s\\n' "
				+ shellQuote(command) + " > " + script);
		ExternalStorage.runRootCommand("chmod 755 \"" + script + "\"");
		String scriptCommand = "sh " + script.getAbsolutePath();
		Log.d("TarExtractor", "Extracting " + fileToExtract + " from " + file
				+ " to " + outputFile);
		Log.d("TarExtractor", "cmd: " + scriptCommand);
		if (runAsRoot) {
			ExternalStorage.runCommand(scriptCommand).isSuccess();
		}
		boolean success = ExternalStorage.runRootCommand(scriptCommand).isSuccess();
		script.delete();
		// True when the shell succeeded or the output file has content.
		return success || outputFile.length() > 0;
	}

	/**
	 * Wraps a value in single quotes and rewrites each inner quote as '"'"', so a'b becomes
	 * 'a'"'"'b' and the shell reads it as one word without expansion.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\"'\"'") + "'";
	}

	public void extractInBackground(File tarFile, File toFile,
			String fileToExtract) {
		// Bound to the calling thread, which therefore needs a looper; the completion runnable is
		// posted here.
		Handler handler = new Handler();
		String message = context.getString(R.string.a0, new File(
				fileToExtract).getName());
		// Not cancelable; ExtractDoneRunnable dismisses it when the thread finishes.
		AlertDialog pd = new AlertDialog.Builder(context, theme)
				.setCancelable(false).setTitleResource(R.string.G0)
				.setProgressText(message).show();

		new ExtractThread(this, tarFile, toFile, fileToExtract, handler, pd)
				.start();
	}

	public void showExtractDialog(final File tarFile,
			final String fileToExtract) {
		View dialogView = View.inflate(context, R.layout.f, null);
		final EditText dirField = (EditText) dialogView
				.findViewById(R.id.z);
		final EditText nameField = (EditText) dialogView
				.findViewById(R.id.y);
		Button changeDirectory = (Button) dialogView.findViewById(R.id.I0);
		changeDirectory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileBrowser.showFilePickerWithCallback(context,
						ExternalStorage.getDirectory(), new FileBrowser.OnFileSelectedListener() {
							@Override
							public void onFileSelected(FileBrowser browser, File file) {
								dirField.setText(file.getAbsolutePath()
										+ File.separator);
							}
						});
			}
		});

		// Get the name of the file by removing everything before the last "/"
		String fileName = fileToExtract;
		// For /system/app/Foo.apk the last slash is at index 11, so the name becomes Foo.apk; a
		// path without a slash is used whole.
		int lastSlashIndex = fileName.lastIndexOf(File.separator);
		if (lastSlashIndex != -1) {
			lastSlashIndex++;
			fileName = fileName.substring(lastSlashIndex);
		}

		// Defaults to an Extracted folder under external storage, ending in a separator like the
		// picker's result.
		dirField.setText(new File(ExternalStorage.getDirectory(), "Extracted")
				.getAbsolutePath() + File.separator);
		nameField.setText(fileName);

		new AlertDialog.Builder(context, theme)
				.setIconResource(R.drawable.Q)
				.setTitleResource(R.string.g0).setCancelable(false)
				.setView(dialogView)
				.setNegativeButtonResource(R.string.r, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onDialogCancelled(tarFile, fileToExtract);
						}
					}
				})
				.setPositiveButtonResource(R.string.w, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CharSequence text = nameField.getText();
						// A blank name makes the handler return without extracting or dismissing.
						if (text.toString().trim().equals(""))
							return;
						String dir = dirField.getText().toString();
						File outputFile = new File(dir, text.toString());
						extractInBackground(tarFile, outputFile, fileToExtract);
						dialog.dismiss();
					}
				}).show();
	}

	public ExtractDialog setListener(ExtractListener event) {
		listener = event;
		return ExtractDialog.this;
	}
}
