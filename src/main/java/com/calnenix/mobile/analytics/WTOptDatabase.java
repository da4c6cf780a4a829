/*
 * Keeps a local SQLite cache of optimization projects, tests, factors and conversions, and maps
 * rows back into WTOptProject, WTOptTest, WTOptFactor and WTOptConversion objects. Callers get the
 * one shared instance through getInstance(Context). Its constructor opens a single writable
 * connection, adds any columns missing from an existing schema, and keeps that connection in a
 * field that every query uses. Projects, tests and factors carry a cacheStatus text, and most
 * lookups default to "current". Rows tagged "temp" become "current" only when updateCacheStatuses
 * runs, after it has deleted the old "current" rows. Most errors are logged or printed and then
 * swallowed, so callers see null, empty lists, zero or false rather than exceptions.
 */
package com.calnenix.mobile.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>WTOptDatabase handles storing and retrieving data to and from the database.
 */
class WTOptDatabase extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper as the schema version; a file already at this version gets no
     * upgrade callback, so column additions have to be detected at runtime.
     */
    private static final int DB_VERSION = 1;

    /**
     * File name handed to SQLiteOpenHelper and turned into a full path by getDBPath; a different
     * name would open a separate, empty database.
     */
    private static final String OPTIMIZE_DBNAME = "opdb.sqlite";

    /**
     * Columns of the factors table. rawValue holds the serialized factor, and testIdentifier is
     * the value getFactorForTestIdentifier selects on.
     */
    private static final String FACTORS_TABLE_NAME = "factors";
    private static final String FACTORS_COLUMN_FACTORTYPE = "factorType";
    private static final String FACTORS_COLUMN_RAWVALUE = "rawValue";
    private static final String FACTORS_COLUMN_TESTIDENTIFIER = "testIdentifier";
    private static final String FACTORS_COLUMN_FACTORIDENTIFIER = "factorIdentifier";
    private static final String FACTORS_COLUMN_WTIDENTIFIER = "wtIdentifier";


    /**
     * Columns of the projects table; lastUpdated receives System.currentTimeMillis() when
     * insertProject writes a row.
     */
    private static final String PROJECTS_TABLE_NAME = "projects";
    private static final String PROJECTS_COLUMN_LASTUPDATED = "lastUpdated";
    private static final String PROJECTS_COLUMN_DOMAINIDENTIFIER = "domainIdentifier";

    /**
     * Columns of the tests table. expiration is compared with System.currentTimeMillis() by
     * cleanExpiredTests and getTestForProjectIdentifier, so it has to be written in milliseconds.
     */
    private static final String TESTS_TABLE_NAME = "tests";
    private static final String TESTS_COLUMN_PROJECTIDENTIFIER = "projectIdentifier";
    private static final String TESTS_COLUMN_GUID = "guid";
    private static final String TESTS_COLUMN_PROJECTLOCATION = "projectLocation";
    private static final String TESTS_COLUMN_EXPERIMENTID = "experimentId";
    private static final String TESTS_COLUMN_TESTID = "testId";
    private static final String TESTS_COLUMN_PROJECT_ID = "projectId";
    private static final String TESTS_COLUMN_TESTALIAS = "testAlias";
    private static final String TESTS_COLUMN_PROJECTTYPEID = "projectTypeId";
    private static final String TESTS_COLUMN_EXPIRATION = "expiration";
    private static final String TESTS_COLUMN_PERSONALIZED_ID = "personalizedId";

    /**
     * Autoincrement primary key column shared by every table; getTestForIdentifier,
     * getProjectForIdentifier and updateTests select on it.
     */
    private static final String IDENTIFIER = "identifier";

    /**
     * Columns of the conversions table. It has no cacheStatus, so neither deleteData(String) nor
     * updateCacheStatuses touches it.
     */
    private static final String CONVERSIONS_TABLE_NAME = "conversions";
    private static final String CONVERSION_COLUMN_ID = "conversionId";
    private static final String CONVERSION_COLUMN_POINT = "conversionPoint";
    private static final String CONVERSION_COLUMN_TYPE_ID = "typeId";
    private static final String CONVERSION_COLUMN_TEST_ALIAS = "testAlias";
    /**
     * The Java name differs from the column it names: the conversion's element list is stored in a
     * column called wtIdentifier, which getConversionsForWtIdentifier searches with a
     * colon-delimited LIKE pattern.
     */
    private static final String CONVERSION_COLUMN_DOM_ELEMENTS = "wtIdentifier";


    /**
     * Each count query yields exactly one row, with the value aliased as COL_COUNT so the count
     * methods can read it by name.
     */
    private static final String COUNT_PROJECTS = "SELECT COUNT(identifier) AS COL_COUNT " +
            " FROM projects";
    private static final String COUNT_TESTS = "SELECT COUNT(identifier) AS COL_COUNT " +
            " FROM tests";
    private static final String COUNT_FACTORS = "SELECT COUNT(identifier) AS COL_COUNT FROM factors";


    private static final String COL_COUNT = "COL_COUNT";
    /**
     * Column present in factors, projects and tests but not in conversions; the code writes and
     * filters it with the strings "current" and "temp".
     */
    private static final String CACHE_STATUS = "cacheStatus";

    /**
     * CREATE TABLE IF NOT EXISTS lets these statements run again over an existing database without
     * error, which the constructor and both recovery paths rely on.
     */
    private static final String SQL_CREATE_FACTORS_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    FACTORS_TABLE_NAME + "(" +
                    IDENTIFIER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    FACTORS_COLUMN_FACTORTYPE + " TEXT DEFAULT (null) ," +
                    FACTORS_COLUMN_RAWVALUE + " BLOB," +
                    FACTORS_COLUMN_TESTIDENTIFIER + " INTEGER," +
                    FACTORS_COLUMN_FACTORIDENTIFIER + " TEXT, " +
                    FACTORS_COLUMN_WTIDENTIFIER + " TEXT, " +
                    CACHE_STATUS + " TEXT " +
                    ")"; //this table stores the meta data for the factor
    //as well as the raw value

    private static final String SQL_CREATE_PROJECTS_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    PROJECTS_TABLE_NAME + "(" +
                    IDENTIFIER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    PROJECTS_COLUMN_DOMAINIDENTIFIER + " INTEGER, " +
                    PROJECTS_COLUMN_LASTUPDATED + " DOUBLE, " +
                    CACHE_STATUS + " TEXT " +
                    ")";


    /**
     * One row per test. personalizedId and projectId are also added by ALTER TABLE in the
     * constructor when an existing tests table lacks them.
     */
    private static final String SQL_CREATE_TESTS_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    TESTS_TABLE_NAME + "(" +
                    IDENTIFIER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    TESTS_COLUMN_GUID + " TEXT, " +
                    TESTS_COLUMN_PROJECTIDENTIFIER + " INTEGER, " +
                    TESTS_COLUMN_PROJECTTYPEID + " TEXT, " +
                    TESTS_COLUMN_TESTID + " INTEGER, " +
                    TESTS_COLUMN_EXPERIMENTID + " INTEGER, " +
                    TESTS_COLUMN_TESTALIAS + " TEXT, " +
                    TESTS_COLUMN_EXPIRATION + " DOUBLE, " +
                    TESTS_COLUMN_PROJECTLOCATION + " TEXT, " +
                    TESTS_COLUMN_PERSONALIZED_ID + " TEXT, " +
                    TESTS_COLUMN_PROJECT_ID + " INTEGER, " +
                    CACHE_STATUS + " TEXT " +
                    ")"; //this table stores the data for the test

    /**
     * The only table with NOT NULL and UNIQUE constraints beyond the key. Because conversionId is
     * unique, a second insert with the same id fails, and an existing conversion has to be changed
     * through updateConversion instead.
     */
    private static final String SQL_CREATE_CONVERSIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    CONVERSIONS_TABLE_NAME + "(" +
                    IDENTIFIER + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    CONVERSION_COLUMN_ID + " TEXT NOT NULL UNIQUE, " +
                    CONVERSION_COLUMN_POINT + " TEXT NOT NULL, " +
                    CONVERSION_COLUMN_TYPE_ID + " INTEGER NOT NULL, " +
                    CONVERSION_COLUMN_TEST_ALIAS + " TEXT NOT NULL, " +
                    CONVERSION_COLUMN_DOM_ELEMENTS + " TEXT" +
                    ")";

    /**
     * There are drop statements for three tables only, so the recovery code that uses them always
     * leaves the conversions table and its rows in place.
     */
    private static final String SQL_DROP_FACTORS_TABLE =
            "DROP TABLE IF EXISTS " + FACTORS_TABLE_NAME;
    private static final String SQL_DROP_PROJECTS_TABLE =
            "DROP TABLE IF EXISTS " + PROJECTS_TABLE_NAME;
    private static final String SQL_DROP_TESTS_TABLE =
            "DROP TABLE IF EXISTS " + TESTS_TABLE_NAME;

    /**
     * Static so that getDBPath can reach it. It is set by the constructor, which SingletonHolder
     * runs at most once.
     */
    private static Context context;

    /**
     * Writable handle opened in the constructor and shared by every method; no method here closes
     * it.
     */
    private SQLiteDatabase db;

    /**
     * Private so that construction goes through SingletonHolder.init. getWritableDatabase runs
     * onCreate when the file does not exist yet, so on a new file the tables already exist before
     * the column checks below.
     */
    private WTOptDatabase(Context cxt) {
        super(cxt, OPTIMIZE_DBNAME, null, DB_VERSION);
        context = cxt;
        db = getWritableDatabase();
        // Each check selects every column of a table only to read its column names from the
        // cursor. An index of -1 means the column is missing, and it is then added with ALTER
        // TABLE.
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM projects", null);
            // Adding a nullable column keeps the existing project rows, with NULL in the new
            // lastUpdated column.
            if (-1 == c.getColumnIndex(PROJECTS_COLUMN_LASTUPDATED)) {
                db.execSQL("ALTER TABLE " + PROJECTS_TABLE_NAME +
                        " ADD COLUMN " + PROJECTS_COLUMN_LASTUPDATED + " DOUBLE");
            }

            // factors keeps its rows when wtIdentifier is added. Those rows hold NULL there, and
            // "= ?" is never true for NULL, so lookups by wtIdentifier skip them.
            c = db.rawQuery("SELECT * FROM factors", null);
            if (-1 == c.getColumnIndex(FACTORS_COLUMN_WTIDENTIFIER)) {
                db.execSQL("ALTER TABLE " + FACTORS_TABLE_NAME +
                        " ADD COLUMN " + FACTORS_COLUMN_WTIDENTIFIER + " TEXT ");
            }

            // Unlike projects and factors, the tests table is emptied before each of its two
            // columns is added, so existing tests are discarded rather than left with a NULL
            // personalizedId or projectId.
            c = db.rawQuery("SELECT * FROM tests", null);
            if (-1 == c.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)) {
                //clear the table before adding the column
                db.execSQL("DELETE FROM " + TESTS_TABLE_NAME + ";");
                db.execSQL("ALTER TABLE " + TESTS_TABLE_NAME + " ADD COLUMN " + TESTS_COLUMN_PERSONALIZED_ID
                        + " TEXT ");
            }

            c = db.rawQuery("SELECT * FROM tests", null);
            if (-1 == c.getColumnIndex(TESTS_COLUMN_PROJECT_ID)) {
                //clean table
                db.execSQL("DELETE FROM " + TESTS_TABLE_NAME + ";");
                db.execSQL("ALTER TABLE " + TESTS_TABLE_NAME + " ADD COLUMN " + TESTS_COLUMN_PROJECT_ID
                        + " INTEGER");
            }

            // Creates the conversions table on databases whose other tables already existed, since
            // onCreate only runs when the file is new.
            db.execSQL(SQL_CREATE_CONVERSIONS_TABLE);
        } catch (Exception e) {
            // Any failure in the checks is printed and ignored, so construction still returns an
            // instance, possibly over a schema that was not patched.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Full path of the database file, resolved through the static context; it works only after the
     * constructor has set that context.
     */
    protected String getDBPath() {
        return context.getDatabasePath(OPTIMIZE_DBNAME).getPath();
    }

    /**
     * Runs once, when SQLiteOpenHelper creates the file. If any CREATE fails, factors, tests and
     * projects are dropped and all four tables are created again. conversions is not dropped, and
     * CREATE IF NOT EXISTS keeps it if it was already made. An exception thrown inside the catch
     * block leaves this method.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            db.execSQL(SQL_CREATE_FACTORS_TABLE);
            db.execSQL(SQL_CREATE_PROJECTS_TABLE);
            db.execSQL(SQL_CREATE_TESTS_TABLE);
            db.execSQL(SQL_CREATE_CONVERSIONS_TABLE);

        } catch (SQLException e) {
            db.execSQL(SQL_DROP_FACTORS_TABLE);
            db.execSQL(SQL_DROP_TESTS_TABLE);
            db.execSQL(SQL_DROP_PROJECTS_TABLE);

            db.execSQL(SQL_CREATE_FACTORS_TABLE);
            db.execSQL(SQL_CREATE_PROJECTS_TABLE);
            db.execSQL(SQL_CREATE_TESTS_TABLE);
            db.execSQL(SQL_CREATE_CONVERSIONS_TABLE);

        }
    }

    /**
     * Returns the stored instance without creating one, so it yields null until
     * getInstance(Context) has run at least once; the order of these calls matters.
     */
    static WTOptDatabase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Entry point that creates the shared instance on the first call. Later calls ignore the
     * context passed in and return the existing instance.
     */
    public static WTOptDatabase getInstance( Context cxt ) {
        return SingletonHolder.init(cxt);
    }

    /**
     * Holds the single instance. init is synchronized, so two threads calling it at the same time
     * cannot build two helpers over the same file.
     */
    private static class SingletonHolder {
        private static WTOptDatabase INSTANCE;
        public static synchronized WTOptDatabase init(Context cxt) {
            // The first caller constructs the helper, which opens the database and runs the column
            // checks, all while holding the lock.
            if(INSTANCE == null){
                INSTANCE = new WTOptDatabase(cxt);
                return INSTANCE;
            }
            return INSTANCE;
        }
    }

    /**
     * Reads the single COUNT row; the loop keeps the last value read. Rows of every cache status
     * are counted, and any failure returns 0, the same as an empty table.
     */
    long projectCount() {
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = db.rawQuery(COUNT_PROJECTS, null);
            while (cursor.moveToNext()) {
                count = cursor.getLong(cursor.getColumnIndex(COL_COUNT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }


    /**
     * Same pattern as projectCount, applied to the tests table across all cache statuses; returns
     * 0 on failure.
     */
    long testCount() {
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = db.rawQuery(COUNT_TESTS, null);
            while (cursor.moveToNext()) {
                count = cursor.getLong(cursor.getColumnIndex(COL_COUNT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Counts factor rows of every cache status; returns 0 when the query fails.
     */
    long factorCount() {
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = db.rawQuery(COUNT_FACTORS, null);
            while (cursor.moveToNext()) {
                count = cursor.getLong(cursor.getColumnIndex(COL_COUNT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * <p>Updates the factor row matching the factor identifier, wtIdentifier and cache status
     * if it exists, otherwise inserts a new row into the factors table.
     * @param byteValue The rawValue for factor
     * @param identifier the test identifier to be stored
     * @return true if successfully update/insert
     */
    boolean saveFactorsToDB(String factorName, byte[] byteValue, long identifier, String fIdentifier ,String wtIdentifier, String cacheStatus) {
        // Upsert keyed on factorIdentifier, wtIdentifier and cacheStatus, so one factor can exist
        // once as "temp" and once as "current". Example: saving "f1" for "btn" as "temp" while a
        // "current" row for "f1"/"btn" exists inserts a new row and leaves the current one
        // untouched. A null fIdentifier or wtIdentifier never satisfies "= ?", so such calls
        // always insert.
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + FACTORS_TABLE_NAME + " " +
                    "WHERE " + FACTORS_COLUMN_FACTORIDENTIFIER + " = ? AND " + FACTORS_COLUMN_WTIDENTIFIER + " = ? AND " + CACHE_STATUS + "= ?"
                    , new String[]{fIdentifier, wtIdentifier, cacheStatus});
            ContentValues values = new ContentValues();

            // The update leaves factorIdentifier and wtIdentifier out of the values because the
            // WHERE clause already fixes them; every row matching all three keys is rewritten.
            if (cursor.getCount() > 0) {
                values.put(FACTORS_COLUMN_FACTORTYPE, factorName);
                values.put(FACTORS_COLUMN_RAWVALUE, byteValue);
                values.put(FACTORS_COLUMN_TESTIDENTIFIER, identifier);
                values.put(CACHE_STATUS, cacheStatus);
                db.update(FACTORS_TABLE_NAME, values,
                        FACTORS_COLUMN_FACTORIDENTIFIER + " = ? AND " +
                                FACTORS_COLUMN_WTIDENTIFIER + " = ? AND " +
                                CACHE_STATUS + " = ?"
                        , new String[]{fIdentifier, wtIdentifier, cacheStatus});
            } else {
                values.put(FACTORS_COLUMN_FACTORTYPE, factorName);
                values.put(FACTORS_COLUMN_RAWVALUE, byteValue);
                values.put(FACTORS_COLUMN_TESTIDENTIFIER, identifier);
                values.put(FACTORS_COLUMN_FACTORIDENTIFIER, fIdentifier);
                values.put(FACTORS_COLUMN_WTIDENTIFIER, wtIdentifier);
                values.put(CACHE_STATUS, cacheStatus);
                // The insert path is the only one that writes the two identifier columns.
                db.insert(FACTORS_TABLE_NAME, null, values);
            }
            // true only means that no exception was raised; the row id from insert and the row
            // count from update are not checked.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached only after a caught exception; the cursor has already been closed by finally.
        return false;
    }

    /**
     * <p>Deletes all data from the factors, tests, projects and conversions tables.
     */
    protected void deleteData() {
        // WHERE 1 is always true, so each statement empties its whole table, conversions included.
        // SQLite keeps its AUTOINCREMENT counters, so new rows get identifiers above the old ones.
        try {
            db.execSQL("DELETE FROM " + FACTORS_TABLE_NAME + " WHERE 1");
            db.execSQL("DELETE FROM " + TESTS_TABLE_NAME + " WHERE 1");
            db.execSQL("DELETE FROM " + PROJECTS_TABLE_NAME + " WHERE 1");
            db.execSQL("DELETE FROM " + CONVERSIONS_TABLE_NAME + " WHERE 1");

        } catch (SQLException e) {
            // A failure stops at the failing statement, so earlier tables may already be empty
            // while later ones keep their rows.
            WTCoreLog.e("An error occurred while deleting data: " + e);
        }
    }

    /**
     * <p>Deletes the factors, projects and tests that have the given cache status.
     */
    void deleteData(String cacheStatus) {
        // conversions has no cacheStatus column and is left alone. A null cacheStatus matches no
        // rows, since "= ?" is never true against NULL.
        try {
            String where = CACHE_STATUS + " = ?";
            String[] args = new String[]{cacheStatus};
            db.delete(FACTORS_TABLE_NAME, where, args);
            db.delete(PROJECTS_TABLE_NAME, where, args);
            db.delete(TESTS_TABLE_NAME, where, args);

        } catch (SQLException e) {
            WTCoreLog.e("An error occurred while deleting data: " + e.getMessage());
        }
    }

    /**
     * Promotes freshly written data. Old "current" rows in projects, tests and factors are deleted
     * first, then every "temp" row in those tables is relabelled "current". Reversing the order
     * would delete the rows just promoted. The updates have no try block, so an SQLException from
     * them reaches the caller, unlike most methods here.
     */
    void updateCacheStatuses() {
        deleteData("current");
        ContentValues data = new ContentValues();
        data.put(CACHE_STATUS, "current");
        String where = CACHE_STATUS + " = ?";
        String[] args = new String[]{"temp"};

        db.update(PROJECTS_TABLE_NAME, data, where, args);
        db.update(TESTS_TABLE_NAME, data, where, args);
        db.update(FACTORS_TABLE_NAME, data, where, args);

    }

    /**
     * Deletes tests whose expiration is earlier than the current time in milliseconds, whatever
     * their cache status. Rows with NULL expiration stay, because the comparison is not true for
     * NULL. The factors of deleted tests are not removed here.
     */
    protected void cleanExpiredTests() {
        try {
            db.execSQL("DELETE FROM " + TESTS_TABLE_NAME + " WHERE expiration<" + System.currentTimeMillis());

        } catch (SQLException e) {
            WTCoreLog.e("An error occurred while cleaning the expired tests: " + e.getMessage());
        }

    }

    /**
     * Shortcut that reads only "current" factors.
     */
    protected ArrayList<WTOptFactor> getFactorsForWtIdentifier(String wtIdentifier) {
        return getFactorsForWtIdentifier(wtIdentifier, "current");
    }

    /**
     * Returns the factors whose wtIdentifier and cacheStatus both match, built row by row through
     * getFactorByCursor. A row with an unrecognised factorType adds null to the list.
     */
    ArrayList<WTOptFactor> getFactorsForWtIdentifier(String wtIdentifier, String cacheStatus) {
        Cursor cursor = null;
        String selection = FACTORS_COLUMN_WTIDENTIFIER + " = ? AND cacheStatus = ? ";
        String[] args = new String[]{wtIdentifier, cacheStatus};
        ArrayList<WTOptFactor> factors = new ArrayList<WTOptFactor>();
        try {
            cursor = db.query(FACTORS_TABLE_NAME, null, selection, args, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                WTOptFactor factor = getFactorByCursor(cursor, i);
                factors.add(factor);
            }
        } catch (Exception e) {
            // Any failure, including a stored value that getFactorByCursor cannot parse, drops and
            // recreates factors, tests and projects, which empties all three; conversions stay.
            // The returned list holds whatever factors were read before the failure.
            db.execSQL(SQL_DROP_FACTORS_TABLE);
            db.execSQL(SQL_DROP_TESTS_TABLE);
            db.execSQL(SQL_DROP_PROJECTS_TABLE);

            db.execSQL(SQL_CREATE_FACTORS_TABLE);
            db.execSQL(SQL_CREATE_PROJECTS_TABLE);
            db.execSQL(SQL_CREATE_TESTS_TABLE);
            WTCoreLog.e("Failed to get factors for wtIdentifier: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return factors;
    }

    /**
     * Shortcut that returns every "current" factor.
     */
    protected ArrayList<WTOptFactor> getAllFactors() {
        return getAllFactors("current");
    }

    /**
     * Unlike getFactorsForWtIdentifier, a failure here is only printed: the tables are kept and
     * the partial list is returned.
     */
    ArrayList<WTOptFactor> getAllFactors(String cacheStatus) {
        ArrayList<WTOptFactor> factors = new ArrayList<WTOptFactor>();
        String selection = CACHE_STATUS + " = ? ";
        String[] args = new String[]{cacheStatus};
        Cursor cursor = null;
        try {
            cursor = db.query(FACTORS_TABLE_NAME, null, selection, args, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                WTOptFactor factor = getFactorByCursor(cursor, i);
                factors.add(factor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return factors;
    }

    /**
     * Moves the cursor to row i and rebuilds one factor, choosing its class by comparing
     * factorType with each factor class's simple name. Returns null if the move fails or no name
     * matches. Errors from JSONObject or Integer.valueOf are thrown to the caller, which decides
     * what a bad row costs.
     */
    private WTOptFactor getFactorByCursor(Cursor cursor, int i) throws Exception {
        WTOptFactor factor = null;
        if (cursor.moveToPosition(i)) {
            Long testIdentifier = cursor.getLong(cursor.getColumnIndex(FACTORS_COLUMN_TESTIDENTIFIER));
            String fIdentifier = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_FACTORIDENTIFIER));
            String wtIdentifier = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_WTIDENTIFIER));
            String factorName = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_FACTORTYPE));
            String cacheStatus = cursor.getString(cursor.getColumnIndex(CACHE_STATUS));
            byte[] factorData = cursor.getBlob(cursor.getColumnIndex(FACTORS_COLUMN_RAWVALUE));
            // The blob is decoded with the platform default charset. saveFactorsToDB stores
            // whatever bytes it is given, so writers need to encode the text the same way.
            String data = new String(factorData);
            // Multivariate factors store JSON text, image factors store plain text, and switching
            // factors store a decimal integer.
            if (WTOptMultivariateFactor.class.getSimpleName().equals(factorName)) {
                JSONObject jsonObject = new JSONObject(data);
                factor = new WTOptMultivariateFactor(jsonObject, fIdentifier, testIdentifier, wtIdentifier, cacheStatus);
            }
            if (WTOptImageFactor.class.getSimpleName().equals(factorName)) {
                factor = new WTOptImageFactor(data, fIdentifier, testIdentifier, wtIdentifier, cacheStatus);
            }
            if (WTOptSwitchingFactor.class.getSimpleName().equals(factorName)) {
                // A stored "3" becomes Integer 3, while text such as "3.5" or "" throws
                // NumberFormatException. Switching factors are built without the cacheStatus read
                // from the row.
                Integer sfObject = Integer.valueOf(data);
                factor = new WTOptSwitchingFactor(sfObject, fIdentifier, testIdentifier, wtIdentifier);

            }
        }
        return factor;
    }


    /**
     * Shortcut that looks only among "current" tests.
     */
    protected WTOptTest getTestForIdentifier(long identifier) {
        return getTestForIdentifier(identifier, "current");
    }

    /**
     * Looks up one test by primary key within a cache status; returns null when no row matches or
     * the query fails.
     */
    WTOptTest getTestForIdentifier(long identifier, String cacheStatus) {
        WTOptTest optTest = null;
        Cursor cursor = null;
        String selection = IDENTIFIER + " = ? AND " + CACHE_STATUS + " = ?";
        String[] args = new String[]{String.valueOf(identifier), cacheStatus};
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, selection, args, null, null, null);
            // The row-to-WTOptTest mapping is repeated in every test lookup in this class, so a
            // column added to the tests table has to be read in each copy.
            if (cursor.moveToNext()) {
                optTest = new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTest;
    }

    /**
     * Shortcut that looks only among "current" tests.
     */
    protected WTOptTest getTestForAlias(String alias) {
        return getTestForAlias(alias, "current");
    }


    /**
     * Returns the first test with this alias and cache status whose expiration lies above a fixed
     * lower bound rather than the current time, so tests whose expiration is positive but already
     * past still match.
     */
    WTOptTest getTestForAlias(String alias, String cacheStatus) {
        WTOptTest optTest = null;
        Cursor cursor = null;
        DateFormat df = new SimpleDateFormat("yyyy");
        double minimumDate;

        try {
            // The bound is the start of 1970 in the default time zone, converted to whole days. In
            // a UTC+1 zone it parses to -3,600,000 ms; integer division by 86,400,000 truncates to
            // 0, giving 0.0, so the filter keeps rows whose expiration is above zero.
            Date d = df.parse("1970");
            long time = d.getTime();
            minimumDate = Double.parseDouble("" + time / 86400000);//86400000= 24*60*60*1000
            String selection = TESTS_COLUMN_TESTALIAS + " = ? AND "
                    + TESTS_COLUMN_EXPIRATION + " > ? AND "
                    + CACHE_STATUS + " = ?";

            // The bound is bound as text, such as "0.0"; the DOUBLE column's numeric affinity
            // makes SQLite compare it as a number.
            String[] args = new String[]{alias, String.valueOf(minimumDate), cacheStatus};
            cursor = db.query(TESTS_TABLE_NAME, null, selection, args, null, null, null);

            if (cursor.moveToNext()) {
                optTest = new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS)));
            }
        } catch (ParseException | NumberFormatException e) {
            // A parse failure skips the query and returns null.
            WTCoreLog.e("Error when parseDouble", e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTest;
    }


    /**
     * Shortcut that looks only among "current" projects.
     */
    protected WTOptProject getProjectForIdentifier(long identifier) {
        return getProjectForIdentifier(identifier, "current");
    }

    /**
     * Matches one project by primary key and cache status; the row mapping is shared through
     * getOptimizeProject.
     */
    WTOptProject getProjectForIdentifier(long identifier, String cacheStatus) {
        String selection = IDENTIFIER + " = ? AND " + CACHE_STATUS + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(identifier), cacheStatus};
        return getOptimizeProject(PROJECTS_TABLE_NAME, null, selection, selectionArgs);
    }

    /**
     * Shortcut that looks only among "current" projects.
     */
    protected WTOptProject getProjectsForDomainIdentifier(long identifier) {
        return getProjectsForDomainIdentifier(identifier, "current");
    }

    /**
     * Returns at most one project: the first row with this domain identifier and cache status.
     */
    WTOptProject getProjectsForDomainIdentifier(long identifier, String cacheStatus) {
        String selection = PROJECTS_COLUMN_DOMAINIDENTIFIER + " = ? AND " + CACHE_STATUS + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(identifier), cacheStatus};
        return getOptimizeProject(PROJECTS_TABLE_NAME, null, selection, selectionArgs);
    }

    /**
     * Runs the query and maps only the first row to a WTOptProject; other matches are ignored.
     * Returns null when nothing matches or the query fails. Columns are read by their
     * projects-table names, so it suits only that table.
     */
    private WTOptProject getOptimizeProject(String tableName, String[] columns, String whereClause,
                                            String[] whereArgs) {
        WTOptProject optProject = null;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, whereClause, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                optProject = new WTOptProject(cursor.getLong(cursor.getColumnIndex(PROJECTS_COLUMN_DOMAINIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getDouble(cursor.getColumnIndex(PROJECTS_COLUMN_LASTUPDATED)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optProject;
    }

    /**
     * Shortcut that lists only "current" tests.
     */
    protected List getTestList(String projectLocation) {
        return getTestList(projectLocation, "current");
    }

    /**
     * Collects every test stored under this project location and cache status, in the order SQLite
     * returns them; the list is empty when nothing matches or the query fails. The declared type
     * is a raw List, though it holds WTOptTest objects.
     */
    List getTestList(String projectLocation, String cacheStatus) {
        List<WTOptTest> testList = new ArrayList<>();
        Cursor cursor = null;
        String selection = TESTS_COLUMN_PROJECTLOCATION + " = ? AND " + CACHE_STATUS + " = ?";
        String[] args = new String[]{projectLocation, cacheStatus};
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                testList.add(new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return testList;
    }

    /**
     * Largest project primary key, or -1 when the query fails or returns no row. On an empty table
     * MAX still yields one row holding NULL, so that case reaches getLong instead of keeping -1.
     */
    protected long getProjectsMaxIdentifier() {
        Cursor cursor = null;
        long maxIdentifier = -1;
        try {
            // MAX_ID is the alias read back by name below.
            cursor = db.rawQuery("SELECT MAX(" + IDENTIFIER + ")MAX_ID FROM projects", null);
            if (cursor.moveToNext()) {
                maxIdentifier = cursor.getLong(cursor.getColumnIndex("MAX_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return maxIdentifier;
    }

    /**
     * Same as getProjectsMaxIdentifier, applied to the tests table across every cache status.
     */
    protected long getTestsMaxIdentifier() {
        Cursor cursor = null;
        long maxIdentifier = -1;
        try {
            cursor = db.rawQuery("SELECT MAX(" + IDENTIFIER + ")MAX_ID FROM tests", null);
            if (cursor.moveToNext()) {
                maxIdentifier = cursor.getLong(cursor.getColumnIndex("MAX_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return maxIdentifier;
    }

    /**
     * Unlike the other test lookups, this one does not filter by cache status. The cutoff is the
     * current time in milliseconds, the unit in which expiration is saved and cleanExpiredTests
     * compares it.
     */
    protected List<WTOptTest> getTestForProjectIdentifier(long identifier) {
        // The current time is read once, when the arguments are built. Example: for project 4 at
        // 1,000,000 ms, only tests of project 4 with expiration above 1,000,000 are returned.
        String selection = TESTS_COLUMN_PROJECTIDENTIFIER + " = ? AND "
                + TESTS_COLUMN_EXPIRATION + " > ?";
        String[] args = new String[]{String.valueOf(identifier),
                String.valueOf(System.currentTimeMillis()), };

        List<WTOptTest> optTests = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                optTests.add( new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTests;
    }

    /**
     * Each call adds a new project row stamped with the current time in milliseconds, even for a
     * domain identifier already stored. Failures are printed, and the new row id is not returned.
     */
    void insertProject(long domainIdentifier, String cacheStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put(PROJECTS_COLUMN_DOMAINIDENTIFIER, domainIdentifier);
            values.put(PROJECTS_COLUMN_LASTUPDATED, System.currentTimeMillis());
            values.put(CACHE_STATUS, cacheStatus);
            db.insert(PROJECTS_TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut that reads only "current" factors.
     */
    protected List<WTOptFactor> getFactorForTestIdentifier(long testIdentifier) {
        return getFactorForTestIdentifier(testIdentifier, "current");
    }

    /**
     * Builds each factor from its own row. A row whose stored value fails to parse is logged and
     * skipped, so one bad row does not discard the rest.
     */
    List<WTOptFactor> getFactorForTestIdentifier(long testIdentifier, String cacheStatus) {
        List<WTOptFactor> resultList = new ArrayList<>();
        Cursor cursor = null;
        String selection = FACTORS_COLUMN_TESTIDENTIFIER + " = ? AND " + CACHE_STATUS + " = ?";
        String[] args = new String[]{String.valueOf(testIdentifier), cacheStatus};

        try {
            cursor = db.query(FACTORS_TABLE_NAME, null, selection, args, null, null, null);
            WTOptFactor factor = null;
            while (cursor.moveToNext()) {
                String fIdentifier = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_FACTORIDENTIFIER));
                String factorType = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_FACTORTYPE));
                byte[] rawData = cursor.getBlob(cursor.getColumnIndex(FACTORS_COLUMN_RAWVALUE));
                String wtIdentifier = cursor.getString(cursor.getColumnIndex(FACTORS_COLUMN_WTIDENTIFIER));
                String cacheStat = cursor.getString(cursor.getColumnIndex(CACHE_STATUS));
                String data = new String(rawData);
                try {
                    // Each factor receives the testIdentifier argument rather than the stored
                    // column, which the query has already made equal. Switching factors are again
                    // built without the cache status.
                    if (WTOptImageFactor.class.getSimpleName().equals(factorType)) {
                        factor = new WTOptImageFactor(data, fIdentifier, testIdentifier, wtIdentifier, cacheStat);
                    }
                    if (WTOptMultivariateFactor.class.getSimpleName().equals(factorType)) {
                        JSONObject jsonObject = new JSONObject(data);
                        factor = new WTOptMultivariateFactor(jsonObject, fIdentifier, testIdentifier, wtIdentifier, cacheStat);
                    }
                    if (WTOptSwitchingFactor.class.getSimpleName().equals(factorType)) {
                        Integer objectData = Integer.valueOf(data);
                        factor = new WTOptSwitchingFactor(objectData, fIdentifier, testIdentifier, wtIdentifier);
                    }
                } catch (Exception e) {
                    WTCoreLog.e("getFactorForTestIdentifier failed: " + e.getMessage());
                    // continue skips the add, so a failed row leaves no entry in the result.
                    continue;
                }
                resultList.add(factor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultList;

    }

    /**
     * Returns null straight away, without a query, when WTCoreUtils.isEmpty reports the guid
     * empty; otherwise returns the first test with this guid and cache status.
     */
    WTOptTest getTestForGuid(String guid, String cacheStatus) {
        if (WTCoreUtils.isEmpty(guid)) {
            return null;
        }
        WTOptTest optTest = null;
        Cursor cursor = null;
        String selection = TESTS_COLUMN_GUID + "= ? AND " + CACHE_STATUS + " = ?";
        String[] args = new String[]{guid, cacheStatus};
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, selection, args, null, null, null);
            if (cursor.moveToNext()) {
                optTest = new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTest;

    }

    /**
     * Shortcut that looks only among "current" tests.
     */
    protected WTOptTest getTestForGuid(String guid) {
        return getTestForGuid(guid, "current");
    }

    /**
     * Matches the testId column, not the primary key identifier; the first matching row wins, and
     * the result is null on no match or failure.
     */
    WTOptTest getTestForTestId(long testId, String cacheStatus) {
        String where = TESTS_COLUMN_TESTID + "= ? AND " + CACHE_STATUS + " = ?";
        String[] whereArgs = new String[]{String.valueOf(testId), cacheStatus};
        WTOptTest optTest = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, where, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                optTest = new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTest;
    }

    /**
     * Shortcut that looks only among "current" tests.
     */
    protected WTOptTest getTestForTestId(long testId) {
        return getTestForTestId(testId, "current");
    }

    /**
     * Fetches every "current" test whose testId is in the list; there is no cache status
     * parameter. Elements are turned into text with String.valueOf, so any element type is
     * accepted.
     */
    List<WTOptTest> getTestForTestIds(List testIds) {
        // one bound placeholder per test id
        final String joint = TextUtils.join(",", Collections.nCopies(testIds.size(), "?"));
        List<WTOptTest> optTests = new ArrayList<>();
        String where = TESTS_COLUMN_TESTID + " IN ( " + joint + " ) AND " + CACHE_STATUS + " = ?";
        // One slot per id plus a final slot for the cache status. Example: ids [7, 9] give "testId
        // IN ( ?,? ) AND cacheStatus = ?" with the arguments {"7", "9", "current"}.
        String[] whereArgs = new String[testIds.size() + 1];
        for (int i = 0; i < testIds.size(); i++) {
            whereArgs[i] = String.valueOf(testIds.get(i));
        }
        whereArgs[testIds.size()] = "current";

        Cursor cursor = null;
        try {
            cursor = db.query(TESTS_TABLE_NAME, null, where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                optTests.add(new WTOptTest(cursor.getLong(cursor.getColumnIndex(TESTS_COLUMN_PROJECTIDENTIFIER)),
                        cursor.getLong(cursor.getColumnIndex(IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_GUID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTLOCATION)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_EXPERIMENTID)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_TESTID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_TESTALIAS)),
                        cursor.getInt(cursor.getColumnIndex(TESTS_COLUMN_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PROJECTTYPEID)),
                        cursor.getString(cursor.getColumnIndex(TESTS_COLUMN_PERSONALIZED_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TESTS_COLUMN_EXPIRATION)),
                        cursor.getString(cursor.getColumnIndex(CACHE_STATUS))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return optTests;
    }

    /**
     * Always inserts a new test row, with no lookup of an existing guid or testId. To replace a
     * row, updateTests takes its identifier. Failures are printed.
     */
    void insertTests(String guid, long projectIdentifier,
                     long testId, long experimentId, String projectTypeId, long projectId,
                     String alias, double expiration,
                     String projectLocation, String personalizedId, String cacheStatus) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TESTS_COLUMN_PROJECTIDENTIFIER, projectIdentifier);
            contentValues.put(TESTS_COLUMN_GUID, guid);
            contentValues.put(TESTS_COLUMN_PROJECTLOCATION, projectLocation);
            contentValues.put(TESTS_COLUMN_EXPERIMENTID, experimentId);
            contentValues.put(TESTS_COLUMN_TESTID, testId);
            contentValues.put(TESTS_COLUMN_PROJECT_ID, projectId);
            contentValues.put(TESTS_COLUMN_TESTALIAS, alias);
            contentValues.put(TESTS_COLUMN_PROJECTTYPEID, projectTypeId);
            contentValues.put(TESTS_COLUMN_PERSONALIZED_ID, personalizedId);
            contentValues.put(TESTS_COLUMN_EXPIRATION, expiration);
            contentValues.put(CACHE_STATUS, cacheStatus);

            db.insert(TESTS_TABLE_NAME, null, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every column of the test row with this primary key and cache status. The cache
     * status is both matched and written back, so this cannot move a row between "temp" and
     * "current". Nothing changes when no row matches.
     */
    void updateTests(String guid, long projectIdentifier,
                     long testId, long experimentId, String projectTypeId, long projectId,
                     String alias, double expiration,
                     String projectLocation, String personalizedId, long identifier, String cacheStatus) {
        try {
            String selection = IDENTIFIER + " = ? AND " + CACHE_STATUS + " = ?";
            String[] args = new String[]{String.valueOf(identifier), cacheStatus};
            ContentValues contentValues = new ContentValues();
            contentValues.put(TESTS_COLUMN_PROJECTIDENTIFIER, projectIdentifier);
            contentValues.put(TESTS_COLUMN_GUID, guid);
            contentValues.put(TESTS_COLUMN_PROJECTLOCATION, projectLocation);
            contentValues.put(TESTS_COLUMN_EXPERIMENTID, experimentId);
            contentValues.put(TESTS_COLUMN_TESTID, testId);
            contentValues.put(TESTS_COLUMN_PROJECT_ID, projectId);
            contentValues.put(TESTS_COLUMN_TESTALIAS, alias);
            contentValues.put(TESTS_COLUMN_PROJECTTYPEID, projectTypeId);
            contentValues.put(TESTS_COLUMN_PERSONALIZED_ID, personalizedId);
            contentValues.put(TESTS_COLUMN_EXPIRATION, expiration);
            contentValues.put(CACHE_STATUS, cacheStatus);

            db.update(TESTS_TABLE_NAME, contentValues, selection, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * conversionId is UNIQUE, so the loop sees at most one row. Returns null when no conversion
     * has this id or the query fails; conversions have no cache status to filter on.
     */
    WTOptConversion getConversionForID(String conversionId) {
        WTOptConversion conversion = null;
        Cursor c = null;
        try {
            String query = "SELECT * FROM " + CONVERSIONS_TABLE_NAME + " WHERE " +
                    CONVERSION_COLUMN_ID + " = ?";
            c = db.rawQuery(query, new String[]{conversionId});
            while (c.moveToNext()) {
                conversion = new WTOptConversion(c.getString(c.getColumnIndex(CONVERSION_COLUMN_ID)),
                        c.getString(c.getColumnIndex(CONVERSION_COLUMN_POINT)),
                        c.getInt(c.getColumnIndex(CONVERSION_COLUMN_TYPE_ID)),
                        c.getString(c.getColumnIndex(CONVERSION_COLUMN_TEST_ALIAS)),
                        c.getString(c.getColumnIndex(CONVERSION_COLUMN_DOM_ELEMENTS))
                );
            }
        } catch (Exception e) {
            WTCoreLog.e("Failed to get conversion fot ID: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return conversion;
    }

    /**
     * The stored text is treated as a colon-delimited list. "btn" builds "%:btn:%", which matches
     * ":nav:btn:" but not "btn" or ":btn". SQLite's LIKE ignores ASCII case by default, and a % or
     * _ inside wtIdentifier acts as a wildcard.
     */
    List<WTOptConversion> getConversionsForWtIdentifier(String wtIdentifier) {
        final String like = "%:" + wtIdentifier + ":%";
        final String[] selectionArgs = new String[]{like};
        List<WTOptConversion> conversionList = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + CONVERSIONS_TABLE_NAME + " WHERE " +
                    CONVERSION_COLUMN_DOM_ELEMENTS + " Like ?", selectionArgs);
            while (c.moveToNext()) {
                conversionList.add(
                        new WTOptConversion(
                                c.getString(c.getColumnIndex(CONVERSION_COLUMN_ID)),
                                c.getString(c.getColumnIndex(CONVERSION_COLUMN_POINT)),
                                c.getInt(c.getColumnIndex(CONVERSION_COLUMN_TYPE_ID)),
                                c.getString(c.getColumnIndex(CONVERSION_COLUMN_TEST_ALIAS)),
                                c.getString(c.getColumnIndex(CONVERSION_COLUMN_DOM_ELEMENTS))
                        )
                );
            }
        } catch (Exception e) {
            WTCoreLog.e("Faled to get conversion fot wtIdentifier: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return conversionList;
    }

    /**
     * SQLiteDatabase.insert reports a failed insert, such as a duplicate conversionId or a null in
     * a NOT NULL column, by returning -1 rather than throwing, so the catch below sees only other
     * errors.
     */
    void insertConversion(
            String conversionId,
            String conversionPoint,
            int convTypeId,
            String testAlias,
            String wtIdentifier) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CONVERSION_COLUMN_ID, conversionId);
            contentValues.put(CONVERSION_COLUMN_POINT, conversionPoint);
            contentValues.put(CONVERSION_COLUMN_TYPE_ID, convTypeId);
            contentValues.put(CONVERSION_COLUMN_TEST_ALIAS, testAlias);
            contentValues.put(CONVERSION_COLUMN_DOM_ELEMENTS, wtIdentifier);
            db.insert(CONVERSIONS_TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            WTCoreLog.e("Failed to insert conversion: ", e);
        }
    }

    /**
     * Matches on conversionId and rewrites the other four columns; the id itself is never changed.
     * String.valueOf returns a non-null id unchanged.
     */
    void updateConversion(
            String conversionId,
            String conversionPoint,
            int convTypeId,
            String testAlias,
            String wtIdentifier) {
        try {
            String selection = CONVERSION_COLUMN_ID + " = ?";
            String[] args = new String[]{String.valueOf(conversionId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put(CONVERSION_COLUMN_TYPE_ID, convTypeId);
            contentValues.put(CONVERSION_COLUMN_POINT, conversionPoint);
            contentValues.put(CONVERSION_COLUMN_TEST_ALIAS, testAlias);
            contentValues.put(CONVERSION_COLUMN_DOM_ELEMENTS, wtIdentifier);
            db.update(CONVERSIONS_TABLE_NAME, contentValues, selection, args);
        } catch (Exception e) {
            WTCoreLog.e("Failed to update conversion table: ", e);
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DB_VERSION. Schema
     * additions are made by the column checks in the constructor instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
