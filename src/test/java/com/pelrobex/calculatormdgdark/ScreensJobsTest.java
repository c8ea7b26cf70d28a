/*
 * Robolectric tests that drive the calculator's screens through their views and check what reaches
 * the display, the default preferences, the clipboard and the activities started: the history
 * list, the menu, the settings, the tutorial, the key picker and the rate prompt. A screen opened
 * for a result is taken from MainActivity's shadow and built with that same intent. It is then
 * clicked until it finishes, and its result code and data are handed back through receiveResult,
 * the path an onActivityResult call would take. Preferences are the state the screens share: setUp
 * marks the tutorial as shown, and the rate-prompt tests seed launch counts and dates before each
 * MainActivity launch.
 */
package com.pelrobex.calculatormdgdark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Robolectric gives each test a fresh application, so preferences and the latest-dialog records
 * start empty for each test; within one test they persist, which is why the rate-prompt test
 * resets ShadowDialog itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; launch dates are back-dated by
     * multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The default preferences the screens read and write; assertions read setting values back from
     * here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Marks the tutorial as shown for every test; commit writes it synchronously, so it is in
        // place before any activity starts, and tutorialWalksStepsAndStoresShown removes it to see
        // the tutorial store it again.
        prefs.edit().putString("tutorialShowed", "1").commit();
    }

    /**
     * Each call is a new launch run through create, start and resume, so the rate-prompt tests
     * count one launch per call.
     */
    private static MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Clicks the keys in the given order, then idles the main looper so work the clicks posted has
     * run before anything is asserted.
     */
    private static void keys(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Pops the next activity a started for a result, or null once none is left, which the end of
     * menuCommandsReachMainActivity checks.
     */
    private static IntentForResult next(Activity a) { return shadowOf(a).getNextStartedActivityForResult(); }

    /**
     * Asserts the launch was the history screen with request code 2, then builds that screen from
     * the same intent so it gets whatever extras MainActivity added.
     */
    private static ListActivityGreenCalc history(IntentForResult req) {
        assertEquals(2, req.requestCode);
        assertEquals(ListActivityGreenCalc.class.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ListActivityGreenCalc.class, req.intent).setup().get();
    }

    private static ListView list(Activity h) { return (ListView) h.findViewById(R.id.list_data); }

    /**
     * Asks the adapter for a fresh view of row pos, with no recycled view, and reads its text;
     * each row is expected to be a TextView, or the cast fails.
     */
    private static String row(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv)).getText().toString();
    }

    /** Opens the history from m, taps row pos and hands the result back to m. */
    private static void replay(MainActivity m, int pos) {
        m.openHistory(null);
        IntentForResult req = next(m);
        ListActivityGreenCalc h = history(req);
        ListView lv = list(h);
        // Clicks with the row's view, position and id, the arguments a real tap would pass to the
        // item listener.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        assertTrue(h.isFinishing());
        // Delivers the history's result code and data to m as if it were returning from the
        // history screen.
        shadowOf(m).receiveResult(req.intent, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
    }

    /** Opens the menu from m, clicks the button and hands the menu's result back to m. */
    private static void menu(MainActivity m, int buttonId) {
        m.openSettings(null);
        IntentForResult req = next(m);
        assertEquals(14, req.requestCode);
        assertEquals(MenuActivity.class.getName(), req.intent.getComponent().getClassName());
        // Clears the application-wide queue of started activities so nextPlain afterwards sees
        // only what the menu command itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, req.intent).setup().get();
        menu.findViewById(buttonId).performClick();
        assertTrue(menu.isFinishing());
        shadowOf(m).receiveResult(req.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    /**
     * Next activity started without a result anywhere in the app, such as the share chooser and
     * the store links.
     */
    private static Intent nextPlain() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void historyListsReturnsAndClears() {
        MainActivity m = main();
        // 2 + 3 = 5 and then clear: the display goes back to "0" while the history keeps the
        // entry.
        keys(m, R.id.Button2, R.id.ButtonPlus, R.id.Button3, R.id.buttonEqual, R.id.button_clear);
        assertEquals("0", text(m, R.id.textView1));
        m.openHistory(null);
        IntentForResult req = next(m);
        ListActivityGreenCalc h = history(req);
        ListView lv = list(h);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("2 + 3 = 5", row(lv, 0));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
        assertTrue(h.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        // Handing the history result back puts the expression on the main line and its result on
        // textViewOper: "2 + 3" and "5".
        shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        assertEquals("2 + 3", text(m, R.id.textView1));
        assertEquals("5", text(m, R.id.textViewOper));

        m.openHistory(null);
        h = history(next(m));
        h.findViewById(R.id.btn_clear_hist).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the confirmation leaves the list at one row; only the positive
        // button below empties it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(h).getAdapter().getCount());
        h.findViewById(R.id.btn_clear_hist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper before counting so any work the click posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(h).getAdapter().getCount());
    }

    @Test
    public void menuCommandsReachMainActivity() {
        MainActivity m = main();
        // The Settings command leads MainActivity to start CustomSettingsActivity for a result,
        // with request code 1.
        menu(m, R.id.ButtonMenuSettings);
        IntentForResult settings = next(m);
        assertEquals(1, settings.requestCode);
        assertEquals(CustomSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        menu(m, R.id.ButtonMenuAbout);
        // About shows an alert dialog whose message is the short version string.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(m.getString(R.string.versionShort), shadowOf(about).getMessage().toString());

        menu(m, R.id.ButtonMenuShare);
        // Share starts a chooser wrapping an ACTION_SEND intent whose text holds the package's
        // store id.
        Intent chooser = nextPlain();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.pelrobex.calculatormdgdark"));

        menu(m, R.id.ButtonMenuRate);
        // Rate opens the store's details page for this package as an ACTION_VIEW link.
        Intent rate = nextPlain();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pelrobex.calculatormdgdark", rate.getDataString());

        menu(m, R.id.ButtonMenuMoreApps);
        // More apps opens a store search by publisher; only the prefix is checked.
        Intent more = nextPlain();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));

        // Same round trip as menu() but with the back button: the menu finishes, and once its
        // result is handed back neither queue holds a started activity.
        m.openSettings(null);
        IntentForResult req = next(m);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, req.intent).setup().get();
        menu.findViewById(R.id.btn_menu_back).performClick();
        assertTrue(menu.isFinishing());
        shadowOf(m).receiveResult(req.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertNull(nextPlain());
        assertNull(next(m));
    }

    @Test
    public void settingsAreStoredAndAppliedOnReturn() {
        MainActivity m = main();
        // Types 1234.5; with the default settings it shows grouped as "1,234.5".
        keys(m, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.ButtonDot, R.id.Button5);
        assertEquals("1,234.5", text(m, R.id.textView1));
        // Command "1" starts the settings screen, the same one that the menu's Settings button
        // leads to.
        m.handleMenuCommand("1");
        IntentForResult req = next(m);
        CustomSettingsActivity s = Robolectric.buildActivity(CustomSettingsActivity.class, req.intent).setup().get();
        s.findViewById(R.id.radioNumberFormat2).performClick();
        s.findViewById(R.id.radioErrorFormat2).performClick();
        s.findViewById(R.id.radioTextColorRed).performClick();
        // Each radio click writes its preference at once, before the back button: both formats
        // store "1", and red, at position 8 in COLOR_RADIOS, stores "8".
        assertEquals("1", prefs.getString("numberFormat", null));
        assertEquals("1", prefs.getString("errorFormat", null));
        assertEquals("8", prefs.getString("calcTxtColor", null));
        s.findViewById(R.id.btn_settings_back).performClick();
        assertTrue(s.isFinishing());
        shadowOf(m).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Once the result is back, the display is reformatted with swapped separators, "1.234,5",
        // and the dot key shows ",".
        assertEquals("1.234,5", text(m, R.id.textView1));
        assertEquals(",", text(m, R.id.ButtonDot));
        assertEquals(m.getResources().getColor(R.color.red), ((TextView) m.findViewById(R.id.textView1)).getCurrentTextColor());
        // 20! = 2,432,902,008,176,640,000, shown with a comma as the decimal point:
        // "2,432902008176E18".
        keys(m, R.id.button_clear, R.id.Button2, R.id.Button0, R.id.ButtonXfact);
        assertEquals("2,432902008176E18", text(m, R.id.textViewOper));
    }

    @Test
    public void longPressOnDisplayCopiesIt() {
        MainActivity m = main();
        keys(m, R.id.Button1, R.id.Button2, R.id.ButtonPlus, R.id.Button3);
        // A long click on the display is consumed and opens a popup with a single Copy item.
        assertTrue(m.findViewById(R.id.textView1).performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(1, popup.getMenu().size());
        MenuItem copy = popup.getMenu().getItem(0);
        assertEquals(m.getString(android.R.string.copy), copy.getTitle().toString());
        // Runs the item's listener directly, since the popup is not drawn; it returns true and
        // copies the expression "12 + 3".
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(copy));
        ClipboardManager cb = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12 + 3", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // A plain click on the result line opens a second popup, whose copy gives the live result
        // 12 + 3 = 15.
        m.findViewById(R.id.textViewOper).performClick();
        PopupMenu second = ShadowPopupMenu.getLatestPopupMenu();
        assertNotSame(popup, second);
        shadowOf(second).getOnMenuItemClickListener().onMenuItemClick(second.getMenu().getItem(0));
        assertEquals("15", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // After equals, a click on the result line opens no new popup: the latest one is still the
        // second.
        keys(m, R.id.buttonEqual);
        m.findViewById(R.id.textViewOper).performClick();
        assertSame(second, ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void tutorialWalksStepsAndStoresShown() {
        // Removed so the tutorial can be seen storing "1" only after its last step.
        prefs.edit().remove("tutorialShowed").commit();
        ActivityController<TutorialactActivity> c = Robolectric.buildActivity(TutorialactActivity.class).setup();
        c.windowFocusChanged(true);
        TutorialactActivity t = c.get();
        int[] messages = {R.string.tutorialMessage1, R.string.tutorialMessage2, R.string.tutorialMessage3,
                R.string.tutorialMessage4, R.string.tutorialMessage5, R.string.tutorialMessage6};
        // Each of the six steps shows its message, and the activity stays open with the key unset
        // until the OK after the last one.
        for (int i = 0; i < messages.length; i++) {
            assertEquals(t.getString(messages[i]), text(t, R.id.tutorialMessageText));
            assertFalse(t.isFinishing());
            assertNull(prefs.getString("tutorialShowed", null));
            if (i == 2 || i == 3) {
                // The hand stands at the field's centre on step 3 and is centred over it on step 4.
                shadowOf(Looper.getMainLooper()).runOneTask();
                // runOneTask above runs one posted task before the hand's X is read.
                View hand = t.findViewById(R.id.tutorialHand);
                View field = t.findViewById(i == 2 ? R.id.LinearLayoutTextView1T : R.id.textViewOperT);
                int[] at = new int[2];
                field.getLocationOnScreen(at);
                // Example: a field at x = 100 and 200 wide puts the hand at 200 on step 3, and a
                // 40-wide hand at 200 − 20 = 180 on step 4.
                assertEquals(at[0] + field.getWidth() / 2 - (i == 3 ? hand.getWidth() / 2 : 0), hand.getX(), 0);
            }
            t.findViewById(R.id.tutorialMessageButtonOK).performClick();
        }
        // The OK after the sixth message finishes the tutorial and stores "1".
        assertTrue(t.isFinishing());
        assertEquals("1", prefs.getString("tutorialShowed", null));
    }

    /**
     * Opens the key picker as a caller would, with the current key value and the name to echo
     * back.
     */
    private static PickButtonActivity pick(String value, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PickButtonActivity.class)
                .putExtra("currentButtonValue", value).putExtra("currentButtonName", name);
        return Robolectric.buildActivity(PickButtonActivity.class, i).setup().get();
    }

    /**
     * Clicks the one view anywhere in the window whose text contains the platform OK string;
     * findViewsWithText matches by substring, ignoring case, and zero or several matches fail the
     * assert.
     */
    private static void ok(Activity p) {
        ArrayList<View> found = new ArrayList<>();
        p.getWindow().getDecorView().findViewsWithText(found, p.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void pickButtonReturnsTappedKeyAndName() {
        // Starting on "LN", tapping PI and then OK returns "PI" with the name "key7" unchanged.
        PickButtonActivity p = pick("LN", "key7");
        p.findViewById(R.id.buttPI).performClick();
        ok(p);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent r = shadowOf(p).getResultIntent();
        assertEquals("PI", r.getStringExtra("currentButtonValue"));
        assertEquals("key7", r.getStringExtra("currentButtonName"));
    }

    /**
     * Seeds the three values the rate prompt reads; commit writes them before the next main()
     * launch.
     */
    private void launches(long count, long first, long last) {
        prefs.edit().putLong("launch_count", count).putLong("date_firstlaunch", first).putLong("date_lastlaunch", last).commit();
    }

    @Test
    public void ratePromptFromFifthLaunchADayAfterFirst() {
        long now = System.currentTimeMillis();
        // Three earlier launches, the first two days ago: launch 4 shows nothing, launch 5 shows
        // the prompt, and each launch raises launch_count by one.
        launches(3, now - 2 * DAY, now - 2 * DAY);
        main();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, prefs.getLong("launch_count", 0));
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertEquals(5, prefs.getLong("launch_count", 0));
        // The title is msgRateRate, a space, then the app name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msgRateRate) + " " + RuntimeEnvironment.getApplication().getString(R.string.app_name), shadowOf(d).getTitle().toString());
    }

    /**
     * Parallel to COLORS: the radio at index i must turn the screens to colour i.
     */
    private static final int[] COLOR_RADIOS = {R.id.radioTextColorGreen, R.id.radioTextColorNeonBlue,
            R.id.radioTextColorWhite, R.id.radioTextColorOrange, R.id.radioTextColorYellow, R.id.radioTextColorTurquoise,
            R.id.radioTextColorLime, R.id.radioTextColorLightIndigo, R.id.radioTextColorRed, R.id.radioTextColorC9,
            R.id.radioTextColorC10, R.id.radioTextColorC11};
    private static final int[] COLORS = {R.color.green, R.color.neonblue, R.color.white, R.color.lightorange,
            R.color.yellow, R.color.turquoise, R.color.lime, R.color.lightindigo, R.color.red, R.color.c9,
            R.color.c10, R.color.c11};

    /**
     * A new settings screen with no intent; each call reads the preferences again, so it shows
     * what an earlier instance stored.
     */
    private static CustomSettingsActivity settings() {
        return Robolectric.buildActivity(CustomSettingsActivity.class).setup().get();
    }

    private static boolean checked(Activity a, int id) { return ((RadioButton) a.findViewById(id)).isChecked(); }

    @Test
    public void everySettingReadsBackAsStoredAndEachColourReachesTheScreens() {
        int[][] groups = {
                {R.id.radioFont2, R.id.radioFont1},
                {R.id.radioDisplayLine2, R.id.radioDisplayLine3, R.id.radioDisplayLine4, R.id.radioDisplayLine5, R.id.radioDisplayLine1},
                {R.id.radioDecNumber1, R.id.radioDecNumber2, R.id.radioDecNumber3, R.id.radioDecNumber4, R.id.radioDecNumber6, R.id.radioDecNumberAny},
                {R.id.radioNumberFormat2, R.id.radioNumberFormat1},
                {R.id.radioErrorFormat2, R.id.radioErrorFormat1}};
        // For each exclusive group, clicking one option and reopening settings shows that option,
        // and only it, checked.
        for (int[] group : groups) {
            for (int id : group) {
                settings().findViewById(id).performClick();
                CustomSettingsActivity again = settings();
                for (int other : group) assertEquals(other == id, checked(again, other));
            }
        }
        // Sound and animations start checked, and each click on a new instance flips the stored
        // value.
        for (int id : new int[] {R.id.radioSound, R.id.radioAnimations}) {
            assertTrue(checked(settings(), id));
            settings().findViewById(id).performClick();
            assertFalse(checked(settings(), id));
            settings().findViewById(id).performClick();
            assertTrue(checked(settings(), id));
        }
        MainActivity m = main();
        // Captures a settings request only to reuse its intent when handing results back to m.
        m.handleMenuCommand("1");
        IntentForResult req = next(m);
        // Walks from the last colour down; each pick must read back as the only checked radio.
        for (int i = COLOR_RADIOS.length - 1; i >= 0; i--) {
            settings().findViewById(COLOR_RADIOS[i]).performClick();
            CustomSettingsActivity again = settings();
            for (int j = 0; j < COLOR_RADIOS.length; j++) assertEquals(i == j, checked(again, COLOR_RADIOS[j]));
            // A cancelled result with no data is enough for MainActivity to reapply the stored
            // colour to both display lines.
            shadowOf(m).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
            int color = m.getResources().getColor(COLORS[i]);
            assertEquals(color, ((TextView) m.findViewById(R.id.textView1)).getCurrentTextColor());
            assertEquals(color, ((TextView) m.findViewById(R.id.textViewOper)).getCurrentTextColor());
            m.openHistory(null);
            // The history title takes the same colour.
            assertEquals(color, ((TextView) history(next(m)).findViewById(R.id.hist_title)).getCurrentTextColor());
        }
    }

    @Test
    public void historyIsNewestFirstAndKeepsRawValuesAcrossNumberFormats() {
        MainActivity m = main();
        // 1234.5 + 1 = 1235.5, then sin 0; the history lists the newest entry first.
        keys(m, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.ButtonDot, R.id.Button5,
                R.id.ButtonPlus, R.id.Button1, R.id.buttonEqual);
        keys(m, R.id.Button0, R.id.ButtonSin, R.id.Button0, R.id.buttonEqual);
        m.openHistory(null);
        ListView lv = list(history(next(m)));
        assertEquals(2, lv.getAdapter().getCount());
        // The sin row ends with the RAD label in brackets; if it does not, the assert message
        // shows the row.
        assertTrue(row(lv, 0), row(lv, 0).endsWith(" (" + m.getString(R.string.bt_RAD) + ")"));
        assertEquals("1,234.5 + 1 = 1,235.5", row(lv, 1));
        // Switches the number format directly in preferences; the cancelled settings round trip
        // below makes MainActivity apply it.
        prefs.edit().putString("numberFormat", "1").commit();
        m.handleMenuCommand("1");
        shadowOf(m).receiveResult(next(m).intent, Activity.RESULT_CANCELED, null);
        // Replaying the older row shows it in the new format, "1.234,5 + 1" and "1.235,5", and the
        // angle label stays empty for it.
        replay(m, 1);
        assertEquals("1.234,5 + 1", text(m, R.id.textView1));
        assertEquals("1.235,5", text(m, R.id.textViewOper));
        assertEquals("", text(m, R.id.textViewDEGRAD));
        // Equals on the replayed expression puts 1.235,5 on the main line and adds a third history
        // entry.
        keys(m, R.id.buttonEqual);
        assertEquals("1.235,5", text(m, R.id.textView1));
        m.openHistory(null);
        assertEquals(3, list(history(next(m))).getAdapter().getCount());
    }

    @Test
    public void pickButtonKeysMatchTheirRowsBothWays() {
        // The rows' container is the parent of PI's row; each child group with an id is one row
        // whose first child is its key.
        ViewGroup rows = (ViewGroup) ((ViewGroup) pick("none", "n").findViewById(R.id.rowbuttPI).getParent());
        Set<String> values = new HashSet<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            if (!(rows.getChildAt(r) instanceof ViewGroup) || rows.getChildAt(r).getId() == View.NO_ID) continue;
            int rowId = rows.getChildAt(r).getId();
            int buttonId = ((ViewGroup) rows.getChildAt(r)).getChildAt(0).getId();
            // A new picker for each row: PI is tapped first, and tapping the row's key afterwards
            // must leave only that row pressed.
            PickButtonActivity p = pick("none", "n");
            p.findViewById(R.id.buttPI).performClick();
            p.findViewById(buttonId).performClick();
            assertOnlyPressed(p, rowId);
            ok(p);
            String value = shadowOf(p).getResultIntent().getStringExtra("currentButtonValue");
            // Each returned value must be new; the message names a repeat.
            assertTrue(value, values.add(value));
            // Reopening with that value must preselect the same row, the other direction of the
            // match.
            assertOnlyPressed(pick(value, "n"), rowId);
        }
        // Twenty rows, each with its own value.
        assertEquals(20, values.size());
    }

    /**
     * A row counts as pressed when its background was created from the pressed drawable; only
     * rowId may be pressed, and a failure names the row by its resource entry name.
     */
    private static void assertOnlyPressed(Activity p, int rowId) {
        ViewGroup rows = (ViewGroup) p.findViewById(rowId).getParent();
        for (int r = 0; r < rows.getChildCount(); r++) {
            View row = rows.getChildAt(r);
            if (row.getId() == View.NO_ID) continue;
            int res = shadowOf(row.getBackground()).getCreatedFromResId();
            assertEquals(p.getResources().getResourceEntryName(row.getId()), row.getId() == rowId,
                    res == R.drawable.more_settings_buttons_structure_pressed);
        }
    }

    @Test
    public void ratePromptSpacingAndOptOut() {
        long now = System.currentTimeMillis();
        // Twenty launches, but the first only half a day ago: no prompt yet.
        launches(20, now - DAY / 2, now - DAY / 2);
        main();
        assertNull(ShadowDialog.getLatestDialog());
        // Five launches with the first two days ago, but the last ten minutes ago: still no
        // prompt.
        launches(5, now - 2 * DAY, now - 10 * 60 * 1000);
        main();
        assertNull(ShadowDialog.getLatestDialog());
        // With the last launch also two days back the prompt shows, and the stored last launch
        // moves to now or later.
        launches(5, now - 2 * DAY, now - 2 * DAY);
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(prefs.getLong("date_lastlaunch", 0) >= now);
        // The first child of the dialog's content view holds its buttons; the third of them closes
        // the prompt without opting out.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        assertFalse(d.isShowing());
        assertFalse(prefs.getBoolean("dontshowagain", false));
        // Clears the old dialog record so a null latest dialog means this launch showed none.
        ShadowDialog.reset();
        main();
        assertNull(ShadowDialog.getLatestDialog());
        launches(5, now - 2 * DAY, now - 2 * DAY);
        main();
        d = ShadowDialog.getLatestDialog();
        buttons = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The fourth child is the No button; clicking it stores dontshowagain.
        assertEquals(d.getContext().getString(R.string.msgRateNo), ((TextView) buttons.getChildAt(3)).getText().toString());
        buttons.getChildAt(3).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        // With the opt-out stored, no prompt shows and launch_count stays at the seeded 5.
        launches(5, now - 2 * DAY, now - 2 * DAY);
        main();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, prefs.getLong("launch_count", 0));
        // Clearing the opt-out brings the prompt back; its second child opens the store page and
        // also sets the opt-out.
        prefs.edit().putBoolean("dontshowagain", false).commit();
        main();
        d = ShadowDialog.getLatestDialog();
        buttons = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        Intent store = nextPlain();
        assertEquals("market://details?id=com.pelrobex.calculatormdgdark", store.getDataString());
    }
}
