/*
 * Keeps the app's bookmarks in a SQLite file named BK.dbi, in the directory that
 * DictionaryFacade.getDatabasePath returns. On first use it copies a bundled asset of the same
 * name into the files directory that initDatabasePath sets. Every operation runs on the Bookmarks
 * table through one connection that the constructor opens by path, so the helper's create and
 * upgrade callbacks never build or change the schema. Each word is passed through App.escapeSql
 * and placed into a quoted literal. Rows store English as lang 2 and Chinese as 3, which is what
 * queryBookmarks filters on.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Bookmark;
import app.model.Language;

import info.thana.dictionarychinese.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BookmarkDb extends SQLiteOpenHelper {

    /**
     * The connection used by every method. It is opened in the constructor and not obtained from
     * getWritableDatabase, which is why close() releases it on its own.
     */
    private SQLiteDatabase db;

    public BookmarkDb(Context context) {
        // The name and version 1 go to the helper, but the file below is opened directly, so
        // onCreate and onUpgrade are not reached through this code.
        super(context, "BK.dbi", null, 1);

        // The path is built by plain concatenation, so the directory must end with a separator;
        // both the default directory and initDatabasePath end with "/".
        String path = DictionaryFacade.getDatabasePath() + "BK.dbi";
        File dbFile = new File(path);

        if (dbFile.exists()) {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            // Copy the bundled database out of the assets
            String destPath = DictionaryFacade.initDatabasePath() + "BK.dbi";
            // initDatabasePath also stores the files directory as the database path, so later
            // getDatabasePath calls point at this copy.
            try {
                int totalLength;
                try (InputStream asset = context.getAssets().open("BK.dbi");
                     OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buf = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the bytes just read, so the last short chunk is not padded.
                    while ((totalLength = asset.read(buf)) > 0) {
                        out.write(buf, 0, totalLength);
                    }
                    out.flush();
                }

                // The file is opened only after try-with-resources has closed both streams, so
                // every byte has been written.
                db = SQLiteDatabase.openDatabase(destPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                // The partial file is removed, so the next construction does not find it through
                // exists() and open it as a finished database.
                new File(destPath).delete();
                // The facade's getBookmarkDb does not catch this, so its cached field stays null
                // and the next call tries the copy again.
                throw new IllegalStateException("Could not copy bundled bookmark database", e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Adds a row only when no row has the same word. The check and the insert are separate
     * statements. Example: an English bookmark for "cat" is inserted with lang 2 and type 0;
     * calling it again for "cat" finds a count of 1 and inserts nothing.
     */
    public void insertBookmark(Bookmark bookmark) {
        String word = bookmark.word;
        word = App.escapeSql(word);
        StringBuilder builder = new StringBuilder();

        String query = builder.append("SELECT COUNT(*) FROM Bookmarks WHERE word = '").append(word).append("'").toString();

        Cursor cursor = db.rawQuery(query, null);
        // If the count query returns no row, the cursor is closed and nothing is inserted.
        if (cursor.moveToFirst())  {
            int exists = cursor.getInt(0);
            cursor.close();

            if (exists == 0) {
                // Languages other than English and Chinese are stored as 0, which queryBookmarks
                // returns only in its unfiltered case.
                int engLang = 0;
                if (bookmark.language == Language.kEnglish) {
                    engLang = 2;
                } else if (bookmark.language == Language.kChinese) {
                    engLang = 3;
                }

                StringBuilder builder2 = new StringBuilder();
                String translation = bookmark.translation;
                translation = App.escapeSql(translation);

                // desc is bracketed because DESC is an SQL keyword.
                builder2.append("INSERT INTO Bookmarks (word,[desc],type,lang) VALUES ('")
                        .append(word)
                        .append("','")
                        .append(translation)
                        .append("',0,")
                        .append(String.valueOf(engLang))
                        .append(")");
                String query2 = builder2.toString();

                db.execSQL(query2);
            }
        } else {
            cursor.close();
        }
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * Deletes every row whose word matches, and does nothing if none does.
     */
    public void removeBookmark(String word) {
        word = App.escapeSql(word);
        String query = "DELETE FROM Bookmarks WHERE [word] = '" + word + "'";
        db.execSQL(query);
    }

    /**
     * Columns come back in the order word, desc, which getBookmarks reads by index. The caller
     * owns the cursor and must close it.
     */
    public Cursor queryBookmarks(Language language) {
        String query;
        switch (language) {
            case kEnglish:
                query = "SELECT word,[desc] FROM Bookmarks WHERE (lang = 2) ORDER BY word COLLATE NOCASE";
                break;
            case kChinese:
                query = "SELECT word,[desc] FROM Bookmarks WHERE (lang = 3) ORDER BY word COLLATE NOCASE";
                break;
            default:
                query = "SELECT word,[desc] FROM Bookmarks ORDER BY word COLLATE NOCASE";
                break;
        }

        return db.rawQuery(query, null);
    }

    /**
     * Returns true for a count above zero. A missing result row is treated as absent, and the
     * cursor is closed on every path.
     */
    public boolean hasBookmark(String word) {
        StringBuilder builder = new StringBuilder();

        word = App.escapeSql(word);
        String query = builder.append("SELECT COUNT(*) FROM Bookmarks WHERE word = '").append(word)
                .append("'").toString();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())  {
            int existCount = cursor.getInt(0);
            if (existCount == 0) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } else {
            cursor.close();
            return false;
        }
    }
}
