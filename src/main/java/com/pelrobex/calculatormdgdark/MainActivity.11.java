package com.pelrobex.calculatormdgdark;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.i;
import java.text.NumberFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements i {
    private static SoundPool soundPool;
    public int counterD;
    public int counterE;
    public Spannable formattedText;
    public NumberFormat numberFormat;

    public String decimalSeparator;
    public String decimalSeparator2;
    public Integer displayMode; //equalPressed
    public ArrayList<String> history;
    public String angleModeLabel; //dispDEGRAD
    public String displayText = ""; //disp
    public String encodedExpression;
    public String lastResult = ""; //dispInterResult
    public String secondaryText = ""; //dispMem

    public Integer adViewMode;
    public Integer tutorialShown;
    public Boolean adInterstitialShowed;
    public Boolean adExitClosed;
    public Integer historyCounter; //adInterstitialCounterHistory
    public Integer adClickCount; //adInterstitialCounterSettings

    //Preferences
    public Integer numberFormat2;
    public Integer exponentStyle;
    public Integer displayLines;
    public Integer animationEnabled;
    //Intermediate
    String currentValue;
    public Integer actionCount;
    public Integer animating; //startTransition
    public String memValue;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        displayText = savedInstanceState.getString("disp");

        secondaryText = savedInstanceState.getString("dispMem");
        // These keys must match the ones written in onSaveInstanceState; a missing int key reads
        // back as 0.
        displayMode = savedInstanceState.getInt("equalPressed");
        adInterstitialShowed = savedInstanceState.getBoolean("adInterstitialShowed");
        historyCounter = savedInstanceState.getInt("adInterstitialCounterHistory");
        adClickCount = savedInstanceState.getInt("adInterstitialCounterSettings");
        animating = savedInstanceState.getInt("startTransition");

        adExitClosed = savedInstanceState.getBoolean("adExitClosed");

        angleModeLabel = savedInstanceState.getString("dispDEGRAD");
        lastResult = savedInstanceState.getString("dispInterResult");
        encodedExpression = savedInstanceState.getString("encodedExpression");

        //Preferences
        numberFormat2 = savedInstanceState.getInt("prefNumberFormat");
        exponentStyle = savedInstanceState.getInt("prefErrorFormat");
        displayLines = savedInstanceState.getInt("prefDisplayLines");
        animationEnabled = savedInstanceState.getInt("prefAnimations");

        currentValue = savedInstanceState.getString("resultInter");
        actionCount = savedInstanceState.getInt("adInterstitialCounter");

        // Pick the separator pair from the number format preference; 1 means "." is the decimal
        // separator, and the dot button is then labelled with the other one, ",".
        try {
            if (numberFormat2 == 1) {
                decimalSeparator = ".";
                decimalSeparator2 = ",";
            } else {
                decimalSeparator = ",";
                decimalSeparator2 = ".";
            }
            if (!decimalSeparator2.equals("")) {
                final Button button = (Button) findViewById(R.id.ButtonDot);
                button.setText(decimalSeparator2);
            }
            ((EditText) findViewById(R.id.textView1)).setText(displayText);

            // A stored memory value is only looked for when the memory line was showing. History
            // is then rebuilt to hold that single value, so updateMemoryDisplay can read it from
            // index 0.
            if (!secondaryText.equals("")) {
                memValue = savedInstanceState.getString("memValue");
                history.clear();
                history.add(memValue);
                updateMemoryDisplay();
            }

            if (!angleModeLabel.equals("")) {
                ((TextView) findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
            }
            if (!lastResult.equals("")) {
                // Reset before applyExponentSpan, which may set counterE to 1; that decides
                // whether the spanned or the plain result is shown.
                counterE = 0;
                //textViewOper
                applyExponentSpan();
                ((TextView) findViewById(R.id.textViewOper)).setText(counterE == 1 ? formattedText : lastResult);
            }
            // Runs last, after the separator, display and labels have been restored.
            tokenize(encodedExpression);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("disp", displayText);
        outState.putString("dispMem", secondaryText);
        // The Integer and Boolean fields are unboxed here, so each must already hold a value.
        outState.putInt("equalPressed", displayMode);
        outState.putBoolean("adInterstitialShowed", adInterstitialShowed);
        outState.putInt("adInterstitialCounterHistory", historyCounter);
        outState.putInt("adInterstitialCounterSettings", adClickCount);
        outState.putInt("startTransition", animating);

        outState.putBoolean("adExitClosed", adExitClosed);

        outState.putString("dispDEGRAD", angleModeLabel);
        outState.putString("dispInterResult", lastResult);
        outState.putString("encodedExpression", encodedExpression);

        //Save preferences
        outState.putInt("prefNumberFormat", numberFormat2);
        outState.putInt("prefErrorFormat", exponentStyle);
        outState.putInt("prefDisplayLines", displayLines);
        outState.putInt("prefAnimations", animationEnabled);

        outState.putString("resultInter", currentValue);
        outState.putInt("adInterstitialCounter", actionCount);
        // memValue is written only when history has an entry, which is why the restore side reads
        // it only when the memory line was non-empty.
        if (!history.isEmpty()) {
            memValue = history.get(0);
            outState.putString("memValue", memValue);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (adViewMode == 1) {
                    // The tutorial opens once, on the first focus gain. Later focus gains run the
                    // table slide-out (only when animating is 0) and the ad setup instead.
                    if (tutorialShown == 0) {
                        tutorialShown = 1;
                        startActivityForResult(new Intent(this, TutorialactActivity.class), 35);
                    } else {
                        if (animating == 0) {
                            slideOutTable();
                        }
                        initAds();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openHistory(View view) {
        try {
            playClickSound(getApplicationContext());
            historyCounter = historyCounter + 1;
            actionCount = actionCount + 1;
            // Every eighth opening of the history shows an ad, and the count starts again from 0.
            if (historyCounter >= 8) {
                historyCounter = 0;
                showAd();
            }
            startActivityForResult(new Intent(this, ListActivityGreenCalc.class), 2);
            // The click sound's pool is released once the next activity has been started, and set
            // to null so the next use sees no pool.
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSettings(View view) {
        try {
            playClickSound(getApplicationContext());
            // Only the extra-large size value (4) has that bit set. Small (1), normal (2) and
            // large (3) give 0 under this mask.
            boolean largeScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    (getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0;
            if (largeScreen) {
                // Report an extra-large screen as large before opening the settings
                Configuration config = getBaseContext().getResources().getConfiguration();
                // Clearing the extra-large bit and adding the large value turns size 4 into size
                // 3. The change is made on the base context's shared Configuration object before
                // the settings open.
                int sw = config.screenLayout;
                sw &= ~Configuration.SCREENLAYOUT_SIZE_XLARGE;
                sw |= Configuration.SCREENLAYOUT_SIZE_LARGE;
                config.screenLayout = sw;
                settingsClicked(view);
            } else {
                try {
                    settingsClicked(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMemoryDisplay() {
        CharSequence result = "";
        try {
            final TextView textViewMem = (TextView) findViewById(R.id.textView2);
            if (!history.isEmpty()) {
                // Memory always shows history entry 0, prefixed with "M ".
                secondaryText = formatNumber(history.get(0), 0);
                secondaryText = "M " + secondaryText;
                counterD = 0;
                if (secondaryText.toUpperCase().indexOf("E") > -1) {
                    if (exponentStyle == 0) {
                        // With exponent style 0, "E" is shown as "x10". The exponent span then
                        // starts after those three characters; otherwise it starts just after "E".
                        // In both cases it runs to the end, so "M 1.5E12" spans only "12".
                        secondaryText = secondaryText.replace("E", "x10");
                    }
                    formattedText = new SpannableString(secondaryText);
                    try {
                        counterD = 1;
                        if (exponentStyle == 0) {
                            formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), secondaryText.indexOf("x10") + 3, secondaryText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), secondaryText.indexOf("E") + 1, secondaryText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception exception) {
                    }
                }
                result = counterD == 1 ? formattedText : secondaryText;
            } else {
                // An empty history clears the memory line; result stays "".
                secondaryText = "";
            }
            textViewMem.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    public void settingsClicked(View view) {
        startActivityForResult(new Intent(this, MenuActivity.class), 14);
    }

    public void shareIt(View view) {
        try {
            final Intent shareIntent;
            String shareMsg;
            String shareBody;
            final String shareSub;
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareMsg = getString(R.string.msgShareHi) + System.getProperty("line.separator") +
                    " " + getString(R.string.msgShareMsg) + " " + System.getProperty("line.separator") +
                    getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=com.pelrobex.calculatormdgdark";
            // The shared body starts with a line break ahead of the message.
            shareBody = System.getProperty("line.separator") +
                    shareMsg;
            shareSub = getString(R.string.msgShareSbj) + " - " + getString(R.string.app_name);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.msgShareShare)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
