/*
 * Extends the androidx FileProvider so that query results always include a "_data" column. Rows
 * from the parent query are copied into a MatrixCursor whose column list has "_data" appended when
 * it is missing. The original cursor is closed after the copy.
 */
package com.jrummyapps.android.files;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

import app.lifecycle.AppContextProvider;
import app.reflect.Logger;

public class FileProvider extends androidx.core.content.FileProvider {

  /**
   * Computed once, when the class is initialized, from the default application's package name. For
   * example, "com.example.app" becomes "com.example.app.fileprovider".
   */
  public static final String authority =
      AppContextProvider.getDefaultApplication().getPackageName() + ".fileprovider";

  /**
   * Returns the same array if "_data" is already present. Otherwise it returns a copy with "_data"
   * added at the end, so ["_display_name","_size"] becomes ["_display_name","_size","_data"].
   */
  private String[] withDataColumn(String[] columns) {
    for (String column : columns) {
      if ("_data".equals(column)) {
        return columns;
      }
    }
    String[] newColumns = Arrays.copyOf(columns, columns.length + 1);
    newColumns[columns.length] = "_data";
    return newColumns;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
    if (cursor == null) {
      Logger.log("Not able to apply workaround, super.query(...) returned null");
      return null;
    }

    String[] originalColumnNames = cursor.getColumnNames();
    String[] newColumnNames = withDataColumn(originalColumnNames);
    MatrixCursor newCursor = new MatrixCursor(newColumnNames, cursor.getCount());

    if (cursor.moveToFirst()) {
      do {
        MatrixCursor.RowBuilder rowBuilder = newCursor.newRow();
        // Only the original columns are filled, so an appended "_data" cell stays null. Every
        // value is read with getString, so numbers are stored in their string form.
        for (int i = 0; i < originalColumnNames.length; i++) {
          rowBuilder.add(cursor.getString(i));
        }
      } while (cursor.moveToNext());
    }
    // All rows have been copied, so the source cursor is no longer needed.
    cursor.close();
    return newCursor;
  }
}
