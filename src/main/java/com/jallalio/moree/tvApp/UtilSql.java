/*
 * Stores login records, each holding an email, a password, an auto-login flag and an owner id, in
 * a local SQLite table whose name is given to the constructor. The constructor opens a writable
 * database right away, which runs onCreate on first use. The other methods read and write through
 * that handle.
 */
package com.jallalio.moree.tvApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UtilSql extends SQLiteOpenHelper {

    public String tableName;
    SQLiteDatabase database;
    public static final String DB_NAME = "tvApp.db";
    Context context;

    public UtilSql(Context context, String table) {
        // The table name also serves as the database file name, at schema version 1.
        super(context, table, null, 1);
        tableName = table;
        this.context = context;
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again against an existing file without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT,email TEXT,password TEXT,autolog TEXT,ownerId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    public boolean NewUser(String email, String pass, String autoLog, String ownerId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("email", email);
        contentValues.put("password", pass);
        contentValues.put("autolog", autoLog);
        contentValues.put("ownerId", ownerId);
        long b = database.insert(tableName, null, contentValues);
        // insert returns -1 on error, so false means no row was stored.
        return b >= 0;
    }

    public void Update(String password, String email) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        String[] whereArg = new String[]{email};
        // Rows whose email does not match are left unchanged. With no match, nothing happens and
        // no error is raised.
        database.update(tableName, cv, "email=?", whereArg);
    }

    public Cursor GetUserLogin() {
        // Returns a cursor over every row, and the caller must close it.
        return database.rawQuery("SELECT * FROM " + tableName, null);

    }

    public void Delete() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row but keeps the table.
        db.execSQL("DELETE FROM " + tableName);
    }
}
