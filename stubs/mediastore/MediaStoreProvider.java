// Stand-in for the device's media store (authority "media"), which only a phone has: a small
// SQLite-backed ContentProvider of videos with the columns of MediaStore.Video.Media that the app
// reads. Robolectric does not start it from a manifest: the start and the tests register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " title TEXT, date_added INTEGER, duration INTEGER, resolution TEXT, _size INTEGER,"
                + " _data TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    /** Deletes the matching rows and, as the device does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Cursor cursor = query(uri, new String[]{"_data"}, selection, args, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete(TABLE, where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(TABLE, values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A row's Uri (…/id) selects that id on top of the given selection. */
    private static boolean isRow(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (!isRow(uri)) {
            return args;
        }
        int count = args == null ? 0 : args.length;
        String[] all = new String[count + 1];
        all[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(args, 0, all, 1, count);
        }
        return all;
    }
}
