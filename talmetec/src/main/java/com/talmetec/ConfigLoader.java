/*
 * Keeps one process-wide SQLiteOpenHelper for the file apsdk.db at schema version 1. init creates
 * it from the application context, and getInstance reads it back. Callers pair openDatabase with
 * closeDatabase. The first open asks the helper for a writable database, and the matching last
 * close closes it.
 */
package com.talmetec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

/**
 * The SDK's one SQLite database. Opens are counted, so nested open/close pairs share one open
 * database, which is closed when the count falls to 0.
 */
final class ConfigLoader {

    /**
     * Null until init has run; getInstance returns it as is.
     */
    private static ConfigLoader instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private ConfigLoader(Context context) {
        // Both callbacks are empty, so the helper itself creates and upgrades no tables.
        helper = new SQLiteOpenHelper(context, "apsdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void init(@NonNull Context context) {
        if (instance == null) {
            // The application context outlives any Activity that is passed in. Later init calls
            // leave the first instance in place.
            instance = new ConfigLoader(context.getApplicationContext());
        }
    }

    static synchronized ConfigLoader getInstance() {
        return instance;
    }

    synchronized SQLiteDatabase openDatabase() {
        // Post-increment compares before counting, so only the call that takes the count from 0 to
        // 1 opens the database. Later calls share that handle.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    synchronized void closeDatabase() {
        // Pre-decrement means only the call that brings the count back to 0 closes. For example,
        // opens take it to 1 then 2, and closes take it to 1 then 0, so the database is closed
        // once.
        if (--openCount == 0) {
            database.close();
        }
    }
}
