/*
 * Static helpers that open file streams for the mime4j package and pass each new stream to
 * CreativeInfoManager.a, tagged "org.apache.james.mime4j". The output helper returns whatever that
 * call returns. The input helper ignores that call's result and returns its own stream. Both send
 * messages to Logger.d before opening.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Mime4JFilesBridge {
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("Mime4JFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/Mime4JFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // Only the message step is guarded: a null file prints "NA" here, but the constructor
        // below then throws NullPointerException.
        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        } catch (Throwable th) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + th.getMessage());
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        return CreativeInfoManager.a("org.apache.james.mime4j", file.getPath(), fileOutputStream);
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("Mime4JFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/Mime4JFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + path);
        // A missing file throws FileNotFoundException here, so CreativeInfoManager.a only ever
        // receives opened streams.
        FileInputStream fileInputStream = new FileInputStream(path);
        CreativeInfoManager.a("org.apache.james.mime4j", fileInputStream, path);
        return fileInputStream;
    }
}
