/*
 * Defines the connection table's column names and schema, and creates or upgrades the SQLite
 * database file. SQLiteOpenHelper calls onCreate the first time the database is opened and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. ConnectionsDbAdapter uses the
 * column constants for every query, so renaming a constant also changes the SQL it produces.
 * onUpgrade runs the same fixed list of add-column statements whatever the old version is.
 */
package app.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Primary key with autoincrement; the adapter passes this id around as a string.
     */
    public final static String COL_ID = "_id";
    public final static String COL_NAME = "name";
    public final static String COL_HOST = "host";
    /**
     * Port and server number are declared as text in the schema, so the adapter converts them to
     * and from int.
     */
    public final static String COL_PORT = "port";
    public final static String COL_SERVERNUM = "servernum";
    public final static String COL_PWD = "password";
    public final static String COL_MODE = "mode";
    public final static String COL_DEFAULT_DESC = "description";
    public final static String COL_DEFAULT_ENCODING = "encoder";
    public final static String COL_COPYRECT = "copy_rect";
    public final static String COL_BPP = "bpp";

    public final static String COL_CURSOR_POSITION_X = "cursor_position_x";
    public final static String COL_CURSOR_POSITION_Y = "cursor_position_y";

    /**
     * The adapter also builds these names as "matrix_" plus an index, so they must keep this exact
     * pattern.
     */
    public final static String COL_MATRIX_0 = "matrix_0";
    public final static String COL_MATRIX_1 = "matrix_1";
    public final static String COL_MATRIX_2 = "matrix_2";
    public final static String COL_MATRIX_3 = "matrix_3";
    public final static String COL_MATRIX_4 = "matrix_4";
    public final static String COL_MATRIX_5 = "matrix_5";
    public final static String COL_MATRIX_6 = "matrix_6";
    public final static String COL_MATRIX_7 = "matrix_7";
    public final static String COL_MATRIX_8 = "matrix_8";

    public final static String COL_RESOLUTION_X = "resolution_width";
    public final static String COL_RESOLUTION_Y = "resolution_height";

    public final static String COL_SSH_HOST = "ssh_host";
    public final static String COL_SSH_PORT = "ssh_port";
    public final static String COL_SSH_USERNAME = "ssh_username";
    public final static String COL_SSH_PASSWORD = "ssh_password";
    public final static String COL_SSH_FINGERPRINT = "ssh_fingerprint";
    public final static String COL_SSH_USAGE = "ssh_usage";

    /**
     * Both are read by getAllConnections, which sorts by last_touched_date, but the adapter never
     * writes either one.
     */
    public final static String COL_ALLOW_JPEG = "allow_jpeg";
    public final static String COL_LAST_TOUCHED = "last_touched_date";

    private final static String TABLE_NAME = "connections";
    public final static String TABLE_CONNECTIONS = TABLE_NAME;    
	public final static String DB_NAME = "rippledb";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
	 * time they are opened.
	 */
	public static final int DATABASE_VERSION = 11;

    /**
     * Each statement adds one column that DATABASE_CREATE also defines, so a new column needs an
     * entry both here and in the create statement. The leading space in some statements makes no
     * difference to SQLite.
     */
    private static final String[] upgradeStatements = { 
        "alter table " + TABLE_NAME + " add column cursor_position_x real;",
        "alter table " + TABLE_NAME + " add column cursor_position_y real;",
        "alter table " + TABLE_NAME + " add column matrix_0 real;",
        "alter table " + TABLE_NAME + " add column matrix_1 real;",
        "alter table " + TABLE_NAME + " add column matrix_2 real;",
        "alter table " + TABLE_NAME + " add column matrix_3 real;",
        "alter table " + TABLE_NAME + " add column matrix_4 real;",
        "alter table " + TABLE_NAME + " add column matrix_5 real;",
        "alter table " + TABLE_NAME + " add column matrix_6 real;",
        "alter table " + TABLE_NAME + " add column matrix_7 real;",
        "alter table " + TABLE_NAME + " add column matrix_8 real;",
        " alter table " + TABLE_NAME + " add column " + COL_RESOLUTION_X + " integer;",
        " alter table " + TABLE_NAME + " add column " + COL_RESOLUTION_Y + " integer;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_HOST + " text;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_PORT + " int default 0;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_USERNAME + " text;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_PASSWORD + " text;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_FINGERPRINT + " text;",
        " alter table " + TABLE_NAME + " add column " + COL_SSH_USAGE + " int default 0;"
    };

	/**
	 * Package-private, so only classes in this package, such as ConnectionsDbAdapter, can create
	 * the helper.
	 */
	DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
	}

    /**
     * Name, host, port, server number and description are not null, so an insert missing any of
     * them fails. An insert that leaves bpp out gets 16.
     */
    private static final String DATABASE_CREATE = 
        "create table " + TABLE_NAME + " (" +
        COL_ID + " integer primary key autoincrement, " +
        COL_NAME + " text not null, " +
        COL_HOST + " text key not null, " +
        COL_PORT + " text not null, " +
        COL_SERVERNUM + " text not null, " +
        COL_PWD + " text, " +
        COL_MODE + " integer, " +
        COL_DEFAULT_DESC + " text not null, " +
        COL_DEFAULT_ENCODING + " integer, " +
        COL_ALLOW_JPEG + " integer, " +
        COL_COPYRECT + " integer, " +
        COL_CURSOR_POSITION_X + " real, " +
        COL_CURSOR_POSITION_Y + " real, " +
        COL_SSH_HOST + " text, " +
        COL_SSH_PORT + " int default 0, " +
        COL_SSH_USERNAME + " text, " +
        COL_SSH_PASSWORD + " text, " +
        COL_SSH_FINGERPRINT + " text, " +
        COL_SSH_USAGE + " int default 0, " +
                " " + COL_MATRIX_0 + " real, " +
                " " + COL_MATRIX_1 + " real, " +
                " " + COL_MATRIX_2 + " real, " +
                " " + COL_MATRIX_3 + " real, " +
                " " + COL_MATRIX_4 + " real, " +
                " " + COL_MATRIX_5 + " real, " +
                " " + COL_MATRIX_6 + " real, " +
                " " + COL_MATRIX_7 + " real, " +
                " " + COL_MATRIX_8 + " real, " +
        COL_RESOLUTION_X + " integer, " +
        COL_RESOLUTION_Y + " integer, " +
        COL_LAST_TOUCHED + " text, " +
        COL_BPP + " integer not null default 16);";

	/**
	 * A creation error is only logged, so the database still opens, without the connections table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(DATABASE_CREATE);
            
        } catch(SQLiteException sqle) {
            Log.e("SQLiteException", "Error during table creation: ", sqle);
        }
	}

	/**
	 * oldVersion and newVersion only appear in the log message; every statement runs on each
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(getClass().getName(),"Upgrade db from " + oldVersion + " to " + newVersion);
        // Columns that already exist make the statement fail; those errors are ignored
        for(String statement : upgradeStatements) {
            try {
                db.execSQL(statement);
            } catch(Exception e) {
            }
        }
	}
	
}
