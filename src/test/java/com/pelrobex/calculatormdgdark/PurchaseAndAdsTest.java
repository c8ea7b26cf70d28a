/*
 * Tests MainActivity's ads and no-ads purchase handling under Robolectric, with purchases seeded
 * through BillingClient's test hooks. Each test starts the activity with tutorialShowed and an
 * optional stored hasNoAds. It then checks the stored flag, the banner's visibility, the
 * interstitial flags and whether the activity finishes. Menu choices run through a real
 * MenuActivity whose result is handed back to the calculator.
 */
package com.pelrobex.calculatormdgdark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.InterstitialAd;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {
    /**
     * JSON for the no-ads product with purchaseState filled in by %d: these tests use 1 for a
     * completed purchase and 2 for a pending one.
     */
    private static final String NOADS = "{\"productId\":\"calcmdgdark_noads\",\"purchaseState\":%d,\"purchaseToken\":\"t1\"}";

    /**
     * Runs before and after every test so purchases seeded by one test never reach another.
     */
    @Before
    @After
    public void clearPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start(String hasNoAds) {
        SharedPreferences.Editor e = prefs().edit().putString("tutorialShowed", "1");
        if (hasNoAds != null) e.putString("hasNoAds", hasNoAds);
        e.commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Purchase purchase(String json, String signature) throws Exception {
        return new Purchase(json, signature);
    }

    /**
     * Reflection reaches BillingResult's declared int constructor. The tests pass 0 as the OK
     * response and 1 as a non-OK one.
     */
    private static BillingResult result(int code) throws Exception {
        Constructor<BillingResult> c = BillingResult.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        return c.newInstance(code);
    }

    private static String noAds() {
        return prefs().getString("hasNoAds", "0");
    }

    private static int adView(Activity a) {
        return a.findViewById(R.id.adView).getVisibility();
    }

    /**
     * Depth-first search for the first Button whose text equals text. It returns null when none
     * matches, and the caller's click then throws.
     */
    private static View byText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the menu from the calculator, taps a menu button and hands the menu's result back. */
    private static String menu(MainActivity main, int buttonId) {
        // The menu must be started for result with request code 14. getNextStartedActivity then
        // drains the same start from the plain queue, so later null checks see only new starts.
        byText(main.getWindow().getDecorView(), "Menu").performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(14, started.requestCode);
        shadowOf(main).getNextStartedActivity();
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class, started.intent).setup().get();
        m.findViewById(buttonId).performClick();
        assertTrue(m.isFinishing());
        Intent data = shadowOf(m).getResultIntent();
        shadowOf(main).receiveResult(started.intent, shadowOf(m).getResultCode(), data);
        return data.getStringExtra("MenuActivityResult");
    }

    /**
     * Choosing history in the menu answers "2" and starts nothing further. With nothing restored,
     * hasNoAds stays "0" and the banner stays visible.
     */
    @Test
    public void menuPurchaseAnswersUnpaidAndLeavesAdsOn() {
        MainActivity main = start(null);
        assertEquals("2", menu(main, R.id.ButtonMenuHistory));
        assertEquals("0", noAds());
        assertEquals(View.VISIBLE, adView(main));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void restoredPurchaseHidesAdsAndFailedSignatureClearsIt() throws Exception {
        // A purchased no-ads purchase held by the client is restored at start: the flag becomes
        // "1", the banner is gone and the purchase is acknowledged. An OK update carrying the same
        // purchase with signature "forged" clears the flag again.
        Purchase held = purchase(String.format(NOADS, 1), "sig");
        BillingClient.addPurchaseForTest(held);
        MainActivity main = start(null);
        assertEquals("1", noAds());
        assertEquals(View.GONE, adView(main));
        assertTrue(held.isAcknowledged());

        main.onPurchasesUpdated(result(0), Collections.singletonList(purchase(String.format(NOADS, 1), "forged")));
        assertEquals("0", noAds());
    }

    @Test
    public void purchaseStateRules() throws Exception {
        // stored no-ads with nothing to restore is cleared
        start("1");
        assertEquals("0", noAds());
        // a pending (not purchased) no-ads purchase clears it too
        BillingClient.addPurchaseForTest(purchase(String.format(NOADS, 2), "sig"));
        start("1");
        assertEquals("0", noAds());
        // another product does not remove ads
        BillingClient.clearPurchasesForTest();
        BillingClient.addPurchaseForTest(purchase("{\"productId\":\"other\",\"purchaseState\":1}", "sig"));
        MainActivity other = start("0");
        assertEquals("0", noAds());
        assertEquals(View.VISIBLE, adView(other));
        // updates that are not OK, or carry no list, leave a restored purchase alone
        BillingClient.clearPurchasesForTest();
        BillingClient.addPurchaseForTest(purchase(String.format(NOADS, 1), "sig"));
        MainActivity main = start("0");
        assertEquals("1", noAds());
        main.onPurchasesUpdated(result(1), Collections.singletonList(purchase(String.format(NOADS, 1), "forged")));
        main.onPurchasesUpdated(result(0), null);
        assertEquals("1", noAds());
    }

    @Test
    public void eighthSettingsVisitShowsInterstitial() throws Exception {
        // Each visit goes menu, then settings with request code 1, then an OK result.
        // settingsCounter counts visits modulo 8: it reads 0 after the eighth, and the
        // interstitial has then been shown.
        MainActivity main = start(null);
        for (int visit = 1; visit <= 8; visit++) {
            assertFalse(main.adInterstitialShowed);
            assertEquals("1", menu(main, R.id.ButtonMenuSettings));
            IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(CustomSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
            assertEquals(1, settings.requestCode);
            shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
            assertEquals(visit % 8, main.settingsCounter.intValue());
        }
        assertTrue(main.adInterstitialShowed);
        // the ad closed at once; its onAdClosed preloads the next one
        Field f = MainActivity.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        assertTrue(((InterstitialAd) f.get(main)).isLoaded());
        // one ad shown already: back leaves at once
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstBackPressShowsInterstitialWhereAdsAreOn() throws Exception {
        // With ads on, the first back shows the interstitial instead of leaving and sets
        // adExitClosed, and the second back finishes. With a restored no-ads purchase, the first
        // back finishes at once and adExitClosed stays false.
        MainActivity main = start(null);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(main.adInterstitialShowed);
        assertTrue(main.adExitClosed);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        BillingClient.addPurchaseForTest(purchase(String.format(NOADS, 1), "sig"));
        MainActivity noAds = start(null);
        noAds.onBackPressed();
        assertTrue(noAds.isFinishing());
        assertFalse(noAds.adExitClosed);
    }

    @Test
    public void purchaseVerifierRule() throws Exception {
        // Signs the no-ads JSON with a fresh 2048-bit RSA pair. verifyPurchase must accept only
        // that exact data, signature and key.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String data = String.format(NOADS, 1);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        byte[] sigBytes = signer.sign();
        // The key is encoded with DEFAULT, which adds line breaks, while the signature uses
        // NO_WRAP. The first assertion requires the line-broken key to decode.
        String sig = Base64.encodeToString(sigBytes, Base64.NO_WRAP);

        assertTrue(PurchaseVerifier.verifyPurchase(key, data, sig));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data.replace("t1", "t2"), sig));
        // Flipping the low bit of the last signature byte must break verification.
        sigBytes[sigBytes.length - 1] ^= 1;
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, Base64.encodeToString(sigBytes, Base64.NO_WRAP)));
        assertFalse(PurchaseVerifier.verifyPurchase("", data, sig));
        assertFalse(PurchaseVerifier.verifyPurchase(key, "", sig));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, ""));
        assertFalse(PurchaseVerifier.verifyPurchase(null, data, sig));
        String otherKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);
        assertFalse(PurchaseVerifier.verifyPurchase(otherKey, data, sig));
        // Neither a key string that yields no RSA key nor a signature with non-Base64 characters
        // escapes as an exception; both give false.
        assertFalse(PurchaseVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, sig));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, "not base64!"));
    }
}
