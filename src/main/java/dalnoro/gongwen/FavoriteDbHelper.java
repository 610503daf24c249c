/*
 * Creates the SQLite table FavoriteSearchKeys and seeds it with saved search keys. Each row holds
 * a key text, a stick flag and a type number. SQLiteOpenHelper calls onCreate only when the
 * database does not exist yet, so the twelve seed rows are written once, at first creation. The
 * seed gives four keys to each of types 0, 1 and 2, all with stick 0, which matches the three
 * groups of four button slots that SearchFragment fills by type.
 */
package dalnoro.gongwen;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class FavoriteDbHelper extends SQLiteOpenHelper
{
    /**
     * The constructor takes its version from its own parameter and never reads this constant, so
     * the constant matters only where a caller passes it in.
     */
    public static final Integer DATABASE_VERSION = 4;
    private Context context;

    public FavoriteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        this.context = context;
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        // With autoincrement, ids follow insertion order, so on a fresh table the twelve inserts
        // below get ids 1 to 12. The columns key, stick and type are the names other code reads
        // back.
        db.execSQL("create table FavoriteSearchKeys (id integer primary key autoincrement,key text,stick integer,type integer)");
        // One ContentValues is reused for every row; clear() after each insert keeps nothing from
        // the previous row, and each row sets all three columns again.
        ContentValues values = new ContentValues();
        values.put("key", "度");
        values.put("stick", 0);
        values.put("type", 0);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "化");
        values.put("stick", 0);
        values.put("type", 0);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "力");
        values.put("stick", 0);
        values.put("type", 0);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "主持词");
        values.put("stick", 0);
        values.put("type", 0);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        // The type 1 rows start here, four of them, filling SearchFragment's slots 4 to 7.
        values.put("key", "担当");
        values.put("stick", 0);
        values.put("type", 1);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "创新");
        values.put("stick", 0);
        values.put("type", 1);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "实干");
        values.put("stick", 0);
        values.put("type", 1);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "词组");
        values.put("stick", 0);
        values.put("type", 1);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        // The type 2 rows start here, four of them, filling slots 8 to 11.
        values.put("key", "起始句");
        values.put("stick", 0);
        values.put("type", 2);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "收尾句");
        values.put("stick", 0);
        values.put("type", 2);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "过渡句");
        values.put("stick", 0);
        values.put("type", 2);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
        values.put("key", "其他");
        values.put("stick", 0);
        values.put("type", 2);
        db.insert("FavoriteSearchKeys", null, values);
        values.clear();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
    }
}
