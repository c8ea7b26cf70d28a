/*
 * Shows a grid of calculator functions, lets the user pick one, and hands the chosen token back to
 * the screen that launched it. onCreate reads the current choice from the launching Intent's
 * "currentButtonValue" and "currentButtonName" extras, highlights the matching row, loads the
 * sound and vibration preferences and sets up the superscript labels. Each tap on a function goes
 * through buttonSelected, which maps the view id to a token, stores it in selectedButtonValue and
 * moves the highlight. onOKButtonValue then writes both fields back into the same Intent as a
 * RESULT_OK result and closes the screen. In landscape, onCreate closes the screen at once without
 * inflating the layout, and playFeedback gives the click sound and vibration for both kinds of
 * tap.
 */
package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

public class PickButtonActivity extends Activity {

    /**
     * Fetched lazily by initAudioManager; null means not fetched yet, so playFeedback tries again
     * on the next tap.
     */
    private AudioManager audioManager;
    /**
     * Stays null when the service is missing or the device has no vibrator hardware, which makes
     * playFeedback skip vibration; each later tap calls initVibrator again.
     */
    private Vibrator vibrator;

    /**
     * The click sound plays only when this equals 1. onCreate parses it from the string preference
     * "settingsSound", which defaults to "0" (off).
     */
    public Integer soundEnabled = 0;
    /**
     * Token of the chosen function, such as "XY" or "RAD3". onCreate replaces the "0" start value
     * with the Intent extra, buttonSelected changes it, and returnResult sends it back as
     * "currentButtonValue".
     */
    private String selectedButtonValue = "0";
    /**
     * Read from the Intent in onCreate and written back unchanged by returnResult; nothing in this
     * class changes it in between.
     */
    private String selectedButtonName = "0";
    /**
     * Vibration runs only when this equals 1; onCreate parses it from the "vibrationonoff"
     * preference, which defaults to "1" (on).
     */
    private Integer vibrationEnabled = 1;

    /**
     * Closes the screen through the base back-press handling and swallows any exception, so it can
     * also be called from catch blocks without throwing again.
     */
    private void goBack(){
        try {
            super.onBackPressed();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the application context, so the service reference does not depend on this activity's
     * lifetime.
     */
    private void initAudioManager(){
        try {
            if(audioManager != null)
                audioManager = null;
            audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears the field again when hasVibrator reports no hardware, so callers need only a null
     * check before vibrating.
     */
    private void initVibrator(){
        try {
            if(vibrator != null)
                vibrator = null;
            vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null){
                if (!vibrator.hasVibrator()) {
                    vibrator = null;
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the launching Intent as the result data, so any extras the caller sent come back
     * along with the two updated values.
     */
    private void returnResult(){
        try {
            Intent intent = this.getIntent();
            if(intent != null) {
                intent.putExtra("currentButtonValue",selectedButtonValue);
                intent.putExtra("currentButtonName",selectedButtonName);
                // The result has to be set before goBack closes the screen, because it is
                // delivered when the activity finishes. If there is no Intent, no result is set
                // and the caller sees the default cancelled result.
                this.setResult(RESULT_OK,intent);
            }
            goBack();
        }catch (Exception ex){
            ex.printStackTrace();
            // Even on failure the screen still closes, so the user is never left on it after
            // pressing OK.
            goBack();
        }
    }

    /**
     * Applies the sign_font typeface, loaded through ResourcesCompat, to every function button.
     * This happens only below API 26 (O); on O and later the method does nothing. A missing view
     * or font is caught and logged, and the screen stays open.
     */
    private void applyTypeface(){
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                Typeface tf = ResourcesCompat.getFont(getApplicationContext(), R.font.sign_font);
                ((Button) findViewById(R.id.buttMemRecall)).setTypeface(tf);
                ((Button) findViewById(R.id.buttMemClear)).setTypeface(tf);
                ((Button) findViewById(R.id.buttMemPlus)).setTypeface(tf);
                ((Button) findViewById(R.id.buttMemMinus)).setTypeface(tf);
                ((Button) findViewById(R.id.buttPOpened)).setTypeface(tf);
                ((Button) findViewById(R.id.buttPClosed)).setTypeface(tf);
                ((Button) findViewById(R.id.buttRAD3)).setTypeface(tf);
                ((Button) findViewById(R.id.button3t)).setTypeface(tf);
                ((Button) findViewById(R.id.buttPercentage)).setTypeface(tf);
                ((Button) findViewById(R.id.buttXY)).setTypeface(tf);
                ((Button) findViewById(R.id.buttX2)).setTypeface(tf);
                ((Button) findViewById(R.id.buttX3)).setTypeface(tf);
                ((Button) findViewById(R.id.buttOnePerX)).setTypeface(tf);
                ((Button) findViewById(R.id.buttXfact)).setTypeface(tf);
                ((Button) findViewById(R.id.button10x)).setTypeface(tf);
                ((Button) findViewById(R.id.buttDEGRAD)).setTypeface(tf);
                ((Button) findViewById(R.id.buttLN)).setTypeface(tf);
                ((Button) findViewById(R.id.buttLOG10)).setTypeface(tf);
                ((Button) findViewById(R.id.buttPI)).setTypeface(tf);
                ((Button) findViewById(R.id.buttE)).setTypeface(tf);
                ((Button) findViewById(R.id.buttDeleteValue)).setTypeface(tf);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Click handler for the function buttons. It plays feedback, turns the tapped view's id into a
     * token and, when the token is known, stores it and moves the highlight. It does not close the
     * screen; that waits for onOKButtonValue.
     */
    public void buttonSelected(View v){
        try{
            playFeedback();

            String buttonValueTxt = "";

            int i;
            i = v.getId();
            // Ids and tokens do not always share names: buttRAD3 gives "RAD", and button3t gives
            // "RAD3", which later highlights rowbutt3t. The same token spellings have to match the
            // chains below and in onCreate, and the caller of this screen.
            if(i == R.id.buttMemRecall){ buttonValueTxt = "MemRecall";
            } else if(i == R.id.buttMemPlus){ buttonValueTxt = "MemPlus";
            } else if(i == R.id.buttPOpened){ buttonValueTxt = "POpened";
            } else if(i == R.id.buttPClosed){ buttonValueTxt = "PClosed";
            } else if(i == R.id.buttRAD3){ buttonValueTxt = "RAD";
            } else if(i == R.id.buttMemClear){ buttonValueTxt = "MemClear";
            } else if(i == R.id.buttMemMinus){ buttonValueTxt = "MemMinus";
            } else if(i == R.id.buttPercentage){ buttonValueTxt = "Percentage";
            } else if(i == R.id.buttXY){ buttonValueTxt = "XY";
            } else if(i == R.id.buttX2){ buttonValueTxt = "X2";
            } else if(i == R.id.button3t){ buttonValueTxt = "RAD3";
            } else if(i == R.id.buttOnePerX){ buttonValueTxt = "OnePerX";
            } else if(i == R.id.buttXfact){ buttonValueTxt = "Xfact";
            } else if(i == R.id.buttLN){ buttonValueTxt = "LN";
            } else if(i == R.id.buttLOG10){ buttonValueTxt = "LOG10";
            } else if(i == R.id.buttX3){ buttonValueTxt = "X3";
            } else if(i == R.id.button10x){ buttonValueTxt = "10X";
            } else if(i == R.id.buttPI){ buttonValueTxt = "PI";
            } else if(i == R.id.buttE){ buttonValueTxt = "E";
            } else if(i == R.id.buttDEGRAD){ buttonValueTxt = "DEGRAD";
            } else buttonValueTxt = "";

            // An unknown id gives an empty token, which leaves both the selection and the
            // highlights as they were.
            if(!buttonValueTxt.isEmpty()) {
                selectedButtonValue = buttonValueTxt;

                // Every row is first reset to the normal background, so only the row highlighted
                // next looks pressed.
                findViewById(R.id.rowbuttMemRecall).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttMemPlus).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttPOpened).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttPClosed).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttRAD3).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttMemClear).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttMemMinus).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttPercentage).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttXY).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttX2).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbutt3t).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttOnePerX).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttXfact).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttLN).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttLOG10).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttX3).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbutt10x).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttPI).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttE).setBackgroundResource(R.drawable.more_settings_buttons_structure);
                findViewById(R.id.rowbuttDEGRAD).setBackgroundResource(R.drawable.more_settings_buttons_structure);

                // Maps the stored token to its row container; a token with no branch here leaves
                // every row unhighlighted.
                if(selectedButtonValue.equals("MemRecall")){
                    findViewById(R.id.rowbuttMemRecall).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("MemPlus")){
                    findViewById(R.id.rowbuttMemPlus).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("POpened")){
                    findViewById(R.id.rowbuttPOpened).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("PClosed")){
                    findViewById(R.id.rowbuttPClosed).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("RAD")){
                    findViewById(R.id.rowbuttRAD3).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("MemClear")){
                    findViewById(R.id.rowbuttMemClear).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("MemMinus")){
                    findViewById(R.id.rowbuttMemMinus).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("Percentage")){
                    findViewById(R.id.rowbuttPercentage).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("XY")){
                    findViewById(R.id.rowbuttXY).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("X2")){
                    findViewById(R.id.rowbuttX2).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("RAD3")){
                    findViewById(R.id.rowbutt3t).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("OnePerX")){
                    findViewById(R.id.rowbuttOnePerX).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("Xfact")){
                    findViewById(R.id.rowbuttXfact).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("LN")){
                    findViewById(R.id.rowbuttLN).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("LOG10")){
                    findViewById(R.id.rowbuttLOG10).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("X3")){
                    findViewById(R.id.rowbuttX3).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("10X")){
                    findViewById(R.id.rowbutt10x).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("PI")){
                    findViewById(R.id.rowbuttPI).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("E")){
                    findViewById(R.id.rowbuttE).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }else if(selectedButtonValue.equals("DEGRAD")){
                    findViewById(R.id.rowbuttDEGRAD).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            // On any error the screen closes without setting a result, so the caller keeps its
            // earlier choice.
            goBack();
        }
    }

    /**
     * Sound and vibration are checked separately from their own flags. If the sound part throws,
     * the outer catch skips vibration for that tap. If vibration throws, the inner catch logs it
     * and the method still returns normally.
     */
    public void playFeedback() {
        try {
            if (soundEnabled == 1) {
                if (audioManager == null)
                    initAudioManager();
                if (audioManager != null)
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
            }
            try {
                if (vibrationEnabled == 1) {
                    if (vibrator == null)
                        initVibrator();
                    if (vibrator != null) {
                        // Any ongoing vibration is cancelled before a new 40 ms pulse starts, so
                        // quick repeated taps give one short buzz each and do not run into each
                        // other. API 26 and later use a one-shot VibrationEffect at default
                        // amplitude; older versions use the plain millisecond overload.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            vibrator.cancel();
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.cancel();
                            vibrator.vibrate(40);
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first guess at orientation compares the display size; for example, 1080 by 2340
        // pixels gives portrait.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int currentOrientation = dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        try {
            // When the resource configuration names the other orientation, the configuration wins:
            // the portrait guess above becomes landscape if the configuration says landscape. An
            // undefined configuration orientation keeps the size-based guess.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape closes the screen at once, with no layout and no result, so the caller
            // keeps its current setting.
            super.onBackPressed();
        } else {
            // The layout has to be inflated before applyTypeface and every findViewById below, or
            // those lookups find no views.
            setContentView(R.layout.pick_button_layout);
            applyTypeface();
            try {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // Both preferences are stored as strings and parsed here. A value that is not a
                // number throws NumberFormatException, which the catch at the end of this block
                // handles by closing the screen.
                soundEnabled = Integer.valueOf(prefs.getString("settingsSound", "0"));
                if(soundEnabled == 1)
                    initAudioManager();
                vibrationEnabled = Integer.valueOf(prefs.getString("vibrationonoff", "1"));
                if(vibrationEnabled == 1)
                    initVibrator();

                // Each label gets a span over the first occurrence of its marker character. For a
                // text such as "x3", indexOf("3") is 1, so the span covers [1, 2). If the
                // character is missing, indexOf gives -1, setSpan throws, and the screen closes
                // through the catch below.
                String txt = getString(R.string.sqrt3_button_text);
                Spannable spannable = new SpannableString(txt);
                spannable.setSpan(new ExponentSpan(0.5f, 0.7f), txt.indexOf("3"), txt.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.button3t)).setText(spannable);
                txt = getString(R.string.dev_X_2);
                spannable = new SpannableString(txt);
                spannable.setSpan(new ExponentSpan(0.5f, 0.7f), txt.indexOf("2"), txt.indexOf("2") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.buttX2)).setText(spannable);
                txt = getString(R.string.dev_X_3);
                spannable = new SpannableString(txt);
                spannable.setSpan(new ExponentSpan(0.5f, 0.7f), txt.indexOf("3"), txt.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.buttX3)).setText(spannable);
                txt = getString(R.string.dev_XY);
                spannable = new SpannableString(txt);
                spannable.setSpan(new ExponentSpan(0.5f, 0.7f), txt.indexOf("y"), txt.indexOf("y") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.buttXY)).setText(spannable);
                txt = getString(R.string.bt_10x);
                spannable = new SpannableString(txt);
                spannable.setSpan(new ExponentSpan(0.5f, 0.7f), txt.indexOf("x"), txt.indexOf("x") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.button10x)).setText(spannable);
                txt = getString(R.string.dev_log_10);
                spannable = new SpannableString(txt);
                // Here the span covers the two characters of "10", so the end index is the start
                // plus 2 instead of plus 1.
                spannable.setSpan(new ScaledTextSpan(0.6f), txt.indexOf("10"), txt.indexOf("10") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Button)findViewById(R.id.buttLOG10)).setText(spannable);

                // Restores the caller's current choice. If the "currentButtonValue" extra is
                // missing, getStringExtra returns null and the equals call below throws, which
                // closes the screen through the catch.
                Intent intent = this.getIntent();
                if(intent != null) {
                    selectedButtonValue = intent.getStringExtra("currentButtonValue");
                    selectedButtonName = intent.getStringExtra("currentButtonName");
                    // Uses the same token-to-row mapping as buttonSelected, but without resetting
                    // the other rows first; it runs once, right after the layout is inflated.
                    if(selectedButtonValue.equals("MemRecall")){
                        findViewById(R.id.rowbuttMemRecall).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("MemPlus")){
                        findViewById(R.id.rowbuttMemPlus).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("POpened")){
                        findViewById(R.id.rowbuttPOpened).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("PClosed")){
                        findViewById(R.id.rowbuttPClosed).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("RAD")){
                        findViewById(R.id.rowbuttRAD3).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("MemClear")){
                        findViewById(R.id.rowbuttMemClear).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("MemMinus")){
                        findViewById(R.id.rowbuttMemMinus).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("Percentage")){
                        findViewById(R.id.rowbuttPercentage).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("XY")){
                        findViewById(R.id.rowbuttXY).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("X2")){
                        findViewById(R.id.rowbuttX2).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("RAD3")){
                        findViewById(R.id.rowbutt3t).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("OnePerX")){
                        findViewById(R.id.rowbuttOnePerX).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("Xfact")){
                        findViewById(R.id.rowbuttXfact).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("LN")){
                        findViewById(R.id.rowbuttLN).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("LOG10")){
                        findViewById(R.id.rowbuttLOG10).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("X3")){
                        findViewById(R.id.rowbuttX3).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("10X")){
                        findViewById(R.id.rowbutt10x).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("PI")){
                        findViewById(R.id.rowbuttPI).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("E")){
                        findViewById(R.id.rowbuttE).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }else if(selectedButtonValue.equals("DEGRAD")){
                        findViewById(R.id.rowbuttDEGRAD).setBackgroundResource(R.drawable.more_settings_buttons_structure_pressed);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                // Any failure during setup closes the screen without a result, because a
                // half-built picker could return a wrong token.
                goBack();
            }
        }
    }

    /**
     * Handler for the confirm button. It plays feedback and then returnResult sends back the
     * current selection and closes the screen. returnResult catches its own errors, so this catch
     * mostly covers failures in the feedback step.
     */
    public void onOKButtonValue(View v){
        try{
            playFeedback();
            returnResult();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
