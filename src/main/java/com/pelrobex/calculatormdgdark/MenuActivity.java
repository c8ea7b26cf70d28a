/*
 * Menu screen that reports which of its buttons was pressed and then closes. menuClicked turns the
 * button's view id into a code from "1" to "6", returns it as the "MenuActivityResult" extra with
 * RESULT_OK, and finishes; goBack leaves without setting a result. onCreate reads "settingsSound"
 * and, when it is "1", prepares the static click sound pool that every button press plays through,
 * and onDestroy releases that pool.
 */
package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

public class MenuActivity extends Activity {
    /**
     * Code sent back to the caller; onCreate resets it to "", and it stays "" if an unlisted view
     * calls menuClicked.
     */
    public String selectedResult = "";
    public Integer soundEnabled = 1;
    private static SoundPool soundPool;
    public static int soundId;

    /**
     * Releases any existing static pool before building a one-stream pool and loading the click
     * sample, so repeated calls do not leave an earlier pool holding it.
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
     * Checks the sound setting on every call and rebuilds the pool when onDestroy has cleared it;
     * exceptions are only printed.
     */
    public void playClickSound(Context context) {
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
     * No setResult call happens on this path, so the caller gets the default canceled result and
     * no "MenuActivityResult" extra.
     */
    public void goBack(View v) {
        try {
            playClickSound(this.getApplicationContext());
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * For example, the settings button sets "1" and the history button "2". Each matched button
     * also plays the click. An id matching none of the six buttons skips the sound but still
     * returns RESULT_OK, carrying the code left by onCreate.
     */
    public void menuClicked (View buttonMenu) {
        try {
            if (buttonMenu.getId() == R.id.ButtonMenuSettings) {
                selectedResult = "1";
                playClickSound(this.getApplicationContext());
            } else if(buttonMenu.getId() == R.id.ButtonMenuHistory) {
                selectedResult = "2";
                playClickSound(this.getApplicationContext());
            } else if(buttonMenu.getId() == R.id.ButtonMenuShare) {
                selectedResult = "3";
                playClickSound(this.getApplicationContext());
            } else if(buttonMenu.getId() == R.id.ButtonMenuAbout) {
                selectedResult = "4";
                playClickSound(this.getApplicationContext());
            } else if(buttonMenu.getId() == R.id.ButtonMenuRate) {
                selectedResult = "5";
                playClickSound(this.getApplicationContext());
            } else if (buttonMenu.getId() == R.id.ButtonMenuMoreApps) {
                selectedResult = "6";
                playClickSound(this.getApplicationContext());
            }

            // A fresh intent is built each time, so only the menu code goes back to the caller.
            Intent data = new Intent();
            data.putExtra("MenuActivityResult", selectedResult);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The static pool is released once the screen is gone, so the last click is heard. The
        // next instance recreates it in onCreate or on its first click.
        if (soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_view);
        ((TextView) findViewById(R.id.btn_menu_back)).setText("< " + getString(R.string.historyBack));

        // The code is cleared on every creation, so a new instance never reports an earlier
        // choice.
        selectedResult = "";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored as a string; Integer.valueOf throws on a non-numeric value, and
        // nothing in onCreate catches it.
        soundEnabled = Integer.valueOf(settings.getString("settingsSound","1"));
        if (soundEnabled==1) {initSound(this.getApplicationContext());} // Метод СОЗДАЕТ объект для воспроизведения заданного звукового файла
    }
}
