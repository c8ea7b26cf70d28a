/*
 * Supplies rows for a history list from a cursor. Each row is the platform's single-line list
 * item, and its text is the cursor's shown column.
 */
package com.pelrobex.calculatormdgdark;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/** History list rows: each entry's shown line from BillingHelper. */
public class HistoryCursorAdapter extends CursorAdapter {
    public HistoryCursorAdapter(Context context, Cursor c) {
        // Flag 0 turns off auto-requery and the content observer, so the list only changes when
        // the caller swaps or changes the cursor.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * The cast to TextView holds because newView inflates simple_list_item_1. A cursor without a
     * shown column makes the column lookup throw.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("shown")));
    }
}
