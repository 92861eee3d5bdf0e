/*
 * Starts a DownloadTask for parallel arrays of names, urls and paths, and attaches the screen to
 * open when the downloads finish. buildIntent picks that screen from the number of files and their
 * extensions.
 */
package com.valdaza.apps.rom.installer.launch;

import android.content.Context;
import android.content.Intent;

import com.valdaza.apps.rom.installer.activities.FlashImageActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;
import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.util.download.DownloadTask;

import java.io.File;

public class InstallLauncher {

	private Context context;
	public String[] downloadUrls;
	public String[] romPaths;
	public String[] romNames;
	public String[] mirrors;

	public InstallLauncher(Context context, String[] urls, String[] paths, String[] names) {
		this(context, urls, paths, names, null);
	}

	public InstallLauncher(Context context, String[] urls, String[] paths,
			String[] names, String[] mirrors) {
		this.context = context;
		this.downloadUrls = urls;
		this.romPaths = paths;
		this.romNames = names;
		this.mirrors = mirrors;
	}

	/**
	 * A single .apk opens the package installer and a single .img opens the image flasher.
	 * Anything else, such as one .zip or two files of any kind, goes to the install queue.
	 */
	private Intent buildIntent() {
		if (downloadUrls.length == 1) {
			// If a single apk was selected we'll install it
			if (romPaths[0].toLowerCase().endsWith(".apk")) {
				Intent in = new Intent( Intent.ACTION_VIEW );
				in.setDataAndType( FileUris.getUri( context, new File( romPaths[0] ) ), "application/vnd.android.package-archive" );
				// setFlags replaces all flags with the read grant, which the receiving installer
				// needs to open the URI from FileUris.
				in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				return in;
			}
			if (romPaths[0].toLowerCase().endsWith(".img")) {
				Intent in = new Intent( context, FlashImageActivity.class );
				in.putExtra( FlashImageActivity.EXTRA_FILEPATH, romPaths[0] );
				// Only a path containing "boot-" gets a partition name; other images are passed
				// with the path alone.
				if (romPaths[0].contains("boot-")) {
					in.putExtra( FlashImageActivity.EXTRA_PARTITION_NAME, "boot" );
				}
				return in;
			}
		}
		
		// Otherwise we'll go to the flash queue
		Intent in = new Intent( context, RomInstallQueueActivity.class );
		in.putExtra( "romnames", romNames );
		in.putExtra( "rompaths", romPaths );
		return in;
	}

	public void startDownload() {
		new DownloadTask( romNames, downloadUrls, romPaths, null )
				.withFinishIntent( buildIntent() ).withDefaults( context )
				.start();
	}
}
