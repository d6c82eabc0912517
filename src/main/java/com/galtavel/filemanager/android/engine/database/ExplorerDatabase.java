/*
 * Stores bookmarked paths in a SQLite table and turns them back into entries. initializeInstance
 * creates the single instance, which opens a writable database through the nested helper;
 * getInstance returns null until then. The bookmark methods build SQL text around the path.
 * SetBookmark and RemoveBookmark first call IsBookmark, so an insert or delete runs only when it
 * changes the stored set.
 */
package com.galtavel.filemanager.android.engine.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.FileEntry;

import java.util.ArrayList;

public class ExplorerDatabase {
    private static ExplorerDatabase mInstance = null;

    private Context mContext;
    private SQLiteDatabase mDatabase;
    private DatabaseHelper mHelper;

    public static ExplorerDatabase getInstance() {
        return mInstance;
    }

    public static void initializeInstance(Context context) {
        mInstance = new ExplorerDatabase(context);
    }

    private ExplorerDatabase(Context context) {
        mContext = context;
        Open();
    }

    /**
     * Returns null instead of a cursor when the database was never opened or has been closed
     * through Close.
     */
    public Cursor GetData(String Query) { // this method will be used to get all the recodes with query
        if (mDatabase != null) {
            if(mDatabase.isOpen()) {
                return mDatabase.rawQuery(Query, null);
            }
        }
        return null;
    }

    public void Open() {
        mHelper = new DatabaseHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
    }

    public void Close() {
        mHelper.close();
    }

    public void SetBookmark(ExplorerEntry entry){
        if(!IsBookmark(entry)) {
            // Doubling single quotes keeps the path inside the SQL string literal; for example,
            // a/it's becomes a/it''s.
            String modifiedPath = entry.getPath().replace("'", "''");

            String Query = String.format("INSERT INTO BookmarkDB (File_Path) VALUES ('%s')", modifiedPath);
            mDatabase.execSQL(Query);
        }
    }

    public void RemoveBookmark(ExplorerEntry entry){
        if(IsBookmark(entry)) {
            String modifiedPath = entry.getPath().replace("'", "''");
            String Query = String.format("DELETE FROM BookmarkDB WHERE File_Path = '%s'", modifiedPath);
            mDatabase.execSQL(Query);
        }
    }

    public boolean IsBookmark(ExplorerEntry entry){
        String modifiedPath = entry.getPath().replace("'", "''");
        String Query = String.format("SELECT * FROM BookmarkDB WHERE File_Path = '%s'", modifiedPath);
        Cursor cursor = GetData(Query);
        // Any matching row counts, so duplicate rows still read as bookmarked.
        boolean isNotZero = cursor.getCount() > 0;
        cursor.close();
        return isNotZero;
    }

    public final ArrayList<ExplorerEntry> getBookmarks(){
        String Query = "SELECT File_Path FROM BookmarkDB";
        Cursor cursor = mDatabase.rawQuery(Query, null);
        ArrayList<ExplorerEntry> entries = new ArrayList<>();
        // moveToFirst is false on an empty table, so the result is then an empty list; each row
        // becomes a FileEntry.
        if (cursor.moveToFirst()) {
            do {
                entries.add(new FileEntry(cursor.getString(0)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entries;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 3; raising it triggers onUpgrade.
            super(context, GetDatabaseName(), null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets onUpgrade reuse this method after dropping the table.
            String SQLQuery = "CREATE TABLE IF NOT EXISTS BookmarkDB (Bookmark_ID INTEGER PRIMARY KEY AUTOINCREMENT, File_Path TEXT)";
            db.execSQL(SQLQuery);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades drop the table, so all stored bookmarks are lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS BookmarkDB");
            onCreate(db);
        }

        private static String GetDatabaseName() {
            return "AntTekExplorer.db";
        }

    }
}
