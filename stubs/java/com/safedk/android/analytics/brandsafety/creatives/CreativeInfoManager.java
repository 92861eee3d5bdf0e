// Stand-in for the SafeDK runtime, which no registry serves: the file hooks hand the streams back.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class CreativeInfoManager {

    public static FileOutputStream a(String sdkPackage, String path, FileOutputStream stream) {
        return stream;
    }

    public static FileInputStream a(String sdkPackage, FileInputStream stream, String path) {
        return stream;
    }
}
