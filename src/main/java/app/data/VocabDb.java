package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.AcademicEntry;
import app.model.Category;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Vocabulary by topic, read-only, from the bundled asset of the given name (built from
 * src/main/sql/vo.db.sql) copied to the database directory on first use, as BookmarkDb does.
 */
public class VocabDb {

    private final SQLiteDatabase db;

    public VocabDb(Context context, String fileName) {
        db = openAsset(context, fileName);
    }

    /**
     * Opens the bundled asset read-only, copying it to the database directory first when no copy
     * is there yet.
     */
    static SQLiteDatabase openAsset(Context context, String fileName) {
        String path = DictionaryFacade.getDatabasePath() + fileName;
        if (!new File(path).exists()) {
            path = DictionaryFacade.initDatabasePath() + fileName;
            File tmp = new File(path + ".tmp");
            try {
                try (InputStream asset = context.getAssets().open(fileName);
                     OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[4096];
                    int length;
                    while ((length = asset.read(buf)) > 0) {
                        out.write(buf, 0, length);
                    }
                }
                if (!tmp.renameTo(new File(path))) {
                    throw new IOException("cannot rename " + tmp);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot copy asset " + fileName, e);
            }
        }
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    private static Category category(Cursor cursor) {
        Category category = new Category();
        category.categoryId = cursor.getString(0);
        category.title = cursor.getString(1);
        category.url = cursor.getString(2);
        category.lockCode = cursor.getString(3);
        category.mode = cursor.getString(4);
        return category;
    }

    /** All topics in display order. */
    public List<Category> getCategories() {
        List<Category> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, title, url, lock_code, mode FROM categories ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            list.add(category(cursor));
        }
        cursor.close();
        return list;
    }

    /** The topic with the id, null if there is none. */
    public Category getCategory(String id) {
        Cursor cursor = db.rawQuery("SELECT id, title, url, lock_code, mode FROM categories WHERE id = ?", new String[]{id});
        Category category = cursor.moveToFirst() ? category(cursor) : null;
        cursor.close();
        return category;
    }

    /** The topic's words in display order (word, and the topic id as category). */
    public List<AcademicEntry> getCategoryEntries(String id) {
        List<AcademicEntry> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT word, category FROM category_entries WHERE category = ? ORDER BY rowid", new String[]{id});
        while (cursor.moveToNext()) {
            AcademicEntry entry = new AcademicEntry();
            entry.word = cursor.getString(0);
            entry.category = cursor.getString(1);
            list.add(entry);
        }
        cursor.close();
        return list;
    }
}
