/*
 * Fetches the body of a web page as a string. The url goes through ExampleHosts.resolve, one 301
 * or 302 redirect is followed by hand through the Location header, and the body is decoded as
 * UTF-8 one character at a time. Malformed-URL and I/O failures are logged, not thrown, so the
 * caller gets an empty or partly read string. The stream and connection are released in the
 * finally block.
 */
package com.valdaza.apps.util.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class PageFetcher {

    private static final String TAG = "com.valdaza.apps.util.download.c";

    public static String fetchPage(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Only this first url goes through ExampleHosts.resolve; a redirect target is opened
            // as received.
            connection = (HttpURLConnection) new URL(ExampleHosts.resolve(url)).openConnection();

            // Follow a single redirect
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // A missing or empty Location keeps the original connection, and its body is
                    // read instead. A relative Location makes new URL throw MalformedURLException,
                    // which the catch below logs.
                    final String location = connection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(location)) {
                        final HttpURLConnection previous = connection;
                        connection = (HttpURLConnection) new URL(location).openConnection();
                        // The old request is disconnected only after the new one opens. If opening
                        // throws, connection still holds the first request and finally disconnects
                        // it.
                        previous.disconnect();
                    }
                    break;
            }

            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            int c;
            // read returns -1 at end of stream, and every other value is one UTF-16 char, so
            // casting and appending it rebuilds the text.
            while ((c = reader.read()) != -1) {
                stringBuilder.append((char) c);
            }
        } catch (MalformedURLException e) {
            Log.d(TAG, "Failed reading url " + url, e);
        } catch (IOException e) {
            Log.d(TAG, "Failed reading url " + url, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "Failed closing stream for " + url, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Never null: after a failure this holds whatever was read before the exception, often
        // nothing.
        return stringBuilder.toString();
    }
}
