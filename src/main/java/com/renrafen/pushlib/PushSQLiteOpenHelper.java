/*
 * SQLiteOpenHelper for "push.db" at version 1, with a single table named exit_push. Table and
 * column names are private constants exposed through instance getters, so other code builds its
 * queries with the same names. onCreate runs only when the database file is first made, and
 * onUpgrade is empty.
 */
package com.renrafen.pushlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored exit pushes: one row per push, shown once between its start and end time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class PushSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "push.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, not onCreate, on databases that
     * already exist.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String EXIT_PUSH_TABLE_NAME = "exit_push";
    private static final String EXIT_PUSH_COLUMNS_MID = "mid";
    private static final String EXIT_PUSH_COLUMNS_TITLE = "title";
    private static final String EXIT_PUSH_COLUMNS_LINK = "link";
    private static final String EXIT_PUSH_COLUMNS_DESC = "description";
    private static final String EXIT_PUSH_COLUMNS_IMAGE = "image";
    private static final String EXIT_PUSH_COLUMNS_TODO = "todo";
    private static final String EXIT_PUSH_COLUMNS_ICON = "icon";
    private static final String EXIT_PUSH_COLUMNS_START = "start_time";
    private static final String EXIT_PUSH_COLUMNS_END = "end_time";

    public PushSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements and has no name constant. All other columns are TEXT, and mid has no
        // UNIQUE constraint, so the same push can be stored twice. The times are stored as text.
        // Because "yyyy-MM-dd HH:mm:ss" has fixed, zero-padded fields, text order matches time
        // order when the times are compared as text.
        db.execSQL("CREATE TABLE " + EXIT_PUSH_TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EXIT_PUSH_COLUMNS_MID + " TEXT, " + EXIT_PUSH_COLUMNS_TITLE + " TEXT, "
                + EXIT_PUSH_COLUMNS_LINK + " TEXT, " + EXIT_PUSH_COLUMNS_DESC + " TEXT, "
                + EXIT_PUSH_COLUMNS_IMAGE + " TEXT, " + EXIT_PUSH_COLUMNS_TODO + " TEXT, "
                + EXIT_PUSH_COLUMNS_ICON + " TEXT, " + EXIT_PUSH_COLUMNS_START + " TEXT, "
                + EXIT_PUSH_COLUMNS_END + " TEXT)");
    }

    /**
     * Empty: a version change leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Instance methods, so callers need a helper object just to read the names.
     */
    public String getEXIT_PUSH_TABLE_NAME() {
        return EXIT_PUSH_TABLE_NAME;
    }

    public String getEXIT_PUSH_COLUMNS_MID() {
        return EXIT_PUSH_COLUMNS_MID;
    }

    public String getEXIT_PUSH_COLUMNS_TITLE() {
        return EXIT_PUSH_COLUMNS_TITLE;
    }

    public String getEXIT_PUSH_COLUMNS_LINK() {
        return EXIT_PUSH_COLUMNS_LINK;
    }

    public String getEXIT_PUSH_COLUMNS_DESC() {
        return EXIT_PUSH_COLUMNS_DESC;
    }

    public String getEXIT_PUSH_COLUMNS_IMAGE() {
        return EXIT_PUSH_COLUMNS_IMAGE;
    }

    public String getEXIT_PUSH_COLUMNS_TODO() {
        return EXIT_PUSH_COLUMNS_TODO;
    }

    public String getEXIT_PUSH_COLUMNS_ICON() {
        return EXIT_PUSH_COLUMNS_ICON;
    }

    public String getEXIT_PUSH_COLUMNS_START() {
        return EXIT_PUSH_COLUMNS_START;
    }

    public String getEXIT_PUSH_COLUMNS_END() {
        return EXIT_PUSH_COLUMNS_END;
    }
}
