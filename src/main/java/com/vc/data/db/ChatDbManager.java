/*
 * Keeps chat data in the SQLite file chat.db at schema version 1. The file has a messages table,
 * which addMsgToHistory appends to, and a chats table keyed by own id, peer id and chat id, which
 * openChat writes. Both tables are created together the first time the file is opened.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat history and the list of open chats.
 */
public class ChatDbManager extends SQLiteOpenHelper {

    public ChatDbManager(Context context) {
        super(context, "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, from_id TEXT, to_id TEXT, text TEXT,"
                + " attachment TEXT, incoming INTEGER, readed INTEGER, sent INTEGER, multi_recipient INTEGER, chat_id TEXT)");
        // The three-column primary key lets one peer appear once per chat id for each own id.
        db.execSQL("CREATE TABLE chats (my_id TEXT NOT NULL, peer_id TEXT NOT NULL, chat_id TEXT NOT NULL, name TEXT,"
                + " PRIMARY KEY (my_id, peer_id, chat_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addMsgToHistory(String fromId, String toId, String text, String attachment, boolean incoming,
                                boolean readed, boolean sent, boolean multiRecipient, String chatId) {
        // Each call inserts a new row with its own autoincrement _id; duplicate messages are not
        // merged. SQLite keeps the booleans as 1 and 0.
        ContentValues values = new ContentValues();
        values.put("from_id", fromId);
        values.put("to_id", toId);
        values.put("text", text);
        values.put("attachment", attachment);
        values.put("incoming", incoming);
        values.put("readed", readed);
        values.put("sent", sent);
        values.put("multi_recipient", multiRecipient);
        values.put("chat_id", chatId);
        getWritableDatabase().insert("messages", null, values);
    }

    public void openChat(String myId, String peerId) {
        // Uses the fixed chat id and null name shown, so every call for the same myId and peerId
        // targets the same chats row.
        openChat(myId, peerId, "", null);
    }

    public void openChat(String myId, String peerId, String chatId, String chatName) {
        ContentValues values = new ContentValues();
        values.put("my_id", myId);
        values.put("peer_id", peerId);
        values.put("chat_id", chatId);
        values.put("name", chatName);
        // CONFLICT_REPLACE deletes the row that has the same my_id, peer_id and chat_id and then
        // inserts this one, so reopening a chat updates its name instead of failing. A null myId,
        // peerId or chatId violates NOT NULL, and nothing is written.
        getWritableDatabase().insertWithOnConflict("chats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
