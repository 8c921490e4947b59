/*
 * Answers queries from a plain list of inserted rows instead of the device's MediaStore.
 */
package com.dormetia.photopicker.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric does not provide:
 * keeps the rows inserted into it and answers queries over the requested columns, honouring a
 * "column!=?" selection and a "column DESC" order as the picker's album loader asks.
 */
public class FakeMedia extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            // Only a single column!=? selection is understood here, while MediaStore accepts any
            // SQL WHERE clause.
            if (selection == null || !selectionArgs[0].equals(row.getAsString(selection.replace("!=?", "").trim()))) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            final String column = sortOrder.split(" ")[0];
            final int sign = sortOrder.endsWith("DESC") ? -1 : 1;
            found.sort((a, b) -> sign * Long.compare(a.getAsLong(column), b.getAsLong(column)));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike MediaStore, which removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
