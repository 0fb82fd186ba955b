/*
 * Wraps one shared SQLite database file behind a lazily created singleton. init copies a bundled
 * raw resource into the app's database directory when no file exists yet. open and close share a
 * single handle through a reference count, so nested users release it only when the last one
 * closes. The query, write and transaction methods pass straight to that handle, so open must come
 * before them. migrate makes a schema_migrations table, lists raw resources named pochi_db_ plus
 * fourteen digits in name order, and runs each unrecorded script statement by statement, recording
 * its digits when it succeeds.
 */
package com.zalsavel.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalsavel.util.Log;
import com.zalsavel.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Database {

    private static final String TAG  = "com.zalsavel.db.Database";
    /**
     * File name under the context's database directory; init and deleteDatabase both use it, and
     * setDefaultDbNameForTest changes it for later calls.
     */
    private static String defaultDbName = "app.sqlite3";
    /**
     * When true, the SQL methods write their statements and arguments to the verbose log.
     */
    private static boolean LOG_SQL = false;
    private static Database mInstance  = null;

    private Context context;
    private String dbPath = null;
    private SQLiteDatabase db = null;
    /**
     * Number of open calls not yet matched by close; the handle stays open while this is above
     * zero.
     */
    private int refCount = 0;
    /**
     * Maps each attached file path to its alias so attach issues ATTACH only once per path; it is
     * cleared whenever the handle closes, because attachments end with the connection.
     */
    private Map<String, String> attachedDb = new HashMap<String, String>();

    /**
     * Creates the instance on first call; init, deleteDatabase and the other static helpers all
     * reach the object through here.
     */
    public static Database getInstance() {
        if (mInstance == null) {
            mInstance = new Database();
        }
        return mInstance;
    }

    public static void setSqlLog(boolean state) {
        LOG_SQL = state;
    }

    private Database() {
        super();
    }

	/**
	 * Must run before open, since it sets the context and dbPath that open relies on. If no file
	 * exists at the path, it creates missing parent directories and extracts the raw resource
	 * there; an extraction failure is only logged, so the file may still be missing when open
	 * runs.
	 */
	public static void init(Context context, int initialDbResId) {
	    Log.v(TAG, "init");
	    Database me = Database.getInstance();
	    me.context = context;
	    me.dbPath = me.context.getDatabasePath(defaultDbName).getPath();
        File path = new File(me.dbPath);
        if (!path.exists()) {
            if (!path.getParentFile().exists()) {
                path.getParentFile().mkdirs();
            }
            try {
		    	ResourceUtils.extract(context, initialDbResId, path.getPath());
            } catch (IOException e) {
                Log.w(TAG, "init error. but ignore.", e);
            }
        }
	}

    /**
     * Opens the file read-write only when no handle exists and increments refCount on every call,
     * so each open must be paired with one close.
     */
    public void open() {
        synchronized (this) {
	        if (LOG_SQL) {
		        Log.v(TAG, "open " + refCount);
	        }
            if (db == null) {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            refCount++;
        }
    }

    public void close() {
        synchronized (this) {
	        // Calls at a count of zero are logged and ignored, so the count never goes negative.
	        // Example: open, open, close leaves refCount at 1 and the handle open; a second close
	        // drops it to 0 and closes the file.
	        if (refCount <= 0) {
		        if (LOG_SQL) {
			        Log.v(TAG, "already closed " + refCount);
		        }
	        } else {
		        if (db != null) {		        	
		        	if (--refCount == 0) {
		        		try {
        	        		db.close();
        	        		attachedDb.clear();
		        		} catch (Exception e) {
		        			Log.w(TAG, "close error. but ignore.", e);
		        		}
        	    		// Cleared even if close threw, so the next open reopens the file instead
        	    		// of reusing a broken handle.
        	    		db = null;
        	    	}
    	    	}
		        if (LOG_SQL) {
			        Log.v(TAG, "closed " + refCount);
		        }
	        }
        }
    }

    /**
     * DBを閉じる
     * 呼び出し側でopen-closeが甘くてまだreferenceがあるのにDBを消しにいき、
     * あとで当該DBをオープンしなおす場合など
     * 必ずDBをきれいに閉じるために利用
     */
    private void forceClose() {
        synchronized (this) {
	        // Drops the handle and resets refCount to zero however many opens are still
	        // outstanding.
	        if (db != null && refCount > 0) {
        		try {
    	        		db.close();
    	        		attachedDb.clear();
        		} catch (Exception e) {
        			Log.w(TAG, "close error. but ignore.", e);
        		}
        		db = null;
        		refCount = 0;
    	        }
            if (LOG_SQL) {
		        Log.v(TAG, "closed " + refCount);
            }
        }
    }

    /**
     * Closes the handle first so no open connection still points at the file being deleted.
     */
    public void reset() {
        forceClose();
        new File(dbPath).delete();
    }

    public static void setDefaultDbNameForTest(final String dbName) {
    	defaultDbName = dbName;
    }

    /**
     * Force-closes the shared handle, then deletes the file by the default name through the given
     * context.
     */
    public static void deleteDatabase(Context dbContext) {
    	Database dataBase = Database.getInstance();
    	dataBase.forceClose();
    	dbContext.deleteDatabase(defaultDbName);
    }

    public void exec(final String sql) {
        if (LOG_SQL) {
	        Log.v(TAG, "exec:" + sql);
        }
        db.execSQL(sql);
    }

    public void exec(final String sql, final String ... args) {
        if (LOG_SQL) {
	        Log.v(TAG, "exec:" + sql);
	        if (args != null) {
		        Log.v(TAG, "args:[" + TextUtils.join(",", args) + "]");
	        }
        }
	    // A null args array runs the statement without bindings; otherwise each string is bound to
	    // one ? placeholder, in order.
	    if (args != null) {
        	db.execSQL(sql, (Object[])args);
	    } else {
        	db.execSQL(sql);
	    }
    }

    public Cursor select(final String sql) {
    	// The cast to String[] selects the varargs overload with a null array, meaning no
    	// bindings, rather than an array holding one null.
    	return select(sql, (String[])null);
    }

    public Cursor select(final String sql, final String ... args) {
        if (LOG_SQL) {
	        Log.v(TAG, "select:" + sql);
	        if (args != null) {
		        Log.v(TAG, "args:[" + TextUtils.join(",", args) + "]");
	        }
        }
        return db.rawQuery(sql, args);
    }

    public Cursor query(final String table, final String where, final String[] whereArgs, final String orderBy, final String limit) {
        if (LOG_SQL) {
	        if (table != null) {
		        Log.v(TAG, "table:" + table);
	        }
	        if (where != null) {
		        Log.v(TAG, "sql:" + where);
	        }
	        if (whereArgs != null) {
		        Log.v(TAG, "args:[" + TextUtils.join(",", whereArgs) + "]");
	        }
	        if (orderBy != null) {
		        Log.v(TAG, "orderBy:" + orderBy);
	        }
	        if (limit != null) {
		        Log.v(TAG, "limit:" + limit);
	        }
        }
        String whereClause = where;
        // SQLiteDatabase.query treats an empty selection as no WHERE clause, so a null where
        // matches every row.
        if (where == null) {
        	whereClause = "";
        }
        // Null columns return every column, with no grouping or having.
        return db.query(table, null, whereClause, whereArgs, null, null, orderBy, limit);
    }

    public void insert(final String tableName, final ContentValues cv) {
        if (LOG_SQL) {
        	Log.v(TAG, "insert:" + tableName + "," + cv.toString());
        }
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, so the failure is
        // turned into an SQLException here.
        if (db.insert(tableName, null, cv) == -1) {
            throw new SQLException("error insert.");
        }
    }

    public void update(final String tableName, final ContentValues cv, final String whereClause) {
        if (LOG_SQL) {
	        Log.v(TAG, "update:" + tableName + "," + cv.toString());
        }
        // The where clause is used as written, with no bound arguments; the affected row count is
        // only logged.
        int numEffected = db.update(tableName, cv, whereClause, null);
        if (LOG_SQL) {
        	Log.v(TAG, "update effected row=" + numEffected);
        }
    }

    public void replace(final String tableName, final ContentValues cv) {
        if (LOG_SQL) {
	        Log.v(TAG, "replace:" + tableName + "," + cv.toString());
        }
        if (db.replace(tableName, null, cv) == -1) {
            throw new SQLException("error replace.");
        }
    }

    public void delete(final String tableName, final String whereClause, final String[] whereArgs) {
        if (LOG_SQL) {
        	Log.v(TAG, "delete:" + tableName + "," + whereClause + "," + Arrays.toString(whereArgs));
        }
        int numEffected = db.delete(tableName, whereClause, whereArgs);
        if (LOG_SQL) {
        	Log.v(TAG, "delete effected row=" + numEffected);
        }
    }

    /**
     * The transaction methods leave refCount unchanged, so the caller must keep the handle open
     * from begin through commit or rollback.
     */
    public void beginTransaction() {
        if (LOG_SQL) {
	        Log.v(TAG, "beginTransaction " + refCount);
        }
        db.beginTransaction();
    }
    public void commit() {
        if (LOG_SQL) {
	        Log.v(TAG, "commit " + refCount);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    public void rollback() {
        if (LOG_SQL) {
	        Log.v(TAG, "rollback " + refCount);
        }
        // Ending without setTransactionSuccessful makes SQLite discard every change made since
        // beginTransaction.
        db.endTransaction();
    }

    public void attach(String filePath, String dbAlias) {
        if (LOG_SQL) {
	        Log.v(TAG, "attach:" + filePath + "," + dbAlias);
        }
        // Only the path is checked, so a second alias for a path that is already attached is
        // ignored.
        if (!attachedDb.containsKey(filePath)) {
            // the file path is bound as a parameter so quotes in it cannot alter the statement
            exec("ATTACH DATABASE ? AS " + dbAlias, filePath);
            attachedDb.put(filePath, dbAlias);
        }
    }
    
    /**
     * Reads last_insert_rowid on this connection, so it reflects the latest insert through this
     * handle. It returns 0 if the query yields no row, and the value is narrowed to int.
     */
    public int getLastInsertedId() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT last_insert_rowid()", null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    public String getDBPath() {
    	return dbPath;
    }
    /**
     * Takes effect at the next open that finds no handle; a handle that is already open keeps its
     * file.
     */
    public void setDBPath(String dbPath) {
    	this.dbPath = dbPath;
    }
    public int getRefCountForTest() {
    	return refCount;
    }

    /**
     * Returns false if the tracking table cannot be set up or a script fails. A failing script
     * stops the loop, so later scripts never run ahead of it. Other exceptions are rethrown
     * unchecked. The outer open keeps the handle alive across the helpers' own open/close pairs.
     */
    public boolean migrate() {
        Log.v(TAG, "migrate ... start");
        boolean result = false;
        if (setupSchemaMigrations()) {
            boolean hasError = false;
            try {
                open();
                ArrayList<Integer> migFiles = findMigrationFiles();
                for (int i = 0; i < migFiles.size(); i++) {
                    Log.v(TAG, "migrate resource:" + migFiles.get(i));
                    Integer resId = migFiles.get(i);
                    if (shouldMigrateForFile(resId)) {
                        Log.v(TAG, "should migrate");
                        if (!migrateWithFile(resId)) {
                            hasError = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "migrate Error", e);
                throw new RuntimeException(e);
            } finally {
                close();
            }
            if (!hasError) {
                Log.v(TAG, "migration ... succeeded");
                result = true;
            } else {
                Log.v(TAG, "migration ... failed");
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Keeps raw names made of pochi_db_ followed by exactly fourteen digits; fields that cannot be
     * read or resolved are skipped silently.
     */
    private ArrayList<Integer> findMigrationFiles() {
        
        ArrayList<Integer> files = new ArrayList<Integer>();
    
        Resources res = context.getResources();
        Field[] fields = getRawFileds();
        for (int i = 0; i < fields.length; i++) {
            try {
                int resId = fields[i].getInt(null);
                String name = res.getResourceEntryName(resId);
                if (name.startsWith("pochi_db_")) {
                    String dateStr = name.replaceFirst("pochi_db_", "");
                    // Example: pochi_db_12345678901234 is kept, while pochi_db_v2 is dropped.
                    // Because the digits are fixed-width, name order from getRawFileds is also
                    // ascending numeric order.
                    if (dateStr.length() == 14 && dateStr.matches("[0-9]{14}")) {
                        Log.v(TAG, "migration file : " + name);
                        files.add(resId);
                    }
                }
            } catch (Exception e) {
                // do noting
            }
        }
        return files;
    
    }

    /**
     * Loads the app's generated raw resource class by reflection from the package name and sorts
     * its fields by resource entry name; a missing class becomes a RuntimeException.
     */
    private Field[] getRawFileds() {
        final String packageName = context.getPackageName();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(packageName + ".R$raw");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        final Resources res = context.getResources();
        Field[] fields = clazz.getFields();
        Arrays.sort(fields, new Comparator<Field>() {

            @Override
            public int compare(Field f1, Field f2) {
                try {
                    String name1 = res.getResourceEntryName(f1.getInt(null));
                    String name2 = res.getResourceEntryName(f2.getInt(null));
                    return name1.compareTo(name2);
                    
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

        });
        return fields;
    
    }

    /**
     * Returns true whether the table was created or already existed, and false only if a step
     * throws.
     */
    private boolean setupSchemaMigrations() {
        boolean result = false;
        try {
    
            open();
    
            boolean hasSchemaMigrations = false; 
            Cursor cur = select("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='schema_migrations'");
            if (cur.moveToFirst()) {
                if (new Row(cur).getInt(0) > 0 ) {
                    hasSchemaMigrations = true;
                } else {
                    hasSchemaMigrations = false;
                }
            }
            cur.close();
            
            if (!hasSchemaMigrations) {
                exec("CREATE TABLE 'schema_migrations' ('version' varchar(255) NOT NULL)");
                // The unique index makes a second insert of the same version fail, so a script
                // cannot be recorded twice.
                exec("CREATE UNIQUE INDEX 'unique_schema_migrations' ON 'schema_migrations' ('version')");
                result = true;
            } else {
                result = true; 
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception occurred", e);
        } finally {
            close();
        }
        return result;
    
    }

    /**
     * Returns true only when no row holds this resource's digits. An exception yields false, so
     * that script is skipped.
     */
    private boolean shouldMigrateForFile(Integer resourceId) {
        boolean result = false;
        try {
            open();
            Resources res = context.getResources();
            String dateStr = res.getResourceEntryName(resourceId).replaceFirst("pochi_db_", "");
            Cursor cur = select("SELECT count(version) FROM schema_migrations WHERE version = '" + dateStr + "'");
            if (cur.moveToFirst()) {
                if (new Row(cur).getInt(0) > 0) {
                    result = false;
                } else {
                    result = true;
                }
            }
            cur.close();
        } catch (Exception e) {
            Log.w(TAG,"Exception occurred", e);
        } finally {
            close();
        }
        return result;
    
    }

    /**
     * Runs the script, then records its version. A failing statement stops the run, leaves the
     * earlier statements applied, and returns false without writing a version row.
     */
    private boolean migrateWithFile(Integer resourceId) {
        boolean result = false;
        try {
            Resources res = context.getResources();
            String dateStr = res.getResourceEntryName(resourceId).replaceFirst("pochi_db_", "");
    
            open();
            InputStream is = res.openRawResource(resourceId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String sql = "";
            try {
                while (true) {
                    String s = reader.readLine();
                    if (s == null)
                        break;
                    s = s.trim();
                    if (s.equals(""))
                        continue;
                    sql += s;
                    // Trimmed lines are joined with no separator until one ends in a semicolon.
                    // Example: lines CREATE TABLE t ( and id INTEGER); run as CREATE TABLE t (id
                    // INTEGER);.
                    if (s.charAt(s.length()-1) == ';' ) {
                        exec(sql);
                        Log.v(TAG, sql);
                        sql = "";
                    }
                }
                // Reached only after every statement has run without throwing.
                exec("INSERT INTO schema_migrations" +  " (version) VALUES ('" + dateStr + "')");
                result = true;
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred", e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "close error. but ignore.", e);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception occurred", e);
        } finally {
            close();
        }
        return result;
    }
}
