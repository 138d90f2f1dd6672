/*
 * Stores event records in one SQLite table and moves each one through upload states. Rows are
 * inserted with the caller's status and selected while NEW or FAILED. They are marked UPLOADING
 * while being sent, then SUCCESS or FAILED; UPLOADING rows can be reset to NEW and SUCCESS rows
 * can be deleted. Rows are matched by a text id with no unique constraint, so all rows sharing an
 * id change together. Every public method is synchronized on this helper, each call that opens the
 * database closes it before returning normally, and pruning methods cap rows per event type or
 * remove rows past an age.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.datamodels.EventDataDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Manager is responsible for database related functionality.
 */

public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "zapr_ad_debug";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_EVENT_TYPE = "event_type";
    private static final String COLUMN_UPLOAD_STATUS = "upload_status";
    private static final String COLUMN_SEVERITY = "severity";
    private static final String COLUMN_JSON_DEBUG_DATA = "json_debug_data";

    /**
     * Values stored in the NUMERIC upload_status column. getNonUploadedRecords treats 0 and 1 as
     * pending, getCountOfRecords leaves out 3, and deleteUploadedrecords removes rows marked 2.
     */
    public static final int UPLOAD_STATUS_NEW = 0;
    public static final int UPLOAD_STATUS_UPLOAD_FAILED = 1;
    public static final int UPLOAD_STATUS_UPLOAD_SUCCESS = 2;
    public static final int UPLOAD_STATUS_UPLOADING = 3;
    private static final String COUNT = "count";

    /**
     * Raising this version runs onUpgrade, which drops the table and every stored event before
     * recreating it.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DB_NAME = "zapr_ad_debug_db";

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is plain TEXT without a primary key or unique constraint, so duplicate ids
        // can be inserted.
        String create_table = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + COLUMN_ID + " TEXT "
                + " , " + COLUMN_TIMESTAMP + " INTEGER "
                + " , " + COLUMN_SEVERITY + " TEXT "
                + " , " + COLUMN_EVENT_TYPE + " TEXT "
                + " , " + COLUMN_UPLOAD_STATUS + " NUMERIC "
                + " , " + COLUMN_JSON_DEBUG_DATA + " TEXT"
                + ")";
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * Yields false when the insert returns -1. ret starts at -1, so a closed database or a
     * caught exception also returns false.
     */
    public synchronized boolean insertRecord(EventDataDBModel eventDataDBModel) {

        long ret = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(COLUMN_ID, eventDataDBModel.getId());
            values.put(COLUMN_TIMESTAMP, eventDataDBModel.getTimestamp());
            values.put(COLUMN_EVENT_TYPE, eventDataDBModel.getEventType());
            values.put(COLUMN_UPLOAD_STATUS, eventDataDBModel.getUploadStatus());
            values.put(COLUMN_SEVERITY, eventDataDBModel.getSeverity());
            values.put(COLUMN_JSON_DEBUG_DATA, eventDataDBModel.getEventJSONData());

            // The insert runs only on an open handle, and the handle is closed right after, so
            // each insert opens its own connection.
            if (db.isOpen()) {
                ret = db.insert(TABLE_NAME, null, values);
            }

            db.close();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return (ret != -1);
    }

    /**
     * Each record goes through insertRecord, which catches and logs its own exceptions, so one
     * failed insert is skipped while the rest still run. No per-record result is returned.
     */
    public synchronized void insertRecordList(List<EventDataDBModel> eventDataDBModelList) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (EventDataDBModel eventDataDBModel : eventDataDBModelList) {
            insertRecord(eventDataDBModel);
        }
        db.close();
    }


    /**
     * Selects rows of one event type whose status is NEW or FAILED, newest first, and a limit of
     * zero or less returns every match. For example, limit 50 with 80 pending crash rows returns
     * the 50 most recent. The event type is bound as a parameter, while the status values and the
     * limit are integers appended to the SQL.
     */
    public synchronized List<EventDataDBModel> getNonUploadedRecords(int limit, String eventType) {
        List<EventDataDBModel> eventDataDBModel = new ArrayList<EventDataDBModel>();

        StringBuilder query = new StringBuilder("SELECT * FROM ");
        query.append(TABLE_NAME).append(" WHERE ").append(COLUMN_EVENT_TYPE).append(" = ").append("?")
                .append(" AND (").append(COLUMN_UPLOAD_STATUS).append(" = ").append(UPLOAD_STATUS_NEW)
                .append(" OR ").append(COLUMN_UPLOAD_STATUS).append(" = ").append(UPLOAD_STATUS_UPLOAD_FAILED)
                .append(")")
                .append(" ORDER BY ").append(COLUMN_TIMESTAMP).append(" DESC ");

        if (limit > 0) {
            query.append(" LIMIT ").append(limit);
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // String.valueOf turns a null eventType into the text "null", so a null argument matches
        // rows whose type is that text rather than SQL NULL.
        Cursor c = db.rawQuery(query.toString(), new String[]{String.valueOf(eventType)});

        if (c != null) {

            // Each row is copied into a new model, and column positions are looked up by name, so
            // the SELECT * column order doesn't matter.
            if (c.moveToFirst()) {
                do {
                    EventDataDBModel eventDBModel = new EventDataDBModel();
                    eventDBModel.setId(c.getString(c
                            .getColumnIndex(COLUMN_ID)));
                    eventDBModel.setEventType(c.getString(c
                            .getColumnIndex(COLUMN_EVENT_TYPE)));
                    eventDBModel.setTimestamp(c.getLong(c
                            .getColumnIndex(COLUMN_TIMESTAMP)));
                    eventDBModel.setUploadStatus(c.getInt(c
                            .getColumnIndex(COLUMN_UPLOAD_STATUS)));
                    eventDBModel.setSeverity(c.getString(c
                            .getColumnIndex(COLUMN_SEVERITY)));
                    eventDBModel.setEventJSONData(c.getString(c
                            .getColumnIndex(COLUMN_JSON_DEBUG_DATA)));
                    eventDataDBModel.add(eventDBModel);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return eventDataDBModel;
    }

    /**
     * Counts rows of one event type in every status except UPLOADING, so SUCCESS rows still count
     * until deleteUploadedrecords removes them. Any exception yields 0.
     */
    public synchronized int getCountOfRecords(String eventType) {
        int count = 0;

        try {
            List<EventDataDBModel> eventDataDBModel = new ArrayList<EventDataDBModel>();

            StringBuilder query = new StringBuilder(
                    "SELECT count(*) as count FROM ");
            query.append(TABLE_NAME)
                    .append(" WHERE ")
                    .append(COLUMN_EVENT_TYPE).append(" = ").append("?")
                    .append(" AND ")
                    .append(COLUMN_UPLOAD_STATUS)
                    .append(" != ")
                    .append(UPLOAD_STATUS_UPLOADING);


            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(query.toString(), new String[]{String.valueOf(eventType)});
            if (c != null) {

                if (c.moveToFirst()) {
                    // The count(*) result is aliased to the COUNT name so it can be found by name
                    // here.
                    count = c.getInt(c.getColumnIndex(COUNT));
                }
                c.close();
            }

            db.close();
        } catch (Exception e) {
            Log.printStackTrace(e);
            count = 0;
        }
        return count;
    }

    /**
     * Counts crash rows with fatal severity in every upload status, with both values written into
     * the SQL text rather than bound.
     */
    public synchronized int getCountOfUnhandelledCrashRecords() {
        List<EventDataDBModel> eventDataDBModel = new ArrayList<EventDataDBModel>();

        StringBuilder query = new StringBuilder(
                "SELECT count(*) as count FROM ");
        query.append(TABLE_NAME)
                .append(" WHERE ")
                .append(COLUMN_EVENT_TYPE).append(" = ").append("\"").append("crash").append("\"")
                .append(" and ")
                .append(COLUMN_SEVERITY).append(" = ").append("\"").append("fatal").append("\"");
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query.toString(), null);
        if (c != null) {

            if (c.moveToFirst()) {
                count = c.getInt(c.getColumnIndex(COUNT));
            }
            c.close();
        }

        db.close();
        return count;
    }

    /**
     * Selects FAILED rows of any event type, newest first, using the same limit rule as
     * getNonUploadedRecords.
     */
    public synchronized List<EventDataDBModel> getUploadedFailedRecords(int limit) {
        List<EventDataDBModel> eventDataDBModelList = new ArrayList<EventDataDBModel>();

        StringBuilder query = new StringBuilder("SELECT * FROM ");
        query.append(TABLE_NAME).append(" WHERE ").append(COLUMN_UPLOAD_STATUS).append(" = ").append(UPLOAD_STATUS_UPLOAD_FAILED)
                .append(" ORDER BY ").append(COLUMN_TIMESTAMP).append(" DESC ");

        if (limit > 0) {
            query.append(" LIMIT ").append(limit);
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query.toString(), null);
        if (c != null) {

            if (c.moveToFirst()) {
                do {
                    EventDataDBModel eventDBModel = new EventDataDBModel();
                    eventDBModel.setId(c.getString(c
                            .getColumnIndex(COLUMN_ID)));
                    eventDBModel.setTimestamp(c.getLong(c
                            .getColumnIndex(COLUMN_TIMESTAMP)));
                    eventDBModel.setUploadStatus(c.getInt(c
                            .getColumnIndex(COLUMN_UPLOAD_STATUS)));
                    eventDBModel.setSeverity(c.getString(c
                            .getColumnIndex(COLUMN_SEVERITY)));
                    eventDBModel.setEventJSONData(c.getString(c
                            .getColumnIndex(COLUMN_JSON_DEBUG_DATA)));
                    eventDataDBModelList.add(eventDBModel);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return eventDataDBModelList;
    }

    /**
     * Sets each listed record to FAILED by id. A null or empty list opens nothing, and all rows
     * that share an id change.
     */
    public synchronized void markUploadFailedRecords(List<EventDataDBModel> eventDataDBModelList) {
        if (eventDataDBModelList != null && eventDataDBModelList.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            for (EventDataDBModel eventDataDBModel : eventDataDBModelList) {
                values = new ContentValues();
                values.put(COLUMN_UPLOAD_STATUS, UPLOAD_STATUS_UPLOAD_FAILED);
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                        new String[]{String.valueOf(eventDataDBModel.getId())});
            }
            db.close();
        }
    }

    /**
     * Setting rows to UPLOADING hides them from getNonUploadedRecords and getCountOfRecords until
     * they are marked SUCCESS or FAILED or reset by markUnUploadedRecordsAsNew.
     */
    public synchronized void markUploadingRecords(List<EventDataDBModel> eventDataDBModelList) {
        if (eventDataDBModelList != null && eventDataDBModelList.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            for (EventDataDBModel eventDataDBModel : eventDataDBModelList) {
                values = new ContentValues();
                values.put(COLUMN_UPLOAD_STATUS, UPLOAD_STATUS_UPLOADING);
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                        new String[]{String.valueOf(eventDataDBModel.getId())});
            }
            db.close();
        }
    }

    /**
     * Takes raw ids rather than models, and each id sets its matching rows to SUCCESS so
     * deleteUploadedrecords can remove them.
     */
    public synchronized void markUploadSuccessfulRecords(List<String> eventIds) {
        if (eventIds != null && eventIds.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            for (String s : eventIds) {
                values = new ContentValues();
                values.put(COLUMN_UPLOAD_STATUS, UPLOAD_STATUS_UPLOAD_SUCCESS);
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                        new String[]{s});
            }
            db.close();
        }
    }

    /**
     * Returns every UPLOADING row to NEW, so records left mid-upload become selectable again, and
     * FAILED rows are left unchanged.
     */
    public synchronized void markUnUploadedRecordsAsNew() {
        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder query = new StringBuilder("UPDATE ");
        query.append(TABLE_NAME).append(" SET ").append(COLUMN_UPLOAD_STATUS)
                .append(" = ")
                .append(UPLOAD_STATUS_NEW)
                .append(" WHERE ")
                .append(COLUMN_UPLOAD_STATUS)
                .append(" = ")
                .append(UPLOAD_STATUS_UPLOADING);

        db.execSQL(query.toString());
        db.close();
    }

    /**
     * Returns how many SUCCESS rows were removed.
     */
    public synchronized int deleteUploadedrecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleteCount = db.delete(TABLE_NAME, COLUMN_UPLOAD_STATUS + " = ? ",
                new String[]{String.valueOf(UPLOAD_STATUS_UPLOAD_SUCCESS)});
        db.close();
        return deleteCount;
    }

    /**
     * Deletes rows of every event type whose timestamp is older than now minus the given hours,
     * and zero or negative hours delete nothing and return 0. With 24 hours the delta is 24 * 3600
     * * 1000 = 86,400,000 ms.
     */
    public synchronized int cleanupDatabaseOldRecords(int oldTimeDeltaInHrs) {
        int deleteCount = 0;
        if (oldTimeDeltaInHrs > 0) {
            // The 3600L literal makes the product a long, so large hour values don't overflow int.
            long oldTimeDeltaInMs = oldTimeDeltaInHrs * 3600L * 1000;
            SQLiteDatabase db = null;
            try {
                long currentTimestamp = System.currentTimeMillis();
                long oldTimestamp = currentTimestamp - oldTimeDeltaInMs;
                db = this.getWritableDatabase();
                deleteCount = db.delete(TABLE_NAME, COLUMN_TIMESTAMP + " < ? ",
                        new String[]{String.valueOf(oldTimestamp)});
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                // The finally block closes the handle whether the delete succeeded or threw.
                if (db != null && db.isOpen())
                    db.close();
            }
        }
        return deleteCount;
    }


    /**
     * Keeps at most maxNumberOfEntries newest rows of one event type. It reads the newest N
     * timestamps and, only when exactly N come back, deletes rows of that type strictly older than
     * the Nth, so rows tied with that cutoff survive and more than N can remain. With N = 0 the
     * query returns no rows; the count still matches, but moveToLast fails and nothing is deleted.
     */
    public synchronized void deleteOldEntries(int maxNumberOfEntries, String eventType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String timeStamp = null;
            db = getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_TIMESTAMP}, COLUMN_EVENT_TYPE + " = ? ",
                    new String[]{eventType}, null, null, COLUMN_TIMESTAMP + " DESC ", maxNumberOfEntries + "");

            // Fewer than N rows means the cap isn't reached, so nothing is deleted.
            if (cursor.getCount() == maxNumberOfEntries) {
                if (cursor.moveToLast()) {
                    // The cutoff is read as a string and bound back as the parameter of the
                    // comparison below.
                    timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                }
                cursor.close();
                if (timeStamp != null) {
                    if (!db.isOpen()) {
                        db = getWritableDatabase();
                    }
                    db.delete(TABLE_NAME, COLUMN_TIMESTAMP + " < ? AND " + COLUMN_EVENT_TYPE + " = ? ",
                            new String[]{(timeStamp), eventType});
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Closes the cursor and the database on every path, including when the query or the
            // delete throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
    }
}
