package com.valdaza.apps.rom.installer.nandroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.dialog.AlertDialog;
import app.filebrowser.FileAdapter;
import app.filebrowser.FileBrowser;
import app.ui.font.FontHelper;
import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.root.file.FileInfo;
import com.jrummyapps.rominstaller.R;
import file.util.FileUtils;
import shell.ExternalStorage;

import java.io.File;
import java.util.List;

/**
 * A {@link FileBrowser} that treats a tar archive as a read-only file system
 * and lists its contents like directories and files. Single entries can be
 * opened or extracted without extracting the whole archive.
 */
public class ArchiveFileBrowser extends FileBrowser {

  protected ExtractDialog extractDialog;
  /**
   * The tar archive being browsed; entries are extracted from this file.
   */
  protected File archiveFile;
  protected List<FileInfo> fileList;

  public ArchiveFileBrowser(Context context, ViewGroup root, File archive) {
    super(context, root);
    this.archiveFile = archive;
    extractDialog = new ExtractDialog(context);
    adapter.setShowThumbnails(false);
  }

  // Gives the loader thread access to the inherited main thread handler.
  static Handler getMainHandler() {
    return handler;
  }

  private static Intent createOpenIntent(Context context, File file) {
    String extension = FileUtils.extensionOf(file.getName());
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        extension);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri uri = FileUris.getUri(context, file);
    // Lets the receiving app read the URI; setFlags replaces any other flags.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    PackageManager manager = context.getPackageManager();
    intent.setDataAndType(uri, mimeType);
    if (manager.queryIntentActivities(intent, 0).isEmpty()) {
      intent.setDataAndType(uri, "text/*");
      if (manager.queryIntentActivities(intent, 0).isEmpty()) {
        intent.setDataAndType(uri, "*/*");
      }
    }
    return intent;
  }

  private void showFileInfoDialog(final FileInfo info, Drawable icon) {
    String name = "<b>Filename:</b> " + info.name;
    String path = "<b>Path:</b> " + info.path;
    String size = "<b>Size:</b> " + FileUtils.humanReadableSize(info.size);
    String mimeType = "<b>Mime Type:</b> " + info.getMimeType();
    String modifiedDate = "<b>Last Modified:</b> "
        + FileAdapter.DATE_FORMAT.format(info.lastModified);

    Typeface roboto = FontHelper.getRobotoLight(getContext());
    AlertDialog dlg = new AlertDialog.Builder(context).setIcon(icon)
        .setTitle(info.name).setMessage("").setMessageTypeface(roboto)
        .setCanceledOnTouchOutside(true)
        .setNegativeButton("Open", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // A separate ExtractDialog keeps this listener off the shared extractDialog used by
            // the Extract button, so Extract keeps its own reporting.
            ExtractDialog extractDialog = new ExtractDialog(context);
            extractDialog.setListener(new ExtractDialog.ExtractListener() {
              @Override
              public void onExtractComplete(boolean success, File archive,
                  File extractedFile, String fileToExtract) {
                if (success && extractedFile.exists()) {
                  // If no app can open the file, the click ends silently.
                  try {
                    startActivity(createOpenIntent(context, extractedFile));
                  } catch (ActivityNotFoundException e) {
                  }
                }
              }

              @Override
              public void onDialogCancelled(File archive, String fileToExtract) {
              }
            });
            String pathInArchive = info.path;
            // Opened entries go to the external storage root under the entry's own name.
            File extractedFile = new File(ExternalStorage.getDirectory(), info.name);
            extractDialog.extractInBackground(archiveFile, extractedFile,
                pathInArchive);
            dialog.dismiss();
          }
        }).setPositiveButton("Extract", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            extractDialog.showExtractDialog(archiveFile, info.path);
          }
        }).create();

    dlg.getMessageView().setText(
        Html.fromHtml(name + "<br><br>" + path + "<br><br>" + size + "<br><br>"
            + mimeType + "<br><br>" + modifiedDate + "<br>"));
    dlg.show();
  }

  /**
   * Sets the list of files contained in the archive. If it is null, the list
   * is read from the archive when a directory is browsed.
   */
  public ArchiveFileBrowser setFileList(List<FileInfo> fileList) {
    // A preset list spares the tar listing; null makes the next browse read it once.
    this.fileList = fileList;
    return ArchiveFileBrowser.this;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position,
      long id) {
    FileInfo info = files.get(position);

    // Directories navigate like the base browser; files open the info dialog with Open and
    // Extract.
    if (info.isDirectory) {
      super.onItemClick(adapter, view, position, id);
      return;
    }

    if (clickListener != null) {
      clickListener.onFileClick(this, view, info);
    }

    // The dialog reuses the drawable already shown in the clicked row.
    ImageView thumbnail = (ImageView) view.findViewById(R.id.Q);
    showFileInfoDialog(info, thumbnail.getDrawable());
  }

  /**
   * This function loads and displays the contents of the archive within the
   * tree-like directory structure provided by the TarListParser using a new
   * background thread. If the {@code fileList} is not set, it is read from the
   * archive first.
   * 
   * @param path
   *          The directory path to parse from the file list and show the
   *          contents of.
   * @param resetPosition
   *          True will reset the adapter position, else it will not.
   */
  @Override
  public void browseDirectory(String path, boolean resetPosition) {
    // Listing runs tar with up to a four-minute timeout, so it happens on a worker thread while
    // loading is shown.
    showLoading();
    new DirectoryLoader(ArchiveFileBrowser.this, path, resetPosition).start();
  }

}
