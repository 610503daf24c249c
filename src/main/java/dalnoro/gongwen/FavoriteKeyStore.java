/*
 * Keeps favorite search keys in a SQLite table, grouped by an integer type, behind static methods
 * that share one database handle. openDatabase must run before any other call, because every
 * method uses that handle directly. addKey keeps each type at four rows by evicting the oldest
 * unpinned key, and stickKey lets at most three keys per type be pinned so that eviction passes
 * over them. The query methods return open cursors that the caller must close.
 */
package dalnoro.gongwen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class FavoriteKeyStore {
    /**
     * Row cap per type, enforced by addKey after each insert; pinned rows count toward it but are
     * never the ones evicted.
     */
    private final static Integer MAX_KEYS = 4;
    /**
     * Cap on pinned rows per type, which stickKey checks before it pins another.
     */
    private final static Integer MAX_STICKY_KEYS = 3;
    private static SQLiteDatabase database;

    public static Cursor queryKeysByType(Integer type) {

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        // Returns only the key column for the type, in no stated order; the caller owns the cursor
        // and must close it.
        return database.query("FavoriteSearchKeys", new String[]{"key"}, "type = ?", new String[]{Integer.toString(type)}, null, null, null);

    }

    public static void openDatabase(Context context) {
        FavoriteDbHelper dbHelper = new FavoriteDbHelper(context, "FavoriteSearchKeys.db", null, 1);
        database = dbHelper.getWritableDatabase();

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    public static void addKey(String key, Integer type) {

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("stick", 0);
        values.put("type", type);
        database.insert("FavoriteSearchKeys", null, values);

        // Drop the oldest non-sticky key once there are too many
        Cursor cursor = database.rawQuery("SELECT * FROM FavoriteSearchKeys WHERE type = ? ORDER BY id", new String[]{Integer.toString(type)});
        // Rows come in ascending id order, so the first row with stick "0" is the oldest unpinned
        // one. Example: a fifth key of type 1 makes the count 5, which is above 4, so the oldest
        // unpinned key is deleted and 4 remain; if every row is pinned, none is removed and the
        // count stays above the cap.
        if (cursor.getCount() > MAX_KEYS) {
            if (cursor.moveToFirst())
                do {
                    if (cursor.getString(cursor.getColumnIndex("stick")).equals("0")) {
                        // Deletion matches the key text and type, not the id, so every row of this
                        // type with that text is removed.
                        removeKey(cursor.getString(cursor.getColumnIndex("key")), type);
                        break;
                    }
                } while (cursor.moveToNext());
        }
        cursor.close();

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    public static boolean removeKey(String key, Integer type) {

        int removed = database.delete("FavoriteSearchKeys", "key = ? AND type = ?", new String[]{key, Integer.toString(type)});

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
        // True when at least one row matched; a key that isn't stored gives false.
        return removed > 0;
    }

    public static Boolean stickKey(String key, Integer type) {

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        Boolean success;
        ContentValues values = new ContentValues();
        values.put("stick", 1);
        Cursor cursor = database.rawQuery("SELECT key FROM FavoriteSearchKeys WHERE stick = 1 AND type = ?", new String[]{Integer.toString(type)});
        // Counts the rows already pinned for the type; with three pinned, nothing changes and
        // false is returned. True reports only that the cap allowed the update, whether or not a
        // row matched the key.
        if (cursor.getCount() < MAX_STICKY_KEYS) {
            database.update("FavoriteSearchKeys", values, "key = ? AND type = ? ", new String[]{key, Integer.toString(type)});
            success = true;
            cursor.close();
        } else {
            success = false;
            cursor.close();
        }
        return success;
    }

    public static void unstickKey(String key, Integer type) {

        ContentValues values = new ContentValues();
        values.put("stick", 0);
        database.update("FavoriteSearchKeys", values, "key = ? AND type=?", new String[]{key, Integer.toString(type)});

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    public static Cursor queryKey(String key, Integer type) {

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }

        return database.query("FavoriteSearchKeys", null, "key = ? AND type = ?", new String[]{key, Integer.toString(type)}, null, null, null);
    }

}
