package com.pelrobex.calculatormdgdark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The calculation history store. A history entry keeps its encoded expression in oper, empty
 * var columns (which MainActivity reads as "oper is an encoded expression"), and the line shown
 * in the history list.
 */
public class BillingHelper extends SQLiteOpenHelper {
    /**
     * Each name must be a column created in onCreate, or the insert in addEntry is rejected.
     */
    private static final String[] VARS = {"var1Num", "var1Dot", "var1Dec", "var2Num", "var2Dot",
            "var2Dec", "var1Percent", "var2Percent"};

    // Does not touch the context, so MainActivity can create it in its constructor.
    public BillingHelper(Context context) {
        // onCreate runs only when history.db does not exist yet, so a changed schema needs a
        // higher version than 1 here.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, var1Num TEXT, var1Dot TEXT,"
                + " var1Dec TEXT, var2Num TEXT, var2Dot TEXT, var2Dec TEXT, var1Percent TEXT,"
                + " var2Percent TEXT, oper TEXT, shown TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The decimal separator is not stored: nothing reads it back.
    public void addEntry(String encodedExpression, String shownLine, String decimalSeparator) {
        ContentValues cv = new ContentValues();
        // Empty strings, not nulls, are what MainActivity takes as the mark that oper holds an
        // encoded expression.
        for (String var : VARS) cv.put(var, "");
        cv.put("oper", encodedExpression);
        cv.put("shown", shownLine);
        getWritableDatabase().insert("history", null, cv);
    }

    // All entries, newest first.
    public Cursor getAllRecords() {
        // _id grows with each insert, so descending _id lists the newest entry first.
        return getReadableDatabase().query("history", null, null, null, null, null, "_id DESC");
    }

    public void deleteAll() {
        getWritableDatabase().delete("history", null, null);
    }
}
