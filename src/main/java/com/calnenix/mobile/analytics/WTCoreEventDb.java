package com.calnenix.mobile.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** DB backend for WTCoreEventStore*/
class WTCoreEventDb extends SQLiteOpenHelper{

    /**
     * The file is created in the app's private database directory; changing the name starts an
     * empty store and leaves the old file behind.
     */
    private static final String DATABASE_NAME = "Calnenix.db";
    /**
     * onUpgrade does nothing, so raising this version never alters an existing Param table.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String PARAM_TABLE_EVENTID_COL_NAME = "EventId";
    private static final String PARAM_TABLE_NAME_COL_NAME = "Name";
    private static final String PARAM_TABLE_VALUE_COL_NAME = "Value";

    private static final String PARAM_TABLE_NAME = "Param";
    private static final String PARAM_TABLE_EVENT_ID_INDEX_NAME = "EventIdIndex";

    private static final String MIN_COL_NAME = "minValue";
    private static final String MAX_COL_NAME = "maxValue";

    /**
     * One row per key/value pair of an event; rows of the same event share EventId, and nothing
     * enforces uniqueness of Name within an event.
     */
    private static final String PARAM_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + PARAM_TABLE_NAME + " (" +
            PARAM_TABLE_EVENTID_COL_NAME + " BIGINT," +
            PARAM_TABLE_NAME_COL_NAME + " VARCHAR," +
            PARAM_TABLE_VALUE_COL_NAME + " VARCHAR);";

    /**
     * Every read and delete filters on an EventId range, so this index serves all of them.
     */
    private static final String PARAM_TABLE_CREATE_EVENT_ID_INDEX = "CREATE INDEX IF NOT EXISTS " +
            PARAM_TABLE_EVENT_ID_INDEX_NAME + " ON " + PARAM_TABLE_NAME + " (" +
            PARAM_TABLE_EVENTID_COL_NAME +");";

    /**
     * MIN and MAX over an empty table still return one row, with both columns null.
     */
    private static final String EVENT_ID_RANGE_QUERY =
            "SELECT MIN(" + PARAM_TABLE_EVENTID_COL_NAME + ") AS " + MIN_COL_NAME + ", " +
            "MAX("+ PARAM_TABLE_EVENTID_COL_NAME + ") AS " + MAX_COL_NAME + " " +
            "FROM " + PARAM_TABLE_NAME + ";";

    private SQLiteDatabase db;

    /**
     * Opens the database in the constructor, so creating the schema runs on the calling thread.
     */
    protected WTCoreEventDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        //Get a writable database
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure here is only logged, so later inserts and queries fail against a missing
        // table.
        try {
            //Create the Params table
            db.execSQL(PARAM_TABLE_CREATE);

            //Create index on EventId of Params table
            db.execSQL(PARAM_TABLE_CREATE_EVENT_ID_INDEX);
        } catch(SQLException e) {
            WTCoreLog.e("Create event param table failed: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Do nothing
    }


    /**
     * Insert WTCoreKeyValuePairs and the associated eventId into the DB
     * @param event - WTCoreKeyValuePairs associated with a particular eventId
     * @param eventId - eventId associated with WTCoreKeyValuePairs
     * @return boolean - Is the insert a success?
     */
    protected boolean insertEvent(WTCoreKeyValuePairs event, long eventId) throws IllegalStateException {
        // Returning early from inside the loop skips setTransactionSuccessful, so endTransaction
        // rolls back every pair already inserted for this event.
        boolean isSuccess = false;

        // The same ContentValues is reused for each row; all three columns are overwritten each
        // pass, so no value leaks from the previous pair.
        ContentValues values = new ContentValues();
        try {
            //Start the transaction
            db.beginTransaction();

            for (Map.Entry<String, Object> pair : event.entrySet()) {
                values.put(PARAM_TABLE_EVENTID_COL_NAME, eventId);
                values.put(PARAM_TABLE_NAME_COL_NAME, pair.getKey());
                // A null value is stored as an empty string, so reading it back never yields null.
                values.put(PARAM_TABLE_VALUE_COL_NAME, pair.getValue() != null ? pair.getValue().toString() : "");

                //A failed insert leaves the transaction unmarked so it is rolled back
                if(db.insert(PARAM_TABLE_NAME, null, values) == -1)
                    return isSuccess;
            }
            //Notify to db that we've successfully inserted the entire event
            db.setTransactionSuccessful();
            // With an empty event the loop inserts nothing and this still reports success.
            isSuccess = true;
        } catch(SQLException e) {
            WTCoreLog.e("Insert event parameter failed: " + e.getMessage());
        } finally {
            //End the transaction; it is only committed if marked successful
            db.endTransaction();
        }

        return isSuccess;
    }


    /**
     * Get an eventId and the associated WTCoreKeyValuePairs for an event from the DB
     * @param eventId - eventId associated with the param WTCoreKeyValuePairs
     * @return batch holding the WTCoreKeyValuePairs associated with the eventId
     */
    protected WTCoreEventBatch getEvent(long eventId) {
        return getEvents(eventId, eventId);
    }


    /**
     * Get a batch of eventIds and the associated WTCoreKeyValuePairs for those events from the DB
     * @param startEventId
     * @param endEventId
     * @return batch of WTCoreKeyValuePairs associated with the startEventId & endEventId range
     */
    protected WTCoreEventBatch getEvents(long startEventId, long endEventId) {
        //Create the cursor to query for events
        String[] eventIdRange = {String.valueOf(startEventId), String.valueOf(endEventId)};
        // Stays null until the first row arrives, so an empty range gives an empty batch.
        WTCoreKeyValuePairs curEvent = null;
        WTCoreEventBatch events = new WTCoreEventBatch();
        Cursor cursor = null;
        try {
            //Order the returned row so that the same eventIds are processed sequentially
            /**
             * eventId 3 - name: myname1, value: myval1
             * eventId 3 - name: myname2, value: myval2
             * eventId 4 - name: myname1, value: myval1
             * eventId 4 - name: myname2, value: myval2
             */
            cursor = db.query(PARAM_TABLE_NAME, null, PARAM_TABLE_EVENTID_COL_NAME + " BETWEEN ? AND ?", eventIdRange, null, null, PARAM_TABLE_EVENTID_COL_NAME, null);

            //Get the db column indexes
            int colIndexName = cursor.getColumnIndex(PARAM_TABLE_NAME_COL_NAME);
            int colIndexValue = cursor.getColumnIndex(PARAM_TABLE_VALUE_COL_NAME);
            int colIndexEventId = cursor.getColumnIndex(PARAM_TABLE_EVENTID_COL_NAME);
            // Rows are grouped by comparing against this starting value, so a stored EventId of 0
            // never opens a new event and its rows are dropped.
            long curEventId = 0;

            //Process the events
            while(cursor.moveToNext()) {

                //If new eventId detected, store event from previous loop and start building new event
                if(curEventId != cursor.getLong(colIndexEventId)){
                    // A change of EventId closes the previous event; this relies on the query
                    // ordering rows by EventId.
                    if(curEvent != null)
                        events.addEvent(curEventId, curEvent);

                    curEventId = cursor.getLong(colIndexEventId);
                    curEvent = new WTCoreKeyValuePairs();
                }

                //Add the row data to the event
                if(curEvent != null)
                    curEvent.put(cursor.getString(colIndexName), cursor.getString(colIndexValue));
            }

            //Store the final event in the batch
            if(curEvent != null)
                events.addEvent(curEventId, curEvent);
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return events;
    }


    /**
      * Delete eventId and associated WTCoreKeyValuePairs from DB
      * @param eventId - eventId to be deleted
      * @return void
     */
    protected void removeEvent(long eventId) {
        removeEvents(eventId, eventId);
    }


    /**
     * Delete a range of eventIds and associated WTCoreKeyValuePairs from DB
     * @param startEventId - startEventId to be deleted
     * @param endEventId - endEventId to be deleted
     * @return boolean - true if any rows were deleted
     */
    protected boolean removeEvents(long startEventId, long endEventId) {
        boolean isSuccess = false;

        String[] eventIdRange = {String.valueOf(startEventId), String.valueOf(endEventId)};
        try {
            // BETWEEN is inclusive at both ends; a start above the end deletes nothing and returns
            // false.
            if(db.delete(PARAM_TABLE_NAME, PARAM_TABLE_EVENTID_COL_NAME + " BETWEEN ? AND ?", eventIdRange) > 0)
                isSuccess = true;
        } catch(SQLException e) {
            WTCoreLog.e("Delete eventId failed: " + e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Remove all events from Db
     */
    protected void reset() {
        try {
            // The where clause "1" matches every row and lets delete report the count; the schema
            // and index remain.
            db.delete(PARAM_TABLE_NAME, "1", null);
        } catch (SQLException e){
            WTCoreLog.e("Reset event failed:" + e.getMessage());
        }
    }

    /**
     * Return the eventId minimum range and maximum range
     * @return List<long> - element 0 is range min and element 1 is range max. Or null if no events found
     */
    protected List<Long> getEventIdRange() {
        //Send the below query and get the returned min and max range
        List<Long> idRanges = null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(EVENT_ID_RANGE_QUERY, null);
            int colIndexMin = cursor.getColumnIndex(MIN_COL_NAME);
            int colIndexMax = cursor.getColumnIndex(MAX_COL_NAME);

            //The min/max return will give null values if no events found
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                // A null minimum means the table is empty; then both columns are null, so checking
                // one is enough.
                if(cursor.getString(colIndexMin) != null) {
                    idRanges = new LinkedList<Long>();
                    idRanges.add(cursor.getLong(colIndexMin));
                    idRanges.add(cursor.getLong(colIndexMax));
                }
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return idRanges;
    }
}
