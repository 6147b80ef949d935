/*
 * Keeps push message strings in an in-memory list and writes message records to the SQLite
 * database "messages.db" through a private SQLiteOpenHelper. The helper is made in the
 * constructor. The file is opened, and the table created through onCreate, only on the first
 * getWritableDatabase call in saveMessageToDb. addMessage and saveMessageToDb are independent: one
 * fills only the list, the other only the table.
 */
package com.zenvevia.amp.lib.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the push messages received in this session in memory and saves each one to the app's
 * message database.
 */
public class MessageManager {

    private static final String TAG = MessageManager.class.getSimpleName();

    private static final String DATABASE_NAME = "messages.db";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade on existing databases, and
     * onUpgrade has no steps yet; a schema change needs its upgrade steps there.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_MESSAGES = "messages";

    private final List<String> messages = new ArrayList<String>();
    private final MessageDbHelper dbHelper;

    public MessageManager(final Context context) {
        // The application context is kept rather than the caller's, so the helper does not hold an
        // activity alive.
        dbHelper = new MessageDbHelper(context.getApplicationContext());
    }

    public void addMessage(final String message) {
        messages.add(message);
    }

    /**
     * Inserts one row; the date is stored as milliseconds since the epoch.
     */
    public void saveMessageToDb(final String id, final String text, final String path, final Date date,
                                final String x, final String y) {
        final ContentValues values = new ContentValues();
        values.put("message_id", id);
        values.put("text", text);
        values.put("path", path);
        // date must not be null, since getTime is called on it directly. Example: a Date one
        // second after the epoch is stored as 1000.
        values.put("date", date.getTime());
        values.put("x", x);
        values.put("y", y);

        // insert returns -1 on failure rather than throwing, so a failed write shows only in this
        // log line.
        final long rowId = dbHelper.getWritableDatabase().insert(TABLE_MESSAGES, null, values);
        Log.d(TAG, "saveMessageToDb rowId=" + rowId);
    }

    private static class MessageDbHelper extends SQLiteOpenHelper {

        MessageDbHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "message_id TEXT, "
                    + "text TEXT, "
                    + "path TEXT, "
                    + "date INTEGER, "
                    + "x TEXT, "
                    + "y TEXT)");
        }

        /**
         * There is only one version of the schema so far.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
