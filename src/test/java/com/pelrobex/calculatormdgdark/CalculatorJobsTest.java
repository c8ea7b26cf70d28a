/*
 * Drives MainActivity under Robolectric by clicking its keys and reading three views. textView1 is
 * the expression display, textViewOper the running result and textView2 the memory line. Each test
 * seeds default shared preferences as string pairs, builds and sets up the activity, then presses
 * view ids. press idles the main looper after its clicks, so work the clicks posted has run before
 * the assertions read views. Preferences persist within a test, which is why job1 clears them
 * before its second activity.
 */
package com.pelrobex.calculatormdgdark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-9 and 17 of issue 7: the calculator screen driven through its keys. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * keyValues alternate key and value, so an odd count throws at the last key. commit writes
     * synchronously, so the values are in place before the activity is built and reads them.
     */
    private static ActivityController<MainActivity> start(String... keyValues) {
        SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
        e.commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Builds an array two longer, puts tutorialShowed = "1" first and copies the caller's pairs
     * after it. A caller pair with the same key wins because later puts on one editor override
     * earlier ones. job1 shows that with no preferences at all the activity asks for the tutorial
     * instead.
     */
    private static MainActivity calc(String... keyValues) {
        String[] kv = new String[keyValues.length + 2];
        kv[0] = "tutorialShowed";
        kv[1] = "1";
        System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
        return start(kv).get();
    }

    /**
     * Clicks the ids in order, then idles the main looper once for the whole batch.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String display(Activity a) {
        return text(a, R.id.textView1);
    }

    /**
     * Empty when nothing is pending, as after equals or clear.
     */
    private static String result(Activity a) {
        return text(a, R.id.textViewOper);
    }

    @Test
    public void job1_startShowsZeroAppliesSettingsAndOpensTutorialOnFirstStart() {
        // calcTxtColor "8" must give the red colour, and numberFormat "1" a comma decimal key with
        // dot grouping. So 1 2 3 4 , 5 reads 1.234,5 on both lines.
        MainActivity a = calc("calcTxtColor", "8", "numberFormat", "1");
        assertEquals("0", display(a));
        assertEquals("", result(a));
        assertEquals(a.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.textView1)).getCurrentTextColor());
        assertEquals(",", text(a, R.id.ButtonDot));
        press(a, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.ButtonDot, R.id.Button5);
        assertEquals("1.234,5", display(a));
        assertEquals("1.234,5", result(a));

        // Clearing every preference removes tutorialShowed. A fresh activity that gains window
        // focus then starts TutorialactActivity for result with request code 35.
        prefs().edit().clear().commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.windowFocusChanged(true);
        ShadowActivity.IntentForResult started = shadowOf(first.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(35, started.requestCode);
        assertEquals(TutorialactActivity.class.getName(), started.intent.getComponent().getClassName());
        // After an OK result, losing and regaining focus starts nothing more, so the tutorial is
        // requested once.
        shadowOf(first.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        first.windowFocusChanged(false).windowFocusChanged(true);
        assertNull(shadowOf(first.get()).getNextStartedActivityForResult());
    }

    @Test
    public void job2_numberEntryBuildsAGroupedSignedNumber() {
        // A leading dot becomes 0. and leading zeros are dropped. A second dot is ignored, so 0 0
        // 1 2 3 4 . . 5 shows 1,234.5. The sign key toggles the minus, and the result line follows
        // the display.
        MainActivity a = calc();
        press(a, R.id.ButtonDot);
        assertEquals("0.", display(a));
        press(a, R.id.button_clear, R.id.Button0, R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
                R.id.ButtonDot, R.id.ButtonDot, R.id.Button5);
        assertEquals("1,234.5", display(a));
        press(a, R.id.ButtonPlusMinus);
        assertEquals("-1,234.5", display(a));
        assertEquals("-1,234.5", result(a));
        press(a, R.id.ButtonPlusMinus);
        assertEquals("1,234.5", display(a));
    }

    @Test
    public void job3_arithmeticShowsRunningResultAndStoresHistory() {
        // The result line is evaluated as keys arrive, multiplication first: 2 + 3 x 4 gives 14,
        // not 20. Equals moves the value to the display, empties the result line and stores one
        // history row. That row's shown line is expression = value, and its oper holds type*value#
        // pieces: S for numbers, O for operators.
        MainActivity a = calc();
        press(a, R.id.Button2, R.id.ButtonPlus, R.id.Button3);
        assertEquals("2 + 3", display(a));
        assertEquals("5", result(a));
        press(a, R.id.ButtonMultiply, R.id.Button4);
        assertEquals("2 + 3 x 4", display(a));
        assertEquals("14", result(a));
        press(a, R.id.buttonEqual);
        assertEquals("14", display(a));
        assertEquals("", result(a));
        // A new BillingHelper opens the same database the activity wrote to. try-with-resources
        // closes the cursor.
        try (Cursor c = new BillingHelper(a).getAllRecords()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("2 + 3 x 4 = 14", c.getString(c.getColumnIndexOrThrow("shown")));
            assertEquals("S*2#O*+#S*3#O*x#S*4#", c.getString(c.getColumnIndexOrThrow("oper")));
        }
        // An operator right after equals continues from the result: 14 + 1 = 15.
        press(a, R.id.ButtonPlus, R.id.Button1, R.id.buttonEqual);
        assertEquals("15", display(a));
    }

    @Test
    public void job4_clearAndDelete() {
        // Delete removes the number's last digit first, then a whole pending operand, then the
        // operator with its spaces: 12 + 7 becomes 12 + , then 12, and the result shows 12 again.
        // Clear returns to 0 with an empty result line.
        MainActivity a = calc();
        press(a, R.id.Button1, R.id.Button2, R.id.Button3, R.id.ButtonDelete);
        assertEquals("12", display(a));
        press(a, R.id.ButtonPlus, R.id.Button7, R.id.ButtonDelete);
        assertEquals("12 + ", display(a));
        press(a, R.id.ButtonDelete);
        assertEquals("12", display(a));
        assertEquals("12", result(a));
        press(a, R.id.button_clear);
        assertEquals("0", display(a));
        assertEquals("", result(a));
    }

    @Test
    public void job5_functionsThroughApplyOperator() {
        // ButtonRAD is the square-root key here (√9 = 3), followed by x!, xʸ and log10. Sine reads
        // degrees only after the DEG/RAD key switches the stored mode: sin 30 = 0.5, and
        // textViewDEGRAD then reads DEG.
        MainActivity a = calc();
        press(a, R.id.ButtonRAD, R.id.button9, R.id.buttonEqual);
        assertEquals("3", display(a));
        press(a, R.id.Button5, R.id.ButtonXfact, R.id.buttonEqual);
        assertEquals("120", display(a));
        press(a, R.id.Button2, R.id.buttonXY, R.id.Button1, R.id.Button0, R.id.buttonEqual);
        assertEquals("1,024", display(a));
        press(a, R.id.ButtonLog10, R.id.Button1, R.id.Button0, R.id.Button0, R.id.buttonEqual);
        assertEquals("2", display(a));
        assertEquals("RAD", prefs().getString("degradFunction", ""));
        press(a, R.id.ButtonDEGRAD, R.id.ButtonSin, R.id.Button3, R.id.Button0);
        assertEquals("sin 30", display(a));
        assertEquals("0.5", result(a));
        press(a, R.id.buttonEqual);
        assertEquals("0.5", display(a));
        assertEquals("DEG", text(a, R.id.textViewDEGRAD));
    }

    @Test
    public void job6_percentOfTheFirstOperand() {
        // Percent takes that share of the first operand: 200 + 10% is 200 + 20 = 220.
        MainActivity a = calc();
        press(a, R.id.Button2, R.id.Button0, R.id.Button0, R.id.ButtonPlus, R.id.Button1, R.id.Button0,
                R.id.ButtonPercentage);
        assertEquals("200 + 10%", display(a));
        assertEquals("220", result(a));
        press(a, R.id.buttonEqual);
        assertEquals("220", display(a));
    }

    @Test
    public void job7_degRadKeyTogglesStoredModeAndLabel() {
        // The stored degradFunction starts as RAD, and the key's label names the other mode. Both
        // the key and textViewDEGRAD toggle the mode. textViewDEGRAD shows the mode once a
        // function key is pressed, and a stored DEG is honoured at start.
        MainActivity a = calc();
        assertEquals("RAD", prefs().getString("degradFunction", ""));
        assertEquals("DEG", text(a, R.id.ButtonDEGRAD));
        press(a, R.id.ButtonDEGRAD);
        assertEquals("DEG", prefs().getString("degradFunction", ""));
        assertEquals("RAD", text(a, R.id.ButtonDEGRAD));
        press(a, R.id.textViewDEGRAD);
        assertEquals("RAD", prefs().getString("degradFunction", ""));
        assertEquals("DEG", text(a, R.id.ButtonDEGRAD));
        press(a, R.id.ButtonSin, R.id.Button0);
        assertEquals("RAD", text(a, R.id.textViewDEGRAD));

        MainActivity b = calc("degradFunction", "DEG");
        assertEquals("RAD", text(b, R.id.ButtonDEGRAD));
    }

    @Test
    public void job8_memoryPlusRecallClear() {
        // M+ adds the current number to memory, shown as "M n": 5 then 3 gives M 8. Clear leaves
        // memory alone.
        MainActivity a = calc();
        press(a, R.id.Button5, R.id.ButtonMemPlus);
        assertEquals("M 5", text(a, R.id.textView2));
        press(a, R.id.button_clear, R.id.Button3, R.id.ButtonMemPlus);
        assertEquals("M 8", text(a, R.id.textView2));
        press(a, R.id.button_clear, R.id.ButtonMemRecall);
        assertEquals("8", display(a));
        press(a, R.id.ButtonPlus, R.id.ButtonMemRecall);
        assertEquals("8 + 8", display(a));
        assertEquals("16", result(a));
        // Recall replaces only the number being typed after an operator.
        press(a, R.id.ButtonPlus, R.id.Button2, R.id.ButtonMemRecall);
        assertEquals("8 + 8 + 8", display(a));
        assertEquals("24", result(a));
        // Memory clear empties the memory line and leaves the expression untouched.
        press(a, R.id.ButtonMemClear);
        assertEquals("", text(a, R.id.textView2));
        assertEquals("8 + 8 + 8", display(a));
    }

    @Test
    public void job9_errorsUndefinedAndLengthLimit() {
        // Division by zero shows Math error on the result line and, after equals, on the display.
        // √-4 shows Undefined the same way.
        MainActivity a = calc();
        press(a, R.id.Button1, R.id.ButtonDivide, R.id.Button0);
        assertEquals("Math error", result(a));
        press(a, R.id.buttonEqual);
        assertEquals("Math error", display(a));
        press(a, R.id.ButtonRAD, R.id.ButtonPlusMinus, R.id.Button4);
        assertEquals("√-4", display(a));
        assertEquals("Undefined", result(a));
        press(a, R.id.buttonEqual);
        assertEquals("Undefined", display(a));

        // Repeated 1/x presses grow the display until it stops at 500 characters, and none of them
        // opens a dialog. A digit pressed after that is refused with the msgMaxDigits dialog, and
        // the display stays unchanged with an empty result.
        press(a, R.id.button_clear);
        for (int i = 0; i < 167; i++) press(a, R.id.ButtonOnePerX);
        assertEquals(500, display(a).length());
        assertTrue(display(a).startsWith("1/(1/(1/"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        press(a, R.id.Button2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.msgMaxDigits), shadowOf(dialog).getMessage().toString());
        assertEquals(500, display(a).length());
        assertEquals("", result(a));
    }

    @Test
    public void job17_recreatedActivityKeepsDisplayResultAndMemory() {
        // Uses start so the controller is kept for recreate. recreate runs the save and restore
        // path into a new instance.
        ActivityController<MainActivity> c = start("tutorialShowed", "1");
        press(c.get(), R.id.button9, R.id.ButtonMemPlus, R.id.ButtonMultiply, R.id.Button4);
        assertEquals("9 x 4", display(c.get()));
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, c.get() returns the new instance, so the earlier reference must not be
        // reused. The restored expression must still take input: 9 x 42 = 378, and recall still
        // gives 9.
        MainActivity a = c.get();
        assertEquals("9 x 4", display(a));
        assertEquals("36", result(a));
        assertEquals("M 9", text(a, R.id.textView2));
        press(a, R.id.Button2, R.id.buttonEqual);
        assertEquals("378", display(a));
        press(a, R.id.button_clear, R.id.ButtonMemRecall);
        assertEquals("9", display(a));
    }
}
