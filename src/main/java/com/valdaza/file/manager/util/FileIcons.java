package com.valdaza.file.manager.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jrummyapps.rominstaller.R;

import java.io.File;

/**
 * The list icon of a file: a folder, or one by file type. Always a BitmapDrawable (the folder
 * shortcut puts its bitmap on the home screen).
 */
public class FileIcons {

    public static Drawable getIcon(Context context, File file) {
        int res;
        if (file.isDirectory()) {
            res = R.drawable.fb_folder;
        } else {
            switch (com.valdaza.file.manager.util.types.FileType.fromName(file.getName())) {
                case ZIP: case APK: case TAR: case RAR: res = R.drawable.fb_archive; break;
                case GIF: case IMAGE: res = R.drawable.fb_image; break;
                default: res = R.drawable.fb_file; break;
            }
        }
        return new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), res));
    }
}
