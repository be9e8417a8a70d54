package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.HistoryEntry;

/**
 * Lookup history in the app's own database "history.db", created empty. Each lookup adds a row
 * with the time it was made.
 */
public class HistoryDb extends SQLiteOpenHelper {

    public HistoryDb(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, word TEXT NOT NULL, description TEXT, time INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX history_time ON history(time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEntry(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("word", entry.word);
        values.put("description", entry.description);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("history", null, values);
    }

    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM history", null);
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public void clearAll() {
        getWritableDatabase().execSQL("DELETE FROM history");
    }

    public void deleteEntry(String word) {
        getWritableDatabase().delete("history", "word = ?", new String[]{word});
    }

    /**
     * Column 0 word, column 1 description, newest first, looked up between the two times
     * (milliseconds); 0 and 0 mean no time filter. The caller closes the cursor.
     */
    public Cursor queryBetween(long startMs, long endMs) {
        if (startMs == 0 && endMs == 0) {
            return getReadableDatabase().rawQuery("SELECT word, description FROM history ORDER BY time DESC, id DESC", null);
        }
        return getReadableDatabase().rawQuery("SELECT word, description FROM history WHERE time BETWEEN ? AND ? ORDER BY time DESC, id DESC",
                new String[]{String.valueOf(startMs), String.valueOf(endMs)});
    }
}
