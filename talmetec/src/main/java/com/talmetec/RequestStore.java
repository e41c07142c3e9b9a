/*
 * Keeps queued Request objects in one SQLite table reached through ConfigLoader. The constructor
 * builds the table's name, stores it in a static field and creates the table, so an instance must
 * exist before any other method works. Every operation opens the database and closes it in a
 * finally block. Callers take the oldest row with peekEvent, then use its id to raise its retry
 * count, refresh its timestamp or delete it. Column b holds the URL, c the method, d the retry
 * count, f the body and e the last-touch time in milliseconds.
 */
package com.talmetec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class RequestStore implements Storage {
    /**
     * Shared by every static helper below; each new instance sets it again.
     */
    private static String tableName = null;

    RequestStore(@NonNull Context context) {
        // ConfigLoader must be set up with the context before getInstance is called below.
        ConfigLoader.init(context);
        tableName = "F" + StringCrypto.encode(getClass().getCanonicalName(), "lDQMC7i14FyTu2eiAG");
        ConfigLoader loader = ConfigLoader.getInstance();
        // IF NOT EXISTS leaves an existing table and its rows as they are, which is why the f
        // column is checked next.
        String createTable = "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY , b TEXT , c TEXT , d INTEGER , f BLOB , e INTEGER)";
        try {
            SQLiteDatabase database = loader.openDatabase();
            database.execSQL(createTable);
            // Tables created without the body column get it added
            if (!hasColumn(database, "f")) {
                database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN f BLOB;");
            }
        } finally {
            loader.closeDatabase();
        }
    }

    @Override
    @Nullable
    public final Request peekEvent() {
        ConfigLoader loader = ConfigLoader.getInstance();
        Cursor cursor = null;
        try {
            // Oldest e first. Insert sets e and resetEventLock refreshes it, so a touched
            // row moves behind the others. Returns null when the table is empty.
            cursor = loader.openDatabase().query(tableName, null, null, null, null, null, "e ASC");
            // An empty table leaves the cursor with no first row.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return readRequest(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            loader.closeDatabase();
        }
    }

    @Override
    public final void incrementEventRetries(int id) {
        // The current row is read first to get its count; an unknown id does nothing. For example,
        // a stored count of 2 is written back as 3.
        Request request = findById(id);
        if (request == null) {
            return;
        }
        ConfigLoader loader = ConfigLoader.getInstance();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("d", Integer.valueOf(request.count + 1));
            loader.openDatabase().update(tableName, contentValues, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            loader.closeDatabase();
        }
    }

    @Override
    public final void resetEventLock(int id) {
        // Unknown ids are ignored; otherwise e becomes now, which sends the row to the back of
        // peekEvent's order.
        if (findById(id) == null) {
            return;
        }
        ConfigLoader loader = ConfigLoader.getInstance();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("e", Long.valueOf(System.currentTimeMillis()));
            loader.openDatabase().update(tableName, contentValues, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            loader.closeDatabase();
        }
    }

    @Override
    public final void insert(@NonNull Request request) {
        // request.id is not written, so the row gets a new _id; a null body is stored as SQL NULL.
        ConfigLoader loader = ConfigLoader.getInstance();
        try {
            SQLiteDatabase database = loader.openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("b", request.url);
            contentValues.put("c", request.method);
            contentValues.put("d", Integer.valueOf(request.count));
            contentValues.put("f", request.body);
            contentValues.put("e", Long.valueOf(System.currentTimeMillis()));
            // _id is left out, so SQLite assigns it.
            database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            loader.closeDatabase();
        }
    }

    @Override
    public final boolean removeEvent(int id) {
        ConfigLoader loader = ConfigLoader.getInstance();
        try {
            // True only when a row with this id existed and was deleted.
            int delete = loader.openDatabase().delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
            return delete > 0;
        } finally {
            loader.closeDatabase();
        }
    }

    @Nullable
    private static Request findById(int id) {
        ConfigLoader loader = ConfigLoader.getInstance();
        Cursor cursor = null;
        try {
            cursor = loader.openDatabase().query(tableName, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return readRequest(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            loader.closeDatabase();
        }
    }

    /**
     * Expects a cursor already on a row. A stored method other than exactly POST or GET makes it
     * throw IllegalArgumentException, which peekEvent and findById pass up after closing.
     */
    private static Request readRequest(Cursor cursor) {
        String url = cursor.getString(cursor.getColumnIndex("b"));
        String method = cursor.getString(cursor.getColumnIndex("c"));
        int count = cursor.getInt(cursor.getColumnIndex("d"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("f"));
        String checkedMethod = method.equals("POST") ? "POST" : method.equals("GET") ? "GET" : null;
        if (checkedMethod != null) {
            return new Request(url, checkedMethod, blob, count, id);
        }
        throw new IllegalArgumentException();
    }

    private static boolean hasColumn(SQLiteDatabase database, String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's columns.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            Logger.log();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
