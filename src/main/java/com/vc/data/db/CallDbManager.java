/*
 * Keeps call history in the SQLite file calls.db at schema version 1, with one row written per
 * addCall.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vc.data.enums.CallTypes;

/**
 * The call history.
 */
public class CallDbManager extends SQLiteOpenHelper {
    public static final String TABLE_CALLS = "calls";

    public CallDbManager(Context context) {
        super(context, "calls.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. The type, contact_id, time and readed
        // columns are required; my_id and contact_name may be null.
        db.execSQL("CREATE TABLE " + TABLE_CALLS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " my_id TEXT, contact_id TEXT NOT NULL, contact_name TEXT, time INTEGER NOT NULL, readed INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCall(CallTypes type, String myId, String contactId, String contactName, long time, boolean readed) {
        ContentValues values = new ContentValues();
        // Stores the enum name as text, for example DEFAULT_MISSED_CALL. SQLite keeps the readed
        // boolean as 1 or 0, and a null contactId violates NOT NULL, so that row is not written.
        values.put("type", type.name());
        values.put("my_id", myId);
        values.put("contact_id", contactId);
        values.put("contact_name", contactName);
        values.put("time", time);
        values.put("readed", readed);
        getWritableDatabase().insert(TABLE_CALLS, null, values);
    }
}
