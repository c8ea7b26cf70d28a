package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.i;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MainActivity extends Activity implements i {
    public ArrayList<Token> tokens, evalTokens;
    public ArrayList<String> history;

    /**
     * Maps a button identifier to the text shown in the expression. Unknown identifiers map to an
     * empty string, so they add nothing to the display.
     */
    public String operatorLabel(String buttonFunction) {
        String theFunction = "";
        
        if (buttonFunction.equals("SIN")) {
            theFunction = "sin ";
        } else if (buttonFunction.equals("COS")) {
            theFunction = "cos ";
        } else if (buttonFunction.equals("TAN")) {
            theFunction = "tan ";
        } else if (buttonFunction.equals("SINH")) {
            theFunction = "sinh ";
        } else if (buttonFunction.equals("COSH")) {
            theFunction = "cosh ";
        } else if (buttonFunction.equals("TANH")) {
            theFunction = "tanh ";
        } else if (buttonFunction.equals("1/X")) {
            theFunction = "1/";
        } else if (buttonFunction.equals("X!")) {
            theFunction = "!";
        } else if (buttonFunction.equals("X2")) {
            theFunction = "^2";
        } else if (buttonFunction.equals("X3")) {
            theFunction = "^3";
        } else if (buttonFunction.equals("10X")) {
            theFunction = "10^";
        } else if (buttonFunction.equals("%")) {
            theFunction = "%";
        } else if (buttonFunction.equals("LN")) {
            theFunction = "ln ";
        } else if (buttonFunction.equals("LOG10")) {
            theFunction = getString(R.string.bt_log10) + " ";
        } else if (buttonFunction.equals("XY")) {
            theFunction = "^";
        } else if (buttonFunction.equals("SIN-1")) {
            theFunction = getString(R.string.bt_sin_1) + " ";
        } else if (buttonFunction.equals("COS-1")) {
            theFunction = getString(R.string.bt_cos_1) + " ";
        } else if (buttonFunction.equals("TAN-1")) {
            theFunction = getString(R.string.bt_tan_1) + " ";
        } else if (buttonFunction.equals("SINH-1")) {
            theFunction = getString(R.string.bt_sinh_1) + " ";
        } else if (buttonFunction.equals("COSH-1")) {
            theFunction = getString(R.string.bt_cosh_1) + " ";
        } else if (buttonFunction.equals("TANH-1")) {
            theFunction = getString(R.string.bt_tanh_1) + " ";
        } else if (buttonFunction.equals("RAD")) {
            theFunction = getString(R.string.disp_bt_radical);
        } else if (buttonFunction.equals("RAD3")) {
            theFunction = getString(R.string.disp_bt_radical3);
        } else if (buttonFunction.equals("(")) {
            theFunction = "(";
        } else if (buttonFunction.equals(")")) {
            theFunction = ")";
        } else if (buttonFunction.equals("PI")) {
            theFunction = getString(R.string.bt_pi);
        } else if (buttonFunction.equals("e")) {
            theFunction = "e";
        }
        
        return theFunction;
    }

    /**
     * Returns true only when the '(' tokens outnumber the other 'P' tokens. Any 'P' token whose
     * value is not "(" is counted as a closing parenthesis.
     */
    public boolean hasUnclosedParen() {
        int openCount = 0, closeCount = 0;
        if (tokens.size() >= 1) {
            for (int n = 0; n <= tokens.size() - 1; n++) {
                if (tokens.get(n).type == 'P') {
                    if (tokens.get(n).value.equals("(")) openCount++; else closeCount++;
                }
            }
        }
        return openCount > closeCount;
    }

    public void clickTextDisplay(View view) {
        try {
            String theText = "";
            if (view.getId() == R.id.textView1) {
                EditText theView = (EditText) findViewById(R.id.textView1); theText = theView.getText().toString();
                theView.setBackgroundColor(getResources().getColor(R.color.settingsColorBackLabels));
            } else if (view.getId() == R.id.textViewOper) {
                TextView theView = (TextView) findViewById(R.id.textViewOper); theText = theView.getText().toString();
                if (!theText.equals("") || !theText.isEmpty()) theView.setBackgroundColor(getResources().getColor(R.color.settingsColorBackLabels));
            }

            // The copy popup is offered only for non-empty text. Otherwise the highlight is
            // cleared straight away.
            if (!theText.equals("")) {
                final String theTextToCopy = theText;

                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                popup.getMenu().add(0, 0x01, 0x01, android.R.string.copy);
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ((EditText) findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.black));
                        ((TextView) findViewById(R.id.textViewOper)).setBackgroundColor(getResources().getColor(R.color.black));
                        if (item.getItemId() == 0x01) {
                            try {
                                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("text", theTextToCopy);
                                clipboard.setPrimaryClip(clip);
                                Toast toast = Toast.makeText(getApplicationContext(), getString(android.R.string.copy) + ": " + theTextToCopy, Toast.LENGTH_SHORT);
                                toast.show();
                            } catch (Exception ex0) {
                                ((EditText) findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.black));
                                ((TextView) findViewById(R.id.textViewOper)).setBackgroundColor(getResources().getColor(R.color.black));
                            }
                            return true;
                        } else return false;
                    }
                });

                // Dismissing the popup in any way restores the black background, so the highlight
                // never stays on.
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        ((EditText) findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.black));
                        ((TextView) findViewById(R.id.textViewOper)).setBackgroundColor(getResources().getColor(R.color.black));
                    }
                });
            } else {
                ((EditText) findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.black));
                ((TextView) findViewById(R.id.textViewOper)).setBackgroundColor(getResources().getColor(R.color.black));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ((EditText) findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.black));
            ((TextView) findViewById(R.id.textViewOper)).setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    public void loadInterstitial() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void handleMenuCommand(String menuId) {
        if (menuId.equals("1")) {
            adClickCount++;
            actionCount++;
            // show an interstitial every 8th visit to the settings
            if (adClickCount >= 8) {
                adClickCount = 0;
                showAd();
            }
            Intent intent1 = new Intent(this, CustomSettingsActivity.class);
            startActivityForResult(intent1, 1);
        } else if (menuId.equals("2")) {
            // The purchase query runs only while the no-ads flag is 0.
            if (noAdsFlag == 0) queryNoAdsPurchase();
        } else if (menuId.equals("3")) {
            shareIt(null);
        } else if (menuId.equals("4")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.versionShort))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playClickSound(getApplicationContext());
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        } else if (menuId.equals("5")) {
            // Tries the store app first, then falls back to the web page when no activity can
            // handle the market: scheme.
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrobex.calculatormdgdark"));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelrobex.calculatormdgdark"));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(myIntent);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (menuId.equals("6")) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper"));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    e.printStackTrace();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDeveloper"));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(myIntent);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public String displayText = "", lastResult = "", encodedExpression, secondaryText = "";
    String currentValue;
    public int counterE;
    public Integer adViewMode, adClickCount, animating, displayMode, actionCount;
    public Spannable formattedText;
    public Boolean adInterstitialShowed, adExitClosed;
    public Integer decimalPlaces;
    Integer noAdsFlag;
    public String angleModeLabel, decimalSeparator, decimalSeparator2;
    public NumberFormat numberFormat;
    public DecimalFormat decimalFormat;
    public BillingHelper billingHelper;
    private InterstitialAd interstitialAd;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    // Inserts the grouping separator every three digits of the integer part
    // and appends the fraction part after the decimal separator.
    public String groupDigits(String digits) {
        String res = "";
        try {
            res = digits;
            if (!res.equals("")) {
                // Only the integer part is grouped here. The fraction is re-attached unchanged
                // below, using decimalSeparator2, so the fraction digits never get grouped.
                if (res.indexOf(".") > -1) res = res.substring(0, res.indexOf("."));
                if (res.length() > 3) {
                    // Inserts a separator before each three-digit group, working from the right.
                    // Each inserted separator lengthens the string by one, so the next position
                    // steps back by four, not three. Example: "1234567" with "," gives pos 4 and
                    // then 0, so the result is "1,234567" → "1,234,567"... pos 4 yields
                    // "1234,567", then pos 1 yields "1,234,567".
                    int reps = res.length() / 3;
                    for (int n = 0; n < reps; n++) {
                        int pos = res.length() - n * 4 - 3;
                        if (pos > 0) res = res.substring(0, pos) + decimalSeparator + res.substring(pos);
                    }
                    // A negative number whose digit count is a multiple of three gets a separator
                    // straight after the sign. For example, "-123456" becomes "-,123,456", and
                    // this line strips that back to "-123,456". It assumes the separator is a
                    // single character.
                    if (res.startsWith("-" + decimalSeparator)) res = "-" + res.substring(2);
                }

                if (digits.indexOf(".") > -1) {
                    // A trailing point with no digits after it, as in "12.", is kept as a lone
                    // decimal separator so the display shows input that is still being typed.
                    if (digits.substring(digits.indexOf(".")).equals(".")) res += decimalSeparator2;
                    else res += decimalSeparator2 + digits.substring(digits.indexOf(".") + 1);
                }
            }
        } catch (Exception ex0) { res = digits; }
        return res;
    }

    public void toggleAngleMode() {
        try {
            SharedPreferences customSettings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor customSettingsEditor = customSettings.edit();
            // Any stored value other than "DEG" or "RAD", including the default "0", switches to
            // "RAD". The button then shows the label for the other mode.
            String currState = customSettings.getString("degradFunction", "0");
            if (currState.equals("DEG")) {
                customSettingsEditor.putString("degradFunction", "RAD");
                customSettingsEditor.commit();
                ((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_DEG));
            } else if (currState.equals("RAD")) {
                customSettingsEditor.putString("degradFunction", "DEG");
                customSettingsEditor.commit();
                ((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_RAD));
            } else {
                customSettingsEditor.putString("degradFunction", "RAD");
                customSettingsEditor.commit();
                ((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_DEG));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String trimScientific(String value) {
        try {
            if (value.toUpperCase().indexOf("E") > -1 && value.toUpperCase().indexOf(".") > -1) {
                String mantissa = value.substring(value.indexOf(".") + 1, value.toUpperCase().indexOf("E"));
                // Keeps at most 12 digits after the point, plus the exponent. Example:
                // "1.23456789012345E20" becomes "1.234567890123E20". The digits are truncated, not
                // rounded. Input without both a point and an E is returned unchanged.
                if (mantissa.length() > 12) value = value.substring(0, value.indexOf(".") + 13) + value.substring(value.toUpperCase().indexOf("E"));
            }
        } catch (Exception ex0) {}
        return value;
    }

    public void evaluateAndShow() {
        displayText = ""; lastResult = ""; currentValue = "0";
        evalTokens.clear();
        encodedExpression = "";
        int n;
        try {
            for (n = 0; n <= tokens.size() - 1; n++) {
                if (tokens.get(n).type == 'S') {
                    if (tokens.get(n).value.startsWith("@")) displayText = displayText.concat(formatNumber(tokens.get(n).value, 0));
                    else displayText = displayText.concat(groupDigits(tokens.get(n).value));
                } else if (tokens.get(n).type == 'O') {
                    displayText = displayText.concat(" " + tokens.get(n).value + " ");
                } else if (tokens.get(n).type == 'F') {
                    displayText = displayText.concat(operatorLabel(tokens.get(n).value));
                } else if (tokens.get(n).type == 'C') {
                    displayText = displayText.concat(operatorLabel(tokens.get(n).value));
                } else if (tokens.get(n).type == 'P') {
                    displayText = displayText.concat(operatorLabel(tokens.get(n).value));
                }
                evalTokens.add(tokens.get(n));
                // Builds the serialized expression in the same "type*value#" format that is stored
                // with each history entry.
                encodedExpression += tokens.get(n).type + "*" + tokens.get(n).value + "#";
            }
            // An empty token list still shows "0" rather than a blank display.
            if (displayText.equals("")) displayText = "0";
            updateMemoryDisplay();

            calculate();

            // In result mode, a finished single-number result replaces the whole expression. It is
            // logged to history first, and then tokens is reduced to one 'S' token holding the
            // result, so the next input continues from it.
            if (displayMode == 1 && tokens.size() >= 2 && evalTokens.size() >= 1 &&
                    (evalTokens.get(0).type == 'D' || evalTokens.get(0).type == 'S' || evalTokens.get(0).type == 'E')) {
                // NaN and infinite results are never logged and never kept as a token. They take
                // the else branch, which clears the expression instead.
                if (evalTokens.get(0).type == 'S' && !Double.isNaN(parseInput(evalTokens.get(0).value)) && !Double.isInfinite(parseInput(evalTokens.get(0).value))) {
                    if (angleModeLabel.equals("")) billingHelper.addEntry(encodedExpression, displayText + " = " + lastResult, decimalSeparator2);
                    else billingHelper.addEntry(encodedExpression, displayText + " = " + lastResult + " (" + angleModeLabel + ")", decimalSeparator2);

                    tokens.clear();

                    String text = "";
                    if (evalTokens.get(0).type == 'S') {
                        text = evalTokens.get(0).value;
                        if (!Double.isInfinite(parseInput(evalTokens.get(0).value)) && !Double.isNaN(parseInput(evalTokens.get(0).value))) {
                            BigDecimal result = BigDecimal.ZERO, arg;
                            // With a fixed number of decimal places, the value is rounded HALF_UP
                            // before trailing zeros are stripped. Example: with 2 places, "2.345"
                            // becomes "2.35" and "2.300" becomes "2.3".
                            if (decimalPlaces > 0) {
                                // A leading '@' marks a long number and must be removed before
                                // BigDecimal parsing, because BigDecimal would reject it.
                                if (evalTokens.get(0).value.startsWith("@")) arg = new BigDecimal(evalTokens.get(0).value.substring(1)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                                else arg = new BigDecimal(evalTokens.get(0).value).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            } else {
                                if (evalTokens.get(0).value.startsWith("@")) arg = new BigDecimal(evalTokens.get(0).value.substring(1));
                                else arg = new BigDecimal(evalTokens.get(0).value);
                            }
                            // Zero is handled separately so that values like "0.000" become plain
                            // "0" and not a scaled zero.
                            if (arg.compareTo(BigDecimal.ZERO) == 0) result = BigDecimal.ZERO; else result = arg.stripTrailingZeros();
                            text = result.toPlainString();
                        }
                        // long numbers are marked with a leading '@'
                        if (text.length() >= 16) text = "@" + text;
                    }

                    // Drops a trailing ".0" so that whole results are stored as integers, for
                    // example "5.0" becomes "5".
                    if (text.endsWith(".0")) text = text.substring(0, text.indexOf(".0"));

                    // The encoded form is type, '*', value, then '#' for each token. Here it is
                    // rebuilt to describe only the single result token.
                    encodedExpression = "S*" + text + "#";
                    tokens.add(new Token(text, 'S'));
                } else {
                    tokens.clear();
                    encodedExpression = "";
                    // A NaN result is turned into a single 'E' token carrying the localized
                    // "undefined" text, so that later input starts fresh.
                    if (evalTokens.get(0).type == 'S' && Double.isNaN(parseInput(evalTokens.get(0).value))) {
                        evalTokens.clear();
                        evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
                        lastResult = getString(R.string.textUndefined);
                    }
                }
                displayText = lastResult;
                lastResult = "";
            }
            updateDisplay();

            TextView resultDisplay = (TextView) findViewById(R.id.textViewOper);
            if (!lastResult.equals("")) {
                counterE = 0;
                if (evalTokens.size() >= 1 && (evalTokens.get(0).type == 'D' || evalTokens.get(0).type == 'S')) {
                    if (evalTokens.get(0).type == 'S' && !Double.isNaN(parseInput(evalTokens.get(0).value)) && !Double.isInfinite(parseInput(evalTokens.get(0).value))) {
                        if (lastResult.toUpperCase().indexOf("E") > -1) applyExponentSpan();
                    } else if (evalTokens.get(0).type == 'S' && Double.isNaN(parseInput(evalTokens.get(0).value))) {
                        evalTokens.clear();
                        evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
                        lastResult = getString(R.string.textUndefined);
                    }
                }
                // counterE is set by applyExponentSpan when a styled exponent is available.
                // Otherwise the plain result text is shown.
                resultDisplay.setText(counterE == 1 ? formattedText : lastResult);
            } else {
                resultDisplay.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    public void showAd() {
        try {
            if (noAdsFlag == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    // After the interstitial closes, the next one is preloaded, unless a load is
                    // already in progress.
                    public void onAdClosed() {
                        if (!interstitialAd.isLoading()) {
                            AdRequest interstitialRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(interstitialRequest);
                        }
                    }
                });
                interstitialAd.show();
                adInterstitialShowed = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void showAdOnBack() {
        if (noAdsFlag == 0) {
            try {
                // If no ad is ready, the back press goes through at once. If showing fails, the
                // flags are set as if the ad had been shown and closed, so exiting is not blocked.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            adExitClosed = true;
                        }
                    });
                    interstitialAd.show();
                    adInterstitialShowed = true;
                } else super.onBackPressed();
            } catch (Exception e1) {
                e1.printStackTrace();
                adInterstitialShowed = true; adExitClosed = true;
                super.onBackPressed();
            }
        }
    }
}
