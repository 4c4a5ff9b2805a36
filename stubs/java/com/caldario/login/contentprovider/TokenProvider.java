// Stand-in for the launcher app's login content provider (authority
// "com.caldario.login.contentprovider.sqlite", table "token"), which belongs to another app and is not
// available. It keeps the launcher's logged-in account as one row in memory: insert replaces it,
// delete clears it, query returns it (no row when nobody is logged in to the launcher).
package com.caldario.login.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class TokenProvider extends ContentProvider {

    public static final String AUTHORITY = "com.caldario.login.contentprovider.sqlite";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/token");

    public static final String[] COLUMNS = {"_id", "reftoken", "token", "userid", "avatar", "realName", "nickName",
            "sex", "mobile", "schoolName", "schoolAreaName", "className", "userRole", "expresin"};

    private static ContentValues row;

    private static int nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(cols);
        synchronized (TokenProvider.class) {
            if (row != null) {
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    values[i] = row.get(cols[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (TokenProvider.class) {
            row = new ContentValues(values);
            if (!row.containsKey("_id")) {
                row.put("_id", String.valueOf(nextId++));
            }
            return Uri.withAppendedPath(CONTENT_URI, row.getAsString("_id"));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (TokenProvider.class) {
            int n = row == null ? 0 : 1;
            row = null;
            return n;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (TokenProvider.class) {
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            return 1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".token";
    }
}
