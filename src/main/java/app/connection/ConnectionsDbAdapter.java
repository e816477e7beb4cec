/*
 * Reads and writes saved connections in the SQLite table that DatabaseHelper defines. open() must
 * run before any other method, because it creates the helper and the writable database that every
 * query uses; close() releases the helper again. Reads map whole rows to ConnectionSettings and
 * DisplayState objects, and toContentValues maps settings back on save. Narrower update methods
 * change single groups of columns such as display state, encoding, image quality, mode, name or
 * the SSH fingerprint. The description column is derived from host, port and mode by
 * buildDescription whenever a connection is saved or its mode changes.
 */
package app.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import ui.EncoderModeLabels;
import vnc.ImageQuality;

public class ConnectionsDbAdapter {

    /**
     * Both are null until open() runs; close() needs dbHelper set.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private final Context context;

    public ConnectionsDbAdapter(Context context) {
        this.context = context;
    }
    
	public void close() {
		dbHelper.close();
	}

    /**
     * Returns null when no row has this id. The row's host, port, server number, display state and
     * SSH fields all pass through the full ConnectionSettings constructor in one step.
     */
    public ConnectionSettings getConnection(String connectionId) {
        SQLiteCursor cursor =
                (SQLiteCursor) database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_ID, DatabaseHelper.COL_HOST,
                                DatabaseHelper.COL_PORT, DatabaseHelper.COL_SERVERNUM, DatabaseHelper.COL_DEFAULT_ENCODING, DatabaseHelper.COL_COPYRECT,
                                DatabaseHelper.COL_CURSOR_POSITION_X, DatabaseHelper.COL_CURSOR_POSITION_Y,
                                DatabaseHelper.COL_MATRIX_0, DatabaseHelper.COL_MATRIX_1, DatabaseHelper.COL_MATRIX_2, DatabaseHelper.COL_MATRIX_3        ,
                                DatabaseHelper.COL_MATRIX_4, DatabaseHelper.COL_MATRIX_5, DatabaseHelper.COL_MATRIX_6, DatabaseHelper.COL_MATRIX_7,
                                DatabaseHelper.COL_MATRIX_8, DatabaseHelper.COL_RESOLUTION_X, DatabaseHelper.COL_RESOLUTION_Y,
                                DatabaseHelper.COL_BPP, DatabaseHelper.COL_DEFAULT_DESC, DatabaseHelper.COL_MODE, DatabaseHelper.COL_NAME,
                                DatabaseHelper.COL_PWD, DatabaseHelper.COL_SSH_USAGE, DatabaseHelper.COL_SSH_USERNAME, DatabaseHelper.COL_SSH_HOST,
                                DatabaseHelper.COL_SSH_PORT, DatabaseHelper.COL_SSH_PASSWORD, DatabaseHelper.COL_SSH_FINGERPRINT},
                        DatabaseHelper.COL_ID + " = ?", new String[] {connectionId}, null, null, null, null);
        
        ConnectionSettings connection = null;

        if (cursor.moveToFirst()) {
            float[] matrix = new float[9];
            // Builds the names matrix_0 to matrix_8, which must match the COL_MATRIX constants in
            // DatabaseHelper.
            for (int i = 0; i< 9; i++)
                matrix[i] = cursor.getFloat(cursor.getColumnIndex("matrix_" + i));
            DisplayState displayState = new DisplayState(cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.COL_CURSOR_POSITION_X))
                                                         , cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.COL_CURSOR_POSITION_Y)), matrix
                                                         , cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_RESOLUTION_X)), cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_RESOLUTION_Y)));
            // Port and server number are text columns parsed with Integer.parseInt. Any nonzero
            // copy_rect counts as true, but ssh_usage is true only when it is exactly 1.
            connection = new ConnectionSettings(connectionId,
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_HOST)),
                                                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PORT))),
                                                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SERVERNUM))),
                                                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_DEFAULT_ENCODING)),
                                                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_COPYRECT)) != 0,
                                                ImageQuality.fromId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_BPP))),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DEFAULT_DESC)),
                                                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_MODE)),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_NAME)),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PWD)),
                                                displayState,
                                                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_SSH_USAGE)) == 1,
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_USERNAME)),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_HOST)),
                                                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_SSH_PORT)),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_PASSWORD)),
                                                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_FINGERPRINT)));
        }
        cursor.close();
        return connection;
    }

    /**
     * Returns null when no row matches or when no fingerprint has been stored yet.
     */
    public String getSshFingerprint(String connectionId) {
        SQLiteCursor cursor =
                (SQLiteCursor) database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_HOST, DatabaseHelper.COL_SSH_FINGERPRINT},
                               DatabaseHelper.COL_ID + " = ?", new String[] {connectionId}, null, null, null, null);
        String fingerprint = null;
        if (cursor.moveToFirst())
            fingerprint = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_FINGERPRINT));
        cursor.close();
        return fingerprint;
    }

    /**
     * Starts from the AUTO_QUALITY id, so an unknown connection id yields AUTO_QUALITY instead of
     * failing.
     */
    public ImageQuality getBppById(String connectionId) {
        int savedBppId = ImageQuality.AUTO_QUALITY.getId();
        SQLiteCursor cursor =
                (SQLiteCursor) database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_BPP},
                        DatabaseHelper.COL_ID + " = ?", new String[] {connectionId}, null, null, null, null);
        if (cursor.moveToFirst())
            savedBppId = cursor.getInt(0);
        cursor.close();
        return ImageQuality.fromId(savedBppId);
    }

    /**
     * getWritableDatabase creates the file or runs DatabaseHelper.onCreate or onUpgrade as needed.
     * Returning this allows new ConnectionsDbAdapter(context).open() in one expression.
     */
    public ConnectionsDbAdapter open() {
		dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Passing a null where clause removes every row in the table.
     */
    public void deleteAll() {
        database.delete(DatabaseHelper.TABLE_CONNECTIONS, null, null);
    }
    
    public void deleteById(String connectionId) {
        database.delete(DatabaseHelper.TABLE_CONNECTIONS, DatabaseHelper.COL_ID + "=?", new String[] {connectionId});
    }

    /**
     * Returns the id under which the connection is stored, which is a new one when the settings
     * had no id.
     */
    public String saveConnection(ConnectionSettings connectionSettings) {
        return upsertConnection(connectionSettings.getId(), connectionSettings);
    }

    /**
     * Writes only the cursor, matrix and resolution columns. The matrix must hold at least nine
     * values or the loop fails at the missing index. An unknown id updates no row.
     */
    public void updateDisplayState(String connectionId, DisplayState state) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_CURSOR_POSITION_X, state.getCursorX());
        values.put(DatabaseHelper.COL_CURSOR_POSITION_Y, state.getCursorY());
        for (int i = 0; i < 9; i++)
            values.put("matrix_" + i, state.getMatrix()[i]);
        values.put(DatabaseHelper.COL_RESOLUTION_X, state.getResolutionWidth());
        values.put(DatabaseHelper.COL_RESOLUTION_Y, state.getResolutionHeight());
        database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
    }

    public void updateSshFingerprint(String connectionId, String fingerprint) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_SSH_FINGERPRINT, fingerprint);
        database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
    }

    /**
     * An id that is non-null and present in the table updates that row; otherwise a new row is
     * inserted and its generated id returned as a string. On update, columns that toContentValues
     * leaves out, such as display state, copy_rect and the fingerprint, keep their stored values.
     * SQLiteDatabase.insert returns -1 when it fails, which comes back here as "-1". If an
     * exception is thrown it is logged and the id passed in is returned unchanged.
     */
    public String upsertConnection(String connectionId, ConnectionSettings connectionSettings) {
        boolean exists = connectionId != null && hasConnection(connectionId);
        ContentValues values = toContentValues(connectionSettings);
        try {
            if (exists) {
                database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
            } else {
                connectionId = String.valueOf(database.insert(DatabaseHelper.TABLE_CONNECTIONS, null, values));
            }
        } catch (Exception e) {
            Log.e("RemoteRipple. ConnectionsDBAdapter", "Could update connection with host/port! Check updateConnection(...) method!");
        }
        return connectionId;
    }
    
    /**
     * Any exception during the update is swallowed, so the caller cannot tell whether the name
     * changed.
     */
    public void updateName(String connectionId, String name) {
        try{
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.COL_NAME, name);
            database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
        }catch (Exception e){
        }
    }

    /**
     * Takes the image quality as a raw int id, while updateBpp takes an ImageQuality and stores
     * its getId().
     */
    public void updateEncoding(String connectionId, int encoder, boolean copyRect, int bpp) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_DEFAULT_ENCODING, encoder);
        values.put(DatabaseHelper.COL_COPYRECT, copyRect ? 1 : 0);
        values.put(DatabaseHelper.COL_BPP, bpp);
        database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
    }


    public void updateBpp(String connectionId, ImageQuality bpp) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_BPP, bpp.getId());
        database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
    }

    /**
     * The description shows the mode, so it is rebuilt here from the row's stored host and port.
     * Both lookups expect a row with this id to exist.
     */
    public void updateMode(String connectionId, int mode) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_MODE, mode);
        String host = getHostById(connectionId);
        int port = getPortById(connectionId);
        values.put(DatabaseHelper.COL_DEFAULT_DESC, buildDescription(host, port, mode));
        database.update(DatabaseHelper.TABLE_CONNECTIONS, values, DatabaseHelper.COL_ID + " = ?", new String[] {connectionId});
    }
    
    /**
     * Rows come back newest first by last_touched_date. The list holds ConnectionSettings objects
     * and is empty when the table has no rows.
     */
    public ArrayList getAllConnections() {
        ArrayList connections = new ArrayList();
        Cursor cursor =
                database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[]{DatabaseHelper.COL_ID, DatabaseHelper.COL_HOST,
                                DatabaseHelper.COL_PORT, DatabaseHelper.COL_SERVERNUM, DatabaseHelper.COL_PWD, DatabaseHelper.COL_MODE,
                                DatabaseHelper.COL_NAME, DatabaseHelper.COL_DEFAULT_DESC, DatabaseHelper.COL_BPP, DatabaseHelper.COL_DEFAULT_ENCODING,
                                DatabaseHelper.COL_ALLOW_JPEG, DatabaseHelper.COL_COPYRECT, DatabaseHelper.COL_CURSOR_POSITION_X, DatabaseHelper.COL_CURSOR_POSITION_Y,
                                DatabaseHelper.COL_MATRIX_0, DatabaseHelper.COL_MATRIX_1, DatabaseHelper.COL_MATRIX_2, DatabaseHelper.COL_MATRIX_3        ,
                                DatabaseHelper.COL_MATRIX_4, DatabaseHelper.COL_MATRIX_5, DatabaseHelper.COL_MATRIX_6, DatabaseHelper.COL_MATRIX_7,
                                DatabaseHelper.COL_MATRIX_8, DatabaseHelper.COL_RESOLUTION_X, DatabaseHelper.COL_RESOLUTION_Y,
                                DatabaseHelper.COL_SSH_USAGE, DatabaseHelper.COL_SSH_USERNAME, DatabaseHelper.COL_SSH_HOST, DatabaseHelper.COL_SSH_PORT,
                                DatabaseHelper.COL_SSH_PASSWORD, DatabaseHelper.COL_SSH_FINGERPRINT}, null, null, null, null, DatabaseHelper.COL_LAST_TOUCHED + " DESC", null);

        // moveToFirst reads the first row and moveToNext the rest, so each row is added exactly
        // once.
        if (cursor.moveToFirst()) {
            addConnectionFromCursor(cursor, connections);

            while (cursor.moveToNext()) {
                addConnectionFromCursor(cursor, connections);
            }
        }

        cursor.close();

        return connections;
    }

    /**
     * Performs the same column-to-object mapping as getConnection, except that the id is read from
     * the _id column of the current row.
     */
    private void addConnectionFromCursor(Cursor cursor, ArrayList connections) {
        float[] matrix = new float[9];
        for (int i = 0; i< 9; i++)
            matrix[i] = cursor.getFloat(cursor.getColumnIndex("matrix_" + i));
        DisplayState displayState = new DisplayState(cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.COL_CURSOR_POSITION_X))
                                                     , cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.COL_CURSOR_POSITION_Y)), matrix
                                                     , cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_RESOLUTION_X)), cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_RESOLUTION_Y)));
        ConnectionSettings conn = new ConnectionSettings(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_ID)),
                                                         cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_HOST)),
                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PORT))),
                Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SERVERNUM))),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_DEFAULT_ENCODING)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_COPYRECT)) != 0,
                ImageQuality.fromId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_BPP))),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DEFAULT_DESC)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_MODE)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_NAME)),
                                                         cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PWD)),
                                                         displayState,
                                                         cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_SSH_USAGE)) == 1,
                                                         cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_USERNAME)),
                                                         cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_HOST)),
                                                         cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COL_SSH_PORT)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_PASSWORD)),
                                                         cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SSH_FINGERPRINT)));
        connections.add(conn);
    }

    /**
     * Only checks whether a row exists; the host column is requested just to have a column to
     * select.
     */
    private boolean hasConnection(String connectionId) {
        Cursor cursor = database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_HOST},
        		DatabaseHelper.COL_ID + " = ?", new String[] {connectionId}, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Builds the values that upsertConnection stores. The bpp must be non-null, and the
     * description is always recomputed.
     */
    private ContentValues toContentValues(ConnectionSettings connection) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_NAME, connection.getName());
        values.put(DatabaseHelper.COL_HOST, connection.getHost());
        // Port and server number go into text columns, so they are stored as decimal strings.
        values.put(DatabaseHelper.COL_PORT, "" + connection.getPort());
        values.put(DatabaseHelper.COL_SERVERNUM, "" + connection.getServerNum());
        values.put(DatabaseHelper.COL_PWD, connection.getPassword());
        values.put(DatabaseHelper.COL_DEFAULT_ENCODING, connection.getEncoder());
        values.put(DatabaseHelper.COL_BPP, connection.getBpp().getId());
        values.put(DatabaseHelper.COL_MODE, connection.getMode());
        values.put(DatabaseHelper.COL_SSH_USAGE, connection.isSshUsage() ? 1 : 0);
        values.put(DatabaseHelper.COL_DEFAULT_DESC, buildDescription(connection.getHost(), connection.getPort(), connection.getMode()));
        // When SSH is switched off, the SSH columns are left out, so an update keeps the old SSH
        // values in the row.
        if (connection.isSshUsage()) {
            values.put(DatabaseHelper.COL_SSH_HOST, connection.getSshHost());
            values.put(DatabaseHelper.COL_SSH_PORT, connection.getSshPort());
            values.put(DatabaseHelper.COL_SSH_USERNAME, connection.getSshUsername());
            values.put(DatabaseHelper.COL_SSH_PASSWORD, connection.getSshPassword());
        }
        return values;
    }
    
    // Port and mode are only listed when they differ from the defaults (5900, mode 0)
    private String buildDescription(String host, int port, int mode) {
        // Example: host "host" with port 5901 and mode 0 gives "host (port 5901)". Port 5900 with
        // a nonzero mode gives "host (" plus the mode's label plus ")". Port 5901 with a nonzero
        // mode gives "host (port 5901, " plus the label plus ")".
        StringBuilder desc = new StringBuilder().append(host);
        if (port != 5900 || mode != 0) {
            desc.append(" (");
            if (port != 5900) {
                desc.append("port ").append(port);
            }
            if (mode != 0) {
                if (port != 5900) {
                    desc.append(", ");
                }
                desc.append(EncoderModeLabels.getLabel(mode));
            }
            desc.append(")");
        }
        return desc.toString();
    }

    /**
     * Expects a row with this id; the result of moveToFirst is not checked before reading.
     */
    private String getHostById(String connectionId) {
        String host;
        Cursor cursor =
                database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_HOST},
                        DatabaseHelper.COL_ID + " = ?",
                        new String[] {connectionId}, null, null, null, null);
        cursor.moveToFirst();
        host = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_HOST));
        cursor.close();
        return host;
    }
    
    private int getPortById(String connectionId) {
        int port;
        Cursor cursor =
                database.query(DatabaseHelper.TABLE_CONNECTIONS, new String[] {DatabaseHelper.COL_PORT},
                        DatabaseHelper.COL_ID + " = ?",
                        new String[] {connectionId}, null, null, null, null);
        cursor.moveToFirst();
        // The port is stored as text, so it is parsed back to an int here.
        port = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PORT)));
        cursor.close();
        return port;
    }
}
