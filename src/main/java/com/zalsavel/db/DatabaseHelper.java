/*
 * Builds a new database from a bundled SQL script through SQLiteOpenHelper. The helper calls
 * onCreate only for a file with no schema yet, and onCreate passes the raw resource given to the
 * constructor to createDB. Because the version is fixed at 1 and onUpgrade does nothing, the
 * script runs once per fresh file. escapeWildcardString is a standalone helper for LIKE patterns.
 */
package com.zalsavel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsavel.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    private static final int DATABASE_VERSION = 1;
    private int createDBResID = 0;

    public DatabaseHelper(Context context, String dbname, int createDBResID) {
        super(context, dbname, null, DATABASE_VERSION);
        this.context = context;
        this.createDBResID = createDBResID;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("DatabaseHelper.onCreate", "start");
        createDB(db, this.createDBResID);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// do nothing
    }
    
    /**
     * Joins trimmed, non-blank lines until one ends in a semicolon, then runs them as one
     * statement. Any failure is logged along with the context and rethrown unchecked, so it
     * propagates out of onCreate.
     */
    public void createDB(SQLiteDatabase db, int createDBResID) {
        BufferedReader reader = null;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(createDBResID);  
            reader = new BufferedReader(new InputStreamReader(in));
            String sql = "";
            while (true) {
                String s = reader.readLine(); 
                if (s == null) break;
                s = s.trim();
                if (s.equals("")) continue;
                sql += s;
                if (s.charAt(s.length()-1) == ';' ) {
                    db.execSQL(sql);
                    Log.v("crateDB", sql);
                    sql = "";
                }
            }
        } catch (Exception e) {
        	Log.e("Database.createDB", "Error: context=" + context);
        	Log.e("Database.createDB", "Error: resources=" + ((context != null) ? context.getResources() : "-"));
            Log.e("Database.createDB", "Error", e);
            throw new RuntimeException(e);
        } finally {
            try {
                if(reader != null) reader.close();
                if(in != null) in.close();
            } catch (Exception ignore) {
            	// do nothing
            }
        }
    }

    /**
     * Doubles the escape string first so escapes already in the text stay literal, then prefixes %
     * and _. Example with escape \: 50%_a\ becomes 50\%\_a\\. The caller's LIKE must name the same
     * character in an ESCAPE clause.
     */
    public static String escapeWildcardString(String str, String escape) {
        String ret = str.replace(escape,escape+escape);
        ret = ret.replace("%", escape+"%");
        ret = ret.replace("_", escape+"_");
        return ret;
    }
}
