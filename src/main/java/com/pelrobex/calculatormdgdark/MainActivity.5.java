package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.android.billingclient.api.i;

/**
 * Implements the billing library interface i. The sizing below does not depend on it.
 */
public class MainActivity extends Activity implements i {

    // Layout mode: 1 when the container is taller than wide, 2 when it is wider than tall
    public Integer adViewMode;

    /**
     * Sizes text in sp and, in the taller-than-wide mode, sets widths from the current measured
     * sizes of the views. It should run after layout; before that getHeight and getWidth return 0
     * and every size derived below becomes -1. isLandscape only changes the ratios in mode 2.
     */
    public void applyLayoutSizes(boolean isLandscape) {
        try {
            // Get the space of the main activity
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

            // Width is in pixel
            int mainContainerWidth = metrics.widthPixels;
    
            try {
                // If the container id is missing from the layout, findViewById gives null. The
                // call on it then throws NullPointerException, which the catch below turns into
                // "keep the current mode" and leaves mainContainerWidth at the screen width.
                View mainContainer = findViewById(R.id.container);
                // The container can be narrower than the display, for example in split screen.
                // Before the first layout pass its width is 0, which makes every width computed
                // from this 0 as well.
                mainContainerWidth = Math.min(mainContainerWidth, mainContainer.getWidth());
    
                // Switch layout depending on width
                if (mainContainer.getWidth() > mainContainer.getHeight()) {
                        int newAdViewMode = 2;
                        // adViewMode is an Integer, so this compare unboxes it. While it is still
                        // null this throws NullPointerException, the catch below swallows it, and
                        // the mode stays null.
                        if (newAdViewMode != adViewMode) {
                            adViewMode = newAdViewMode;
                        }
                }
                else {
                    int newAdViewMode = 1;
                    if (newAdViewMode != adViewMode) {
                        adViewMode = newAdViewMode;
                    }
                }
            }
            catch (NullPointerException e) {
                // Keep the current layout mode
            }
    
            // A null adViewMode fails to unbox here. The outer catch then returns early, so
            // neither layout branch runs and the superscript spans below are never applied. Any
            // mode other than 1 or 2 skips both branches but still reaches the span step.
            if (adViewMode == 1) {  // Portrait layout
                    // Set the text size of the text view
                    TextView TextView0 = (TextView)findViewById(R.id.textViewOper);
                    TextView TextViewRes = (TextView)findViewById(R.id.textView2);
                    TextView TextViewDegRad = (TextView)findViewById(R.id.textViewDEGRAD);
    
                    // The display text is 80% of the view height to leave vertical padding.
                    // Example: a 100 px view gives 80 px.
                    float height = TextView0.getHeight()*0.8f;
                    // Dividing by scaledDensity turns pixels into sp, the unit setTextSize(float)
                    // expects. Example: 80 px at scaledDensity 2.0 gives 40 sp, then 39 sp after
                    // the minus 1 below.
                    float textSize = height / metrics.scaledDensity;
                    // Minus 1 to not touch the borders...
                    textSize = textSize - 1;
                    // All three text views share the size computed from textViewOper's height, so
                    // they must sit in rows of the same height.
                    TextViewRes.setTextSize(textSize);
                    TextViewDegRad.setTextSize(textSize);
                    TextView0.setTextSize(textSize);
    
                    // Set the text size of the button text

                    Button Button7 = (Button)findViewById(R.id.Button7);
                    // The digit and operator sizes are derived from Button7 alone, which assumes
                    // all keypad buttons share its height.
                    float buttonHeight = Button7.getHeight();
                    // Operators get 70% of the height and digits 60%. Example: a 150 px button at
                    // density 3.0 gives 29 sp and 34 sp after the minus 1.
                    float textSizePortrait = buttonHeight*0.6f / metrics.scaledDensity;
                    float textSizeOperations = buttonHeight*0.7f / metrics.scaledDensity;
                    // Minus 1 to not touch the borders...
                    textSizePortrait = textSizePortrait - 1;
                    textSizeOperations = textSizeOperations - 1;
                    ((Button)findViewById(R.id.Button1)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button2)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button3)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button4)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button5)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button6)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button7)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button8)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.button9)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button0)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.ButtonPlusMinus)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.ButtonDot)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.ButtonDivide)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonMultiply)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonPlus)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonMinus)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.buttonEqual)).setTextSize(textSizeOperations);

                    // Set the text size of the other buttons
                    float otherButtonHeight = ((Button)findViewById(R.id.ButtonMemClear)).getHeight();
                    // The function rows use 50% of ButtonMemClear's height. Example: 90 px at
                    // density 3.0 gives 14 sp after the minus 1.
                    float textSizeOther = otherButtonHeight*0.5f / metrics.scaledDensity;
                    // Minus 1 to not touch the borders...
                    textSizeOther = textSizeOther - 1;
                    ((Button)findViewById(R.id.button_clear)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonMemClear)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonMemRecall)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonMemPlus)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonMemMinus)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonPercentage)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonRAD)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonOnePerX)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonX2)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonXY)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonLn)).setTextSize(textSizeOther);
                    // Trigonometry
                    ((Button)findViewById(R.id.ButtonSin)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonCos)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonTan)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonXfact)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonX3)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.Button10x)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonPOpened)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonPClosed)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonPI)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonE)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonLog10)).setTextSize(textSizeOther);
                    // Trigonometry hyperbolic
                    ((Button)findViewById(R.id.ButtonSinh)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonCosh)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonTanh)).setTextSize(textSizeOther);
                    // Trigonometry inverse
                    ((Button)findViewById(R.id.ButtonSinMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonCosMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonTanMinus1)).setTextSize(textSizeOther);
                    // Trigonometry inverse hyperbolic
                    ((Button)findViewById(R.id.ButtonSinhMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonCoshMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonTanhMinus1)).setTextSize(textSizeOther);
                    // RAD3
                    ((Button)findViewById(R.id.ButtonRAD3)).setTextSize(textSizeOther);
                    // DEG RAD
                    ((Button)findViewById(R.id.ButtonDEGRAD)).setTextSize(textSizeOther);

                    // Set the width of the buttons of the Memory dedicated rows (width = container width * 4/6 / 4)
                    int memoryButtonWidth = mainContainerWidth*4/6/4;
                    // This uses integer arithmetic, so each step truncates. Example: 1080 px gives
                    // 1080*4/6/4 = 180, and 180*35/100 = 63.
                    int memoryButtonWidthLarge = memoryButtonWidth*35/100;
                    // The inverse-function buttons are 35% wider so that their "-1" superscript
                    // fits. Example: 180 + 63 = 243 px.
                    memoryButtonWidthLarge = memoryButtonWidth + memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.ButtonMemClear)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonMemRecall)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonMemPlus)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonMemMinus)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonPercentage)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonRAD)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonOnePerX)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonX2)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.buttonXY)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonLn)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonSin)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.buttonCos)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.buttonTan)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonXfact)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonX3)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.Button10x)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.buttonPOpened)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.buttonPClosed)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonPI)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonE)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonLog10)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonSinh)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonCosh)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonTanh)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonSinMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.buttonCosMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.buttonTanMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.ButtonSinhMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.ButtonCoshMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.ButtonTanhMinus1)).getLayoutParams().width = memoryButtonWidthLarge;
                    ((Button)findViewById(R.id.ButtonRAD3)).getLayoutParams().width = memoryButtonWidth;
                    ((Button)findViewById(R.id.ButtonDEGRAD)).getLayoutParams().width = memoryButtonWidth;

                    // Request a new layout pass to apply the widths
                    ((Button)findViewById(R.id.ButtonSinMinus1)).requestLayout();
            }
            else if (adViewMode == 2) {
                    // Set the text size of the text view
                    TextView TextView0 = (TextView)findViewById(R.id.textViewOper);
                    TextView TextViewRes = (TextView)findViewById(R.id.textView2);
                    TextView TextViewDegRad = (TextView)findViewById(R.id.textViewDEGRAD);
    
                    // The same 80% ratio as in the taller-than-wide branch. Only the button ratios
                    // differ in this mode.
                    float heightdb = TextView0.getHeight()*0.8f;
                    float textSize = heightdb / metrics.scaledDensity;
    
                    // Minus 1 to not touch the borders...
                    textSize = textSize - 1;
    
                    // The factor of 1 leaves the size unchanged.
                    TextViewRes.setTextSize(textSize*1);
                    TextViewDegRad.setTextSize(textSize*1);
                    TextView0.setTextSize(textSize*1);
    
                    // Set the text size of the button text
                    Button Button7 = (Button)findViewById(R.id.Button7);
                    float buttonHeight = Button7.getHeight();
                    // The wider layout uses slightly larger ratios, 65% for digits and 75% for
                    // operators, because the buttons are shorter than in portrait.
                    float textSizePortrait = buttonHeight*0.65f / metrics.scaledDensity;
                    float textSizeOperations = buttonHeight*0.75f / metrics.scaledDensity;
                    float plusMinusTextSize = 0;
                    // The plus-minus label is sized on its own at 60% of the height, or 50% when
                    // isLandscape is true. Every other digit uses textSizePortrait.
                    if (!isLandscape) {
                        plusMinusTextSize = buttonHeight*0.6f / metrics.scaledDensity;
                    }
                    else {
                        plusMinusTextSize = buttonHeight*0.5f / metrics.scaledDensity;
                    }

                    // Minus 1 to not touch the borders...
                    textSizePortrait = textSizePortrait - 1;
                    textSizeOperations = textSizeOperations - 1;
                    plusMinusTextSize = plusMinusTextSize - 1;

                    ((Button)findViewById(R.id.Button1)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button2)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button3)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button4)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button5)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button6)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button7)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button8)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.button9)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.Button0)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.ButtonPlusMinus)).setTextSize(plusMinusTextSize);
                    ((Button)findViewById(R.id.ButtonDot)).setTextSize(textSizePortrait);
                    ((Button)findViewById(R.id.ButtonDivide)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonMultiply)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonPlus)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.ButtonMinus)).setTextSize(textSizeOperations);
                    ((Button)findViewById(R.id.buttonEqual)).setTextSize(textSizeOperations);

                    // Set the text size of the other buttons
                    Button memRecallButton = (Button)findViewById(R.id.ButtonMemRecall);
                    // In this mode the buttons can be wider than tall or the reverse, so the
                    // smaller side bounds the text. Example: 120 x 80 px uses 80 px.
                    float originalSize = Math.min(memRecallButton.getHeight(), memRecallButton.getWidth());
                    float textSizeClear = 0;
                    float textSizeOther = 0;
                    // Clear and the memory keys get a larger ratio than the function keys.
                    // Example: 80 px at density 2.0 gives 23 sp and 19 sp when isLandscape is
                    // false, and 21 sp and 17 sp when it is true.
                    if (!isLandscape) {
                        textSizeClear = originalSize*0.6f / metrics.scaledDensity;
                        textSizeOther = originalSize*0.5f / metrics.scaledDensity;
                    }
                    else {
                        textSizeClear = originalSize*0.55f / metrics.scaledDensity;
                        textSizeOther = originalSize*0.45f / metrics.scaledDensity;
                    }

                    // Minus 1 to not touch the borders...
                    textSizeClear = textSizeClear - 1;
                    textSizeOther = textSizeOther - 1;

                    ((Button)findViewById(R.id.button_clear)).setTextSize(textSizeClear);
                    ((Button)findViewById(R.id.ButtonMemClear)).setTextSize(textSizeClear);
                    ((Button)findViewById(R.id.ButtonMemRecall)).setTextSize(textSizeClear);
                    ((Button)findViewById(R.id.ButtonMemPlus)).setTextSize(textSizeClear);
                    ((Button)findViewById(R.id.ButtonMemMinus)).setTextSize(textSizeClear);
                    ((Button)findViewById(R.id.ButtonPercentage)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonRAD)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonOnePerX)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonX2)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonXY)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonLn)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonSin)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonCos)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonTan)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonXfact)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonX3)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.Button10x)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonPOpened)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonPClosed)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonPI)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonE)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonLog10)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonSinh)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonCosh)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonTanh)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonSinMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonCosMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.buttonTanMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonSinhMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonCoshMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonTanhMinus1)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonRAD3)).setTextSize(textSizeOther);
                    ((Button)findViewById(R.id.ButtonDEGRAD)).setTextSize(textSizeOther);
            }
        }
        catch (Exception e) {
            // Any failure while sizing, including a null view or a null adViewMode, ends the
            // method here. The span labels below are then left as they were.
            e.printStackTrace();
            return;
        }

        // Each label puts a span on the first occurrence of its marker character. If a translated
        // string lacks the marker, indexOf returns -1 and setSpan throws. The empty catch then
        // silently skips that label and every label after it.
        try {
            String bt_Radical3 = getString(R.string.bt_radical3);
            Spannable bt_Radical3_span = new SpannableString(bt_Radical3);
            // The span covers exactly one character, the first "3". SPAN_INCLUSIVE_EXCLUSIVE means
            // text inserted at the start would join the span and text inserted at the end would
            // not.
            bt_Radical3_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_Radical3.indexOf("3"), bt_Radical3.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonRAD3)).setText(bt_Radical3_span);

            String bt_x2 = getString(R.string.bt_x2);
            Spannable bt_x2_span = new SpannableString(bt_x2);
            // Raises only the first "2" in the label. The other characters keep the button's
            // normal size.
            bt_x2_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_x2.indexOf("2"), bt_x2.indexOf("2") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonX2)).setText(bt_x2_span);

            String bt_x3 = getString(R.string.bt_x3);
            Spannable bt_x3_span = new SpannableString(bt_x3);
            bt_x3_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_x3.indexOf("3"), bt_x3.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonX3)).setText(bt_x3_span);

            String bt_xy = getString(R.string.bt_xy);
            Spannable bt_xy_span = new SpannableString(bt_xy);
            bt_xy_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_xy.indexOf("y"), bt_xy.indexOf("y") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.buttonXY)).setText(bt_xy_span);

            String bt_10x = getString(R.string.bt_10x);
            Spannable bt_10x_span = new SpannableString(bt_10x);
            bt_10x_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_10x.indexOf("x"), bt_10x.indexOf("x") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.Button10x)).setText(bt_10x_span);

            String bt_log10 = getString(R.string.bt_log10);
            Spannable bt_log10_span = new SpannableString(bt_log10);
            // For log10 the two-character "10" is made smaller and is not raised, so the span
            // length is 2.
            bt_log10_span.setSpan(new ScaledTextSpan(0.6f), bt_log10.indexOf("10"), bt_log10.indexOf("10") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonLog10)).setText(bt_log10_span);

            String bt_sin_1 = getString(R.string.bt_sin_1);
            Spannable bt_sin_1_span = new SpannableString(bt_sin_1);
            // The inverse labels use a lower first argument, 0.40 instead of 0.5, for the
            // two-character "-1" superscript. This goes with the 35% wider buttons set in the
            // taller-than-wide mode.
            bt_sin_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_sin_1.indexOf("-1"), bt_sin_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonSinMinus1)).setText(bt_sin_1_span);

            String bt_cos_1 = getString(R.string.bt_cos_1);
            Spannable bt_cos_1_span = new SpannableString(bt_cos_1);
            bt_cos_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_cos_1.indexOf("-1"), bt_cos_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.buttonCosMinus1)).setText(bt_cos_1_span);

            String bt_tan_1 = getString(R.string.bt_tan_1);
            Spannable bt_tan_1_span = new SpannableString(bt_tan_1);
            bt_tan_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_tan_1.indexOf("-1"), bt_tan_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.buttonTanMinus1)).setText(bt_tan_1_span);

            String bt_sinh_1 = getString(R.string.bt_sinh_1);
            Spannable bt_sinh_1_span = new SpannableString(bt_sinh_1);
            bt_sinh_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_sinh_1.indexOf("-1"), bt_sinh_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonSinhMinus1)).setText(bt_sinh_1_span);

            String bt_cosh_1 = getString(R.string.bt_cosh_1);
            Spannable bt_cosh_1_span = new SpannableString(bt_cosh_1);
            bt_cosh_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_cosh_1.indexOf("-1"), bt_cosh_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonCoshMinus1)).setText(bt_cosh_1_span);

            String bt_tanh_1 = getString(R.string.bt_tanh_1);
            Spannable bt_tanh_1_span = new SpannableString(bt_tanh_1);
            bt_tanh_1_span.setSpan(new ExponentSpan(0.40f, 0.7f), bt_tanh_1.indexOf("-1"), bt_tanh_1.indexOf("-1") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonTanhMinus1)).setText(bt_tanh_1_span);
        } catch (Exception e) { }
    }
}
