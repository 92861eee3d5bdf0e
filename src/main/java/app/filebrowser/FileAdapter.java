/*
 * Binds FileInfo entries to list rows, each showing an icon, the name, a size or child count, and
 * the modification date. getView reuses rows through a ViewHolder and calls loadThumbnail.
 * loadThumbnail picks the icon by testing, in order, image and video types, directories, zip and
 * apk names, then online or local file icons. The list given to setFiles is held by reference, so
 * a caller that edits that list and then calls notifyDataSetChanged updates the rows.
 */
package app.filebrowser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.apps.root.file.FileInfo;
import com.jrummyapps.rominstaller.R;
import com.squareup.picasso.Picasso;

import lib.extras.app.graphics.drawable.IconUtils;
import file.util.FileIcons;
import file.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    /**
     * One shared instance. SimpleDateFormat is not thread-safe, so format only on the UI thread,
     * as getView does. hh gives hours 01 to 12, so noon shows as 12 PM.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
    /**
     * Replaced by setFiles; FileBrowser passes its own list here and edits it in place.
     */
    protected List<FileInfo> files = new ArrayList<>();
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Gates the image, video and apk previews in loadThumbnail.
     */
    protected boolean showThumbnails = true;
    /**
     * When true, directories and other files get icons that Picasso loads from the string
     * FileIcons returns.
     */
    protected boolean useOnlineIcons = true;

    public FileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Sets the icon for one entry, and the first matching branch wins. Example: photo.jpg maps to
     * image/jpeg and, if it exists and thumbnails are on, Picasso decodes it to 150x150
     * centre-cropped. A missing photo.jpg falls past the image and video branches and gets the
     * online or local file icon.
     */
    public static void loadThumbnail(Context context, ImageView imageView, FileInfo fileInfo, boolean showThumbnails, boolean useOnlineIcons) {
        String extension = fileInfo.getExtension();
        // Null for unknown or missing extensions, which skips both media branches.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // True only when thumbnails are on and the file exists; the image, video and apk previews
        // all need it.
        boolean file = showThumbnails && fileInfo.getFile().exists();
        if (mimeType != null && mimeType.startsWith("image/") && file) {
            Picasso.get().load(fileInfo.getFile()).placeholder(R.drawable.Q).resize(150, 150).centerCrop().into(imageView);
        } else if (mimeType != null && mimeType.startsWith("video/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && file) {
            // Decodes the frame synchronously on the calling thread, at the small MICRO_KIND size.
            imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(fileInfo.path, MediaStore.Images.Thumbnails.MICRO_KIND));
        } else if (fileInfo.isDirectory) {
            if (useOnlineIcons) {
                String folderIcon = FileIcons.folderIcon(fileInfo.path, FileIcons.FolderColor.Gray);
                // When FileIcons returns the folder_normal.png path, the local folder resource is
                // shown instead of loading it.
                if (!folderIcon.endsWith("folder_normal.png")) {
                    try {
                        Picasso.get().load(folderIcon).placeholder(R.drawable.S).resize(150, 150).centerCrop().into(imageView);
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.S);
                    }
                } else {
                    imageView.setImageResource(R.drawable.S);
                }
            } else {
                imageView.setImageResource(R.drawable.S);
            }
        } else if (fileInfo.name.toLowerCase().endsWith(".zip")) {
            imageView.setImageResource(R.drawable.R);
        } else if (fileInfo.name.toLowerCase().endsWith(".apk")) {
            if (file) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(fileInfo.path, 0);
                if (pi != null) {
                    ApplicationInfo ai = pi.applicationInfo;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
                        // the icon from the apk file itself rather than from an installed package.
                        ai.sourceDir = fileInfo.path;
                        ai.publicSourceDir = fileInfo.path;
                    }
                    try {
                        imageView.setImageDrawable(IconUtils.scaleIcon(context.getResources(), ai.loadIcon(pm)));
                    } catch (OutOfMemoryError e) {
                        imageView.setImageDrawable(IconUtils.defaultIcon(context.getResources()));
                    }
                } else {
                    imageView.setImageDrawable(IconUtils.defaultIcon(context.getResources()));
                }
            } else {
                imageView.setImageDrawable(IconUtils.defaultIcon(context.getResources()));
            }
        } else if (useOnlineIcons) {
            String url = FileIcons.fileIcon(fileInfo.path, FileIcons.FolderColor.Gray);
            try {
                Picasso.get().load(url).placeholder(R.drawable.Q).resize(150, 150).centerCrop().into(imageView);
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.Q);
            }
        } else {
            imageView.setImageResource(R.drawable.Q);
        }
    }

    /**
     * Set list of FileInfo objects to adapt
     *
     * @param files FileInfo objects
     * @return this
     */
    public FileAdapter setFiles(List<FileInfo> files) {
        this.files = files;
        return this;
    }

    /**
     * Set if thumbnails should be shown
     *
     * @param showThumbnails true if thumbnails should be shown
     * @return this
     */
    public FileAdapter setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
        return this;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the entry's hashCode, not from its position.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // On first use a row inflates the layout and caches its views in a ViewHolder tag;
        // recycled rows reuse that tag.
        if (v == null) {
            v = inflater.inflate(R.layout.h, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.Q);
            holder.nameView = (TextView) v.findViewById(R.id.F);
            holder.sizeView = (TextView) v.findViewById(R.id.E);
            holder.dateView = (TextView) v.findViewById(R.id.D);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final FileInfo fileInfo = files.get(i);
        String readableSize = FileUtils.humanReadableSize(fileInfo.size);
        FileAdapter.loadThumbnail(context, holder.icon, fileInfo, showThumbnails, useOnlineIcons);
        if (fileInfo.isDirectory) {
            int l = fileInfo.fileCount;
            // Directories show a child count instead of a size: 0 gives Empty Folder, 1 gives 1
            // File, 3 gives 3 Files.
            holder.sizeView.setText(l == 0 ? "Empty Folder" : l + " File" + (l > 1 ? "s" : ""));
        } else {
            holder.sizeView.setText(readableSize);
        }
        holder.nameView.setText(fileInfo.name);
        holder.dateView.setText(DATE_FORMAT.format(fileInfo.lastModified));
        return v;
    }

    /**
     * Caches the four child views of one row so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
    }
}
