/*
 * Starts MainActivity with Robolectric, then clicks each view named in the comma-separated keys
 * system property. After every click it prints the display, result and memory lines. Without the
 * property it only starts the activity.
 */
package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: MainActivity as Android creates it, then the keys named by -Dkeys=Id1,Id2,... clicked in order. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.isEmpty()) continue;
            // The names are view id names such as Button1. An unknown name resolves to 0, and the
            // click then fails with an exception.
            activity.findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
            System.out.println(key + " -> display: " + text(activity, R.id.textView1) + " | result: "
                    + text(activity, R.id.textViewOper) + " | memory: " + text(activity, R.id.textView2));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
