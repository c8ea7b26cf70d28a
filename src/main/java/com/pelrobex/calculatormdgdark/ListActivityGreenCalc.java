/*
 * Shows the saved calculation history as a list and hands a chosen entry back to the screen that
 * opened it. onCreate sets the layout, then applyColorScheme tints the title, clear button and
 * divider lines from the "calcTxtColor" preference and, when "settingsSound" is "1", prepares the
 * click sound; after that a cursor from BillingHelper.getAllRecords is bound through
 * HistoryCursorAdapter. Tapping a row copies its operand, dot, decimal, percent and operator
 * columns into the starting intent and returns RESULT_OK. The clear button asks for confirmation,
 * calls deleteAll and binds a fresh cursor. The bound cursor stays open until it is replaced or
 * onDestroy closes it.
 */
package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ListActivityGreenCalc extends Activity {
    /**
     * 1 lets playClickSound play the click and any other value silences it; applyColorScheme
     * overwrites it from the "settingsSound" preference.
     */
    public Integer soundEnabled = 1;
    /**
     * Static, so every instance of this activity shares one pool. onDestroy releases it and sets
     * it to null, and the next click recreates it.
     */
    private static SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load for the click file; it is static like the pool and is
     * rewritten on every initSound call.
     */
    public static int soundId;

    /**
     * Every numbered preference value from 0 to 11 maps to its own color resource, and anything
     * else falls back to green, the same as 0. For example "3" becomes R.color.lightorange, which
     * then colors the title, the clear button and both divider lines, while the back button is
     * always light blue. The preference is parsed with Integer.valueOf, so a non-numeric value
     * throws and the catch skips every later step here, including sound setup and all coloring.
     */
    private void applyColorScheme() {
        Integer color;

        try {
            TextView tv = (TextView) findViewById(R.id.btn_hist_back);
            tv.setText("< " + getString(R.string.historyBack));
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference is kept as a string, so it is parsed to a number before the
            // comparisons below.
            color = Integer.valueOf(settings.getString("calcTxtColor","0"));
            soundEnabled = Integer.valueOf(settings.getString("settingsSound","1"));

            if (soundEnabled==1) {initSound(this.getApplicationContext());} // Метод СОЗДАЕТ объект для воспроизведения заданного звукового файла

            // From here on the variable no longer holds the menu choice but the color resource id
            // picked for it.
            if (color==0) {
                color = R.color.green;
            } else if (color==1) {
                color = R.color.neonblue;
            } else if (color==2) {
                color = R.color.white;
            } else if (color==3) {
                color = R.color.lightorange;
            } else if (color==4) {
                color = R.color.yellow;
            } else if (color==5) {
                color = R.color.turquoise;
            } else if (color==6) {
                color = R.color.lime;
            } else if (color==7) {
                color = R.color.lightindigo;
            } else if (color==8) {
                color = R.color.red;
            } else if (color==9) {
                color = R.color.c9;
            } else if (color==10) {
                color = R.color.c10;
            } else if (color==11) {
                color = R.color.c11;
            } else {
                color = R.color.green;
            }
            ((TextView) findViewById(R.id.btn_hist_back)).setTextColor(getResources().getColor(R.color.ltblue));
            ((TextView) findViewById(R.id.hist_title)).setTextColor(getResources().getColor(color));
            ((TextView) findViewById(R.id.btn_clear_hist)).setTextColor(getResources().getColor(color));
            ((TextView) findViewById(R.id.HisttextViewLine1)).setBackgroundColor(getResources().getColor(color));
            ((TextView) findViewById(R.id.HisttextViewLine2)).setBackgroundColor(getResources().getColor(color));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any existing pool is released before a new one replaces it, so calling this again never
     * leaves an earlier pool holding its loaded sample. With a limit of one stream, a new click
     * stops the one still playing.
     */
    public static void initSound(Context context) {
        try {
            if (soundPool != null) {soundPool.release();}
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            soundId = soundPool.load(context, R.raw.click, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The sound setting is checked on each call, and a pool cleared by onDestroy is rebuilt here
     * on first use. Any exception from playback is only printed, so the caller's action goes
     * ahead.
     */
    public void playClickSound(Context context) {
        // Начало функции по воспроизведению заданного звукового файла
        try {
            if (soundEnabled == 1) {
                if (soundPool==null){initSound(context);}
                soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is deleted until the user confirms; both dialog buttons play the click, and only the
     * positive one touches the stored records.
     */
    public void clearHistory(View v) {
        playClickSound(this.getApplicationContext());

        try {
            final BillingHelper delDB = new BillingHelper(this);
            new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.hist_clear_history) + "?\n")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playClickSound(ListActivityGreenCalc.this.getApplicationContext());
                        delDB.deleteAll();

                        // After deleteAll the records are read again and wrapped in a new adapter
                        // rather than refreshing the old one. If getAllRecords returns null, the
                        // list keeps its previous adapter and cursor.
                        ListView lv = (ListView) findViewById(R.id.list_data);
                        Cursor c = delDB.getAllRecords();
                        CursorAdapter ca = new HistoryCursorAdapter(ListActivityGreenCalc.this, c);
                        ca.notifyDataSetChanged();
                        if (c != null) {
                            CursorAdapter old = (CursorAdapter) lv.getAdapter();
                            lv.setAdapter(ca);
                            // The old cursor is closed only after the list has been given the new
                            // adapter, so the list is never bound to a closed cursor.
                            if (old != null) {old.getCursor().close();}
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playClickSound(ListActivityGreenCalc.this.getApplicationContext());
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays the click, then runs the default back handling, which finishes the activity. The catch
     * calls onBackPressed as well, so the screen still closes if anything before it throws.
     */
    public void exitHistory(View v) {
        try {
            playClickSound(this.getApplicationContext());
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The pool is static, so it is released here and set to null; playClickSound rebuilds it
        // on a later click.
        if (soundPool!=null){
            soundPool.release();
            soundPool = null;
        }
        ListView lv = (ListView) findViewById(R.id.list_data);
        // The adapter exists only if onCreate or clearHistory received a non-null cursor, and its
        // cursor is closed here before the activity goes away.
        if (lv.getAdapter() != null) {((CursorAdapter) lv.getAdapter()).getCursor().close();}
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        applyColorScheme();

        // The adapter is created even when the cursor is null, but it is attached only for a
        // non-null cursor, leaving the list without an adapter otherwise.
        final BillingHelper mDbHelper = new BillingHelper(this);
        Cursor c = mDbHelper.getAllRecords();

        final ListView lv = (ListView) findViewById(R.id.list_data);
        CursorAdapter ca = new HistoryCursorAdapter(this, c);
        ca.notifyDataSetChanged();
        if (c != null) {
            lv.setAdapter(ca);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getItemAtPosition on a cursor-backed list yields the cursor moved to the tapped row,
            // so the getString calls read that row. getColumnIndexOrThrow throws
            // IllegalArgumentException if the cursor has no column of that name.
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                playClickSound(ListActivityGreenCalc.this.getApplicationContext());
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                // The result reuses the intent that started this screen, so any extras it already
                // carried go back together with the new "p_" values.
                Intent data = getIntent();

                data.putExtra("p_var1Num", c.getString(c.getColumnIndexOrThrow("var1Num")));
                data.putExtra("p_var1Dot", c.getString(c.getColumnIndexOrThrow("var1Dot")));
                data.putExtra("p_var1Dec", c.getString(c.getColumnIndexOrThrow("var1Dec")));
                data.putExtra("p_var2Num", c.getString(c.getColumnIndexOrThrow("var2Num")));
                data.putExtra("p_var2Dot", c.getString(c.getColumnIndexOrThrow("var2Dot")));
                data.putExtra("p_var2Dec", c.getString(c.getColumnIndexOrThrow("var2Dec")));
                data.putExtra("p_var1Percent", c.getString(c.getColumnIndexOrThrow("var1Percent")));
                data.putExtra("p_var2Percent", c.getString(c.getColumnIndexOrThrow("var2Percent")));
                data.putExtra("p_oper", c.getString(c.getColumnIndexOrThrow("oper")));

                // The result is set before exitHistory finishes the activity, so the caller
                // receives RESULT_OK with the row's values.
                setResult(Activity.RESULT_OK, data);
                exitHistory(itemClicked);
            }
        });
    }
}
