/*
 * Runs a scientific calculator screen. Key handlers append typed tokens to the tokens list, and
 * evaluateAndShow renders them into displayText and copies them into evalTokens. calculate then
 * trims, closes and reduces that copy through reduceRange, applyOperator and applyOperation until
 * one token holds the result. updateDisplay and computeTextSize size and style the main display,
 * while the result and memory lines show lastResult and the single memory entry. Settings come
 * from default SharedPreferences through applySettings, the no-ads purchase runs through
 * BillingClient and gates the banner and interstitial ads, and the expression survives recreation
 * as an encoded token string that tokenize reads back.
 */
package com.pelrobex.calculatormdgdark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.math.BigDecimal;
import java.util.List;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import java.math.RoundingMode;
import android.content.res.Resources;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spanned;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import android.os.Build;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * Deprecation warnings are suppressed for the whole class, which calls several deprecated platform
 * and library APIs, among them the SoundPool constructor, PreferenceManager and
 * Resources.getColor(int). The activity itself is the PurchasesUpdatedListener handed to the
 * billing client builder, so purchase results arrive in onPurchasesUpdated.
 */
@SuppressWarnings("deprecation")
    public class MainActivity extends Activity implements PurchasesUpdatedListener
    {
          /**
           * One pool shared by every instance of the activity. loadSound replaces it, and history,
           * settings and the final back press release it and set it to null; playClickSound
           * reloads it when it finds null.
           */
          private static SoundPool soundPool;
          /**
           * Sample id from the last load into the current pool; it only has meaning for that pool
           * and is replaced whenever loadSound runs again.
           */
          public static int clickSoundId;

          /**
           * Created by loadInterstitial once ads are initialised and stays null without ads, which
           * is why showAd and showAdOnBack test it for null before use.
           */
          private InterstitialAd interstitialAd;
          /**
           * Built in setupBillingClient during onCreate. The purchase methods check isReady before
           * each use, and onDestroy ends the connection when it is ready.
           */
          private BillingClient billingClient;
          public Integer auxValue;
          public ArrayList<String> stringList;
          public int currentIndex;
          public Spannable spannableText;
          /**
           * Formatted expression text as shown on the main display, rebuilt from tokens on every
           * evaluation. After a finished "=" it holds the result text instead, and checkMaxDigits
           * measures its length.
           */
          public String displayText; //disp
          /**
           * Live result preview for the result line while typing. evaluateAndShow moves it into
           * displayText and empties it when "=" completes, and onSaveInstanceState stores it.
           */
          public String lastResult; //dispInterResult
          /**
           * Memory line text: "M " followed by the formatted memory value, or empty when memory
           * holds nothing.
           */
          public String secondaryText; //dispMem
          public Integer displayMode; // 0 for entering, 1 for result
          /**
           * US-locale formatter, so its output always uses "." for decimals and "," for grouping;
           * formatNumber swaps the two afterwards when the user chose the other convention.
           */
          public NumberFormat numberFormat;
          /**
           * The same formatter object as numberFormat, seen as a DecimalFormat; formatNumber sets
           * its maximum fraction digits on every call.
           */
          public DecimalFormat decimalFormat;
          // Layout mode: 1 when the container is taller than wide, 2 when it is wider than tall
          public Integer layoutMode;
          /**
           * Becomes true once an interstitial was shown or the back-press ad was attempted.
           * onBackPressed exits directly once it is true, and it is saved and restored with the
           * instance state.
           */
          public Boolean adInterstitialShowed;
          /**
           * Counts history openings; openHistory shows an interstitial on every eighth and resets
           * it to 0.
           */
          public Integer historyCounter; //adInterstitialCounterHistory
          /**
           * Counts menu command "1" (settings); handleMenuCommand shows an interstitial on every
           * eighth and resets it to 0.
           */
          public Integer settingsCounter; //adInterstitialCounterSettings
          /**
           * Incremented on every history or settings visit and kept in the saved instance state.
           */
          public Integer actionCount;
          /**
           * Set to 1 by slideOutTable, so onWindowFocusChanged starts the keypad slide only while
           * it is still 0.
           */
          public Integer animating; //startTransition
          /**
           * Set to true when the back-press interstitial is closed or fails to show; saved and
           * restored with the instance state.
           */
          public Boolean adExitClosed;
          /**
           * DEG or RAD label of the angle mode used by the last trig evaluation. Every key press
           * clears it, applyOperator fills it again, and evaluateAndShow appends it to the history
           * text.
           */
          public String angleModeLabel; //dispDEGRAD
          /**
           * Tokens serialised as type character, "*", value, "#" for each token, e.g.
           * "S*12#O*+#S*3#". It is saved with the instance state, passed with finished
           * calculations to billingHelper, and read back by tokenize.
           */
          public String encodedExpression;
          /**
           * Copy of memory entry 0 used only to carry it through onSaveInstanceState and
           * onRestoreInstanceState.
           */
          public String memValue;
          /**
           * Both separators are set together from the numberFormat preference in applySettings and
           * onRestoreInstanceState. Tokens keep "." internally at all times; only the shown text
           * uses these characters.
           */
          public String groupingSeparator;
          public String decimalSeparator;
          //Preferences
          public Integer numberFormatSetting;
          /**
           * From the errorFormat preference: 0 rewrites "E" as "x10" in displayed numbers, 1 keeps
           * "E". In both cases the exponent digits receive an ExponentSpan.
           */
          public Integer exponentStyle;
          /**
           * Line count of the main display. While typing, computeTextSize uses a fixed size factor
           * for 2 to 5 lines; 1 also makes the display scroll sideways in portrait.
           */
          public Integer displayLines;
          /**
           * 1 lets updateDisplay and slideOutTable animate; 0 sets the display text directly.
           */
          public Integer animationEnabled;
          /**
           * These three flags are set to 1 when the memory, result or display text received spans,
           * and choose between the spanned text and the plain text when that line is shown.
           */
          public int memorySpanned;
          public int resultSpanned;
          public int displaySpanned;
          /**
           * 1 plays the key click and keeps the sound pool loaded; read from the settingsSound
           * preference.
           */
          public Integer soundEnabled;
          /**
           * 0 uses the thin and light typefaces, any other value the light and regular ones; see
           * applySettings.
           */
          public Integer fontStyle;
          /**
           * Rate dialog built by showRateDialog; onDestroy dismisses it if it is still showing.
           */
          public Dialog dialog;
          /**
           * 1 once the tutorial has run. While 0, the first portrait window focus opens the
           * tutorial instead of starting ads.
           */
          public Integer tutorialShown;
          /**
           * Guards initAds so MobileAds.initialize and the ad loads happen at most once per
           * activity instance.
           */
          public Boolean adsInitialized;
          /**
           * Display text size in sp after the previous portrait update, 0 when there is none yet.
           * updateDisplay scales new text from lastTextSize / computedTextSize back to 1 when the
           * size changes.
           */
          public float lastTextSize;
          /**
           * Created with this activity; evaluateAndShow passes every finished, finite calculation
           * to its addEntry together with the decimal separator.
           */
          public BillingHelper billingHelper;
          /**
           * 1 when the no-ads purchase is owned. It is stored as the string preference hasNoAds
           * and checked before any ad is initialised, loaded or shown, and before the purchase
           * flow is offered.
           */
          Integer noAdsFlag;
          /**
           * Value that M+ and M- read through parseInput and parseNumber. The local currentValue
           * variables in buttonClicked hide this field only inside their own blocks.
           */
          //Intermediate
          String currentValue;
          /**
           * One-shot layout listener created in the constructor and registered in onCreate and
           * onConfigurationChanged; it unregisters itself on its first call.
           */
          ViewTreeObserver.OnGlobalLayoutListener layoutListener;

            /**
             * Sets field defaults before onCreate runs. layoutMode starts at 1 and is overwritten
             * in onCreate from the screen proportions; tokens, evalTokens and memory stay null
             * until onCreate creates them, so no handler may run before that.
             */
            public MainActivity()
              {
              displayText="";
              lastResult="";
              displayMode=0;
              layoutMode=1;
              numberFormat=NumberFormat.getInstance(Locale.US);
              decimalFormat = (DecimalFormat)numberFormat;
              adInterstitialShowed=false;
              historyCounter=0;
              settingsCounter=0;
              actionCount=0;
              animating=0;
              adExitClosed=false;
              angleModeLabel="";
              encodedExpression="";
              memValue="";
              groupingSeparator=",";
              decimalSeparator=".";
              secondaryText="";
              numberFormatSetting=0;
              exponentStyle=0;
              displayLines=1;
              animationEnabled=1;
              memorySpanned=0;
              resultSpanned=0;
              displaySpanned=0;
              soundEnabled=1;
              fontStyle=0;
              dialog=null;
              tutorialShown=0;
              adsInitialized=false;
              lastTextSize=0.0f;
              billingHelper = new BillingHelper(this);
              noAdsFlag=0;
              currentValue= "";

                // Views report a width and height of 0 until the first layout pass, and both
                // updateDisplay and applyLayoutSizes size text from those measurements, so that
                // work waits for this global layout callback.
                this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
                {
                  @SuppressLint("NewApi")
                    @Override public void onGlobalLayout()
                      {
                        try {
                          // The listener removes itself before resizing anything, so the text size
                          // changes below, which cause further layout passes, do not call it again
                          // until it is registered anew.
                          EditText txtEdit = (EditText) findViewById(R.id.textView1);
                          ViewTreeObserver observer = txtEdit.getViewTreeObserver();
                          // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older
                          // releases only offer the deprecated removeGlobalOnLayoutListener with
                          // the same effect.
                          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) observer.removeOnGlobalLayoutListener(layoutListener);
                          else observer.removeGlobalOnLayoutListener(layoutListener);
                          // updateDisplay runs before applyLayoutSizes, and applyLayoutSizes may
                          // switch layoutMode from the container's new proportions; the display
                          // picks up such a switch on its next update.
                          updateDisplay();
                          applyLayoutSizes(false);                          
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                      }};
              }

          // A missing purchase, or a no-ads purchase that is not in the purchased state, clears the no-ads flag
          private void handlePurchase(Purchase purchase)
              {
                try {
                  // Purchases of other products fall through untouched. Only the no-ads product,
                  // or the null that restorePurchases passes for "nothing owned", changes the
                  // flag.
                  if (purchase==null || "calcmdgdark_noads".equals(purchase.getSku()))
                    {
                        // State 1 is Purchase.PurchaseState.PURCHASED in the billing library, so a
                        // pending purchase (state 2) clears the flag until it completes and is
                        // reported again.
                        if (purchase!=null && purchase.getPurchaseState() == 1)
                          {
                            markNoAds();
                            // The flag is set before acknowledging, so ads disappear even when the
                            // client is not ready. An unacknowledged purchase is acknowledged
                            // again on the next restorePurchases, because isAcknowledged stays
                            // false until then.
                            if (!purchase.isAcknowledged())
                              {
                                if (billingClient.isReady())
                                  {
                                    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener()
                                      {
                                        @Override public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                          {
                                            {
                                              if (billingResult!=null && billingResult.getResponseCode() != 0)
                                                {
                                                  int ack = billingResult.getResponseCode();
                                                }
                                            }
                                          }
                                      };

                                    // The acknowledgement carries the purchase token and the
                                    // developer payload taken from the purchase being handled.
                                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();

                                    builder.setPurchaseToken(purchase.getPurchaseToken());
                                    builder.setDeveloperPayload(purchase.getDeveloperPayload());
                                    AcknowledgePurchaseParams params = builder.build();

                                    billingClient.acknowledgePurchase(params, acknowledgeListener);
                                  }
                              }
                          }
                        else
                          { clearNoAds(); }
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
              }
  
          /**
           * Checks the purchase JSON against its signature through PurchaseVerifier. Any exception
           * from the check counts as a failure, so the method then returns false.
           */
          private boolean verifySignature(String signedData, String signature)
              {
                try
                {
                  return PurchaseVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
                }
                catch (Exception ex) { ex.printStackTrace(); }
                return false;
              }

          /**
           * Static so that any context can load it. Creating a new pool first releases the old
           * one, so at most one pool exists, and it plays at most 3 streams at a time.
           * SoundPool.load decodes asynchronously, so the returned id is usable at once but a play
           * issued before decoding ends may stay silent.
           */
          public static void loadSound(Context con)
          {
          try {
                if (soundPool != null)
                  { 
                    soundPool.release();
                    soundPool=null;
                  }
                //create new SoundPool
                soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
                //connect to the resource
                clickSoundId = soundPool.load(con, R.raw.click, 1);
              } catch (Exception e) { e.printStackTrace(); }
          }

          /**
           * Idempotent: a second call returns before touching preferences. The flag is written as
           * a string because every reader of hasNoAds parses it with Integer.valueOf.
           */
          private void markNoAds()
              {
                try
                  {
                    if (noAdsFlag==1) return;
                    noAdsFlag=1;
                    SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                    SharedPreferences.Editor editor = sharePrefs.edit();
                    editor.putString("hasNoAds",String.valueOf(noAdsFlag));
                    editor.commit();
                    // loadBanner only loads the banner in layout mode 1, so only that mode has a
                    // banner to hide; the inner catch covers a layout that has no adView.
                    if (layoutMode!=1) return;
                    try { AdView adView = (AdView) findViewById(R.id.adView);
                          adView.setVisibility(View.GONE); }
                    catch (Exception ex) { }
                  } catch (Exception ex) { ex.printStackTrace(); }
              }

          /**
           * Writes the preference only on a change from 1 to 0. It does not make a hidden banner
           * visible again or start ads in the running session.
           */
          private void clearNoAds()
              {
                try {
                  if (noAdsFlag==1) 
                    {
                      noAdsFlag=0;
                      SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                      SharedPreferences.Editor editor = sharePrefs.edit();
                      editor.putString("hasNoAds",String.valueOf(noAdsFlag));
                      editor.commit();
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
              }

          /**
           * Called from onBillingSetupFinished, so each connection brings the flag in line with
           * what the account owns. queryPurchases answers synchronously, and each returned
           * purchase goes through handlePurchase.
           */
          private void restorePurchases()
              {
                try
                  {
                      if (billingClient.isReady())
                      {
                        Purchase.PurchasesResult _inAppResult =
                                billingClient.queryPurchases("inapp");
                        // A missing or empty list means nothing is owned; handlePurchase(null)
                        // turns that into clearing the flag.
                        if (_inAppResult == null ||
                                _inAppResult.getPurchasesList() == null || _inAppResult.getPurchasesList().size()==0)
                          { handlePurchase(null); }
                        else
                              {
                                for(Purchase purchase : _inAppResult.getPurchasesList())
                                  { handlePurchase(purchase); }
                          }
                        }
                    } catch (Exception ex) { ex.printStackTrace(); }
                }

          /**
           * The 500 limit applies to displayText, the formatted expression with separators, spaces
           * and function labels, not to a count of digits. On true the caller drops the key press
           * and a dialog explains why; its button only plays the click.
           */
          private Boolean checkMaxDigits()
              {
                if (displayText.length()>=500)
                  {
                    new AlertDialog.Builder(this)
                       .setMessage(getString(R.string.msgMaxDigits))
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
                          {
                                public void onClick(DialogInterface dialog, int which) 
                                  {
                                    playClickSound(getApplicationContext());
                                  }
                                })
                        .show();
                    return(true);
                  }
                  else {return(false);}
              }
	public Integer errorFormat;
	
	/**
	 * From the decimalNumber preference. 0 means no fixed rounding: formatNumber then allows 15
	 * fraction digits and results are kept as computed. A positive value rounds finished results
	 * and constant previews to that many places.
	 */
	public Integer decimalPlaces;

	public ArrayList<String> memory; // The memory register: at most one stored value	
	
	private void applySettings(){

		try {
			// Every preference is stored as a string and parsed with Integer.valueOf; a stored
			// value that is not a number throws, and the catch at the end then skips every later
			// setting in this method.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);

			// hasNoAds setting
			String noAds = prefs.getString("hasNoAds", "0");
			noAdsFlag = Integer.valueOf(noAds);

			// show Tutorial setting
			String tutorialShow = prefs.getString("tutorialShowed", "0");
			tutorialShown = Integer.valueOf(tutorialShow);
			
			

			// decimal number setting
			String decimalNumber = prefs.getString("decimalNumber", "0");
			decimalPlaces = Integer.valueOf(decimalNumber);
			
			// display lines
			String displayLinesS = prefs.getString("displayLines", "1");
			displayLines = Integer.valueOf(displayLinesS);

			// animations on or off
			String animationsOnOff = prefs.getString("animationsonoff", "1");
			animationEnabled = Integer.valueOf(animationsOnOff);


			// set number format
			String numberFormat = prefs.getString("numberFormat", "0");
			numberFormatSetting = Integer.valueOf(numberFormat);
			if (numberFormatSetting == 1) {
				// groupingSeparator and decimalSeparator are always opposite characters. The dot
				// key shows decimalSeparator. For example, with numberFormat 0 the key reads "."
				// and groupingSeparator is ",".
				groupingSeparator = ".";
				decimalSeparator = ",";
				
			} else {
				groupingSeparator = ",";
				decimalSeparator = ".";
				
				
			}
			if(!decimalSeparator.equals("")){
				
				Button ButtonDot = (Button) findViewById(R.id.ButtonDot);
				ButtonDot.setText(decimalSeparator);
			}
			
			// layoutMode is compared by unboxing, so it must already hold a value before this
			// method runs.
			if (layoutMode == 1){
				
				// set scrollable edit text
				EditText editText = (EditText) findViewById(R.id.textView1);
				// One line scrolls sideways without a vertical bar; more lines wrap and get a
				// vertical scroll bar instead.
				if (displayLines == 1) {
					editText.setVerticalScrollBarEnabled(false);
					editText.setHorizontallyScrolling(true);
				} else{
					editText.setHorizontallyScrolling(false);
					editText.setVerticalScrollBarEnabled(true);
				}
				
			}

			// set sound
			String soundSettings = prefs.getString("settingsSound", "1");
			soundEnabled = Integer.valueOf(soundSettings);
			// The pool is only loaded when sound is on; playClickSound returns early when it is
			// off, so no pool is needed then.
			if (soundEnabled == 1) {
				MainActivity.loadSound(getApplicationContext());
			}

			
			
			//set font style
			String fontStyleString = prefs.getString("settingsFont", "0");
			fontStyle = Integer.valueOf(fontStyleString);
			
			//set error format
			String errorFormatString = prefs.getString("errorFormat", "0");
			exponentStyle = Integer.valueOf(errorFormatString);
			

			//set calculator text color
			String calcTxtColor = prefs.getString("calcTxtColor", "0");
			// Index into the twelve colours chosen below; any value outside 0 to 11 falls back to
			// green.
			Integer calcTxtColorInt = Integer.valueOf(calcTxtColor);
			
			
			//set degrad function
			String degradFunction = prefs.getString("degradFunction", "0");
			// "0" means the angle mode was never stored, so RAD is written as the default. The
			// button always shows the other mode, the one a press switches to: RAD mode shows the
			// DEG label and DEG mode the RAD label.
			if(degradFunction.equals("0")){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("degradFunction", "RAD");
				editor.commit();
				((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_DEG));
			}else if(degradFunction.equals("DEG")){
				((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_RAD));
			}else if(degradFunction.equals("RAD")){
				((Button) findViewById(R.id.ButtonDEGRAD)).setText(getResources().getText(R.string.bt_DEG));
			}
			
			
			
			// The chosen colour resource is applied to the main display, the memory, angle and
			// result lines, every key label, and the divider views below.
			Integer calcTxtColorColors;
			if(calcTxtColorInt==0){
				calcTxtColorColors = R.color.green;	
			}else if(calcTxtColorInt==1){
				calcTxtColorColors = R.color.neonblue;
			}else if(calcTxtColorInt==2){
				calcTxtColorColors = R.color.white;
			}else if(calcTxtColorInt==3){
				calcTxtColorColors = R.color.lightorange;
			}else if(calcTxtColorInt==4){
				calcTxtColorColors = R.color.yellow;
			}else if(calcTxtColorInt==5){
				calcTxtColorColors = R.color.turquoise;
			}else if(calcTxtColorInt==6){
				calcTxtColorColors = R.color.lime;
			}else if(calcTxtColorInt==7){
				calcTxtColorColors = R.color.lightindigo;
			}else if(calcTxtColorInt==8){
				calcTxtColorColors = R.color.red;
			}else if(calcTxtColorInt==9){
				calcTxtColorColors = R.color.c9;
			}else if(calcTxtColorInt==10){
				calcTxtColorColors = R.color.c10;
			}else if(calcTxtColorInt==11){
				calcTxtColorColors = R.color.c11;
			}else{
				calcTxtColorColors = R.color.green;
			}
			
			((TextView) findViewById(R.id.textView1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((TextView) findViewById(R.id.textView2)).setTextColor(getResources().getColor(calcTxtColorColors));
			((TextView) findViewById(R.id.textViewDEGRAD)).setTextColor(getResources().getColor(calcTxtColorColors));
			((TextView) findViewById(R.id.textViewOper)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button2)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button3)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button4)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button5)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button6)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button7)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button8)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.button9)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button0)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonPlusMinus)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonDot)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonDivide)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMultiply)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonPlus)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMinus)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonEqual)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMemClear)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMemRecall)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMemPlus)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonMemMinus)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonPercentage)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonRAD)).setTextColor(getResources().getColor(calcTxtColorColors));	
			((Button) findViewById(R.id.ButtonOnePerX)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonX2)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonXY)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonLn)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonSin)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonCos)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonTan)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonXfact)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonX3)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.Button10x)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonLog10)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonSinh)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonCosh)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonTanh)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonSinhMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonSinMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonCosMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonCoshMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonTanMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonTanhMinus1)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonRAD3)).setTextColor(getResources().getColor(calcTxtColorColors));		
			((Button) findViewById(R.id.ButtonDEGRAD)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonPOpened)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.buttonPClosed)).setTextColor(getResources().getColor(calcTxtColorColors));
			((Button) findViewById(R.id.ButtonPI)).setTextColor(getResources().getColor(calcTxtColorColors));	
			((Button) findViewById(R.id.ButtonE)).setTextColor(getResources().getColor(calcTxtColorColors));
			

			
			
			
			
			// These divider views exist only in some layouts. findViewById returns null for a
			// missing view, the cast passes the null through, and the NullPointerException from
			// setBackgroundColor is caught, so each following divider is still coloured.
			try{
				((TextView) findViewById(R.id.textViewLine1)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine2)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine3)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine4)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine5)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine6)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine7)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLine8)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineCLR1)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}			
			try{
				((TextView) findViewById(R.id.textViewLineBelowCLR)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLinePF1)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLinePF2)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineFct1)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineFct2)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineFct3)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineFct4)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			
			
			
			try{
				((TextView) findViewById(R.id.textViewN1)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineN2)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineN3)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineN4)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}		
			
			try{
				((TextView) findViewById(R.id.textViewLineBetweenOperDelete)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
			try{
				((TextView) findViewById(R.id.textViewLineDel)).setBackgroundColor(getResources().getColor(calcTxtColorColors));
			}catch(NullPointerException e){
				
			}
			
	
			
			
			
			
			//set font
			
			Typeface displayTypeface = null;		
			Typeface keyTypeface = null;
			// Style 0 pairs a thin face for the main display with light key labels; any other
			// value uses light and regular. Only the main display gets displayTypeface, while the
			// memory, angle and result lines share the key face.
			if(fontStyle==0){
				displayTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
				keyTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
			}else{
				displayTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
				keyTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
			}			
			
			
			((TextView) findViewById(R.id.textView1)).setTypeface(displayTypeface);
			((TextView) findViewById(R.id.textView2)).setTypeface(keyTypeface);
			((TextView) findViewById(R.id.textViewDEGRAD)).setTypeface(keyTypeface);
			((TextView) findViewById(R.id.textViewOper)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button2)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button3)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button4)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button5)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button6)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button7)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button8)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.button9)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button0)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonPlusMinus)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonDot)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonDivide)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMultiply)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonPlus)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMinus)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonEqual)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMemClear)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMemRecall)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMemPlus)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonMemMinus)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonPercentage)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonRAD)).setTypeface(keyTypeface);	
			((Button) findViewById(R.id.ButtonOnePerX)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonX2)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonXY)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonLn)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonSin)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonCos)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonTan)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonXfact)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonX3)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.Button10x)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonLog10)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonSinh)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonCosh)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonTanh)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonSinhMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonSinMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonCosMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonCoshMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonTanMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonTanhMinus1)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonRAD3)).setTypeface(keyTypeface);		
			((Button) findViewById(R.id.ButtonDEGRAD)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonPOpened)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.buttonPClosed)).setTypeface(keyTypeface);
			((Button) findViewById(R.id.ButtonPI)).setTypeface(keyTypeface);	
			((Button) findViewById(R.id.ButtonE)).setTypeface(keyTypeface);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
//Constants :

	private static final char CONSTANT = 'C' ;

	/**
	 * These type codes equal the literal characters 'C', 'O', 'P' and 'F' that most of the class
	 * compares directly, so a token created with 'O' is an OPERATOR token.
	 */
	public static final char OPERATOR = 'O' ;

	public static final char PARENTHESIS = 'P' ;

	public static final char FUNCTION = 'F' ;

	/**
	 * Creates the billing client with this activity as purchase listener, pending purchases
	 * enabled, and opens the connection asynchronously.
	 */
	private void setupBillingClient() {
	    try {
	        
	        //Start setup. This is asynchronous and the specified listener will be called
	        //once setup completes.
	        
	        BillingClient.Builder builder =
	            BillingClient.newBuilder(this);
	        
	        builder.enablePendingPurchases();
	        builder.setListener(this);
	    
	    	billingClient = builder.build(); 
	    
	        // onBillingSetupFinished calls restorePurchases whatever the response code is;
	        // restorePurchases relies on its own isReady check. A disconnection does nothing here,
	        // so later calls just skip their work while the client is not ready.
	        billingClient.startConnection(new BillingClientStateListener() {
	        	@Override
	        	public void onBillingServiceDisconnected()
	            {                
	            }
	            
	            @Override
	            public void onBillingSetupFinished(BillingResult billingResult) {
	            	restorePurchases();
	               
	            }
	        });
	        
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	}
	
	/**
	 * Starts the no-ads purchase in two asynchronous steps: fetch the product's SkuDetails, then
	 * launch the billing flow with them. The outcome of the flow arrives in onPurchasesUpdated.
	 * When the client is not ready nothing happens and the user gets no message.
	 */
	private void queryNoAdsPurchase() {
	    try {
	        if (billingClient.isReady()) {
	            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
	            
	            //Add product ID
	            ArrayList<String> idList = new ArrayList<String>();
	            idList.add("calcmdgdark_noads");
	            
	            paramsBuilder.setSkusList(idList);
	            //Specify we are getting IAP
	            paramsBuilder.setType("inapp");

	            // Query the product details
	            SkuDetailsParams params = paramsBuilder.build();
	            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
	                
	            	@Override
	            	public void onSkuDetailsResponse(BillingResult billingResult,
	                    List<SkuDetails> skuDetailsList) {
	    
	                    //Process the result and send the purchase off
	                    if ((billingResult != null) && (billingResult.getResponseCode() == 0) &&
	                        (skuDetailsList != null)) {
	                        // Response code 0 is BillingResponseCode.OK. The flow is launched for
	                        // the detail entry whose id is the no-ads product, with this activity
	                        // as the host of the purchase screen.
	                        for (SkuDetails skuDetails : skuDetailsList) {
	                            if ("calcmdgdark_noads".equals(skuDetails.getSku())) {
	                                //Set up parameters
	                            	BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
	                 
	                                //Pass in the sku details
	                                purchaseParamsBuilder.setSkuDetails(skuDetails);
	                                //Build
	                                BillingFlowParams purchaseParams = 
	                                    purchaseParamsBuilder.build();
	                                //Launch the billing flow
	                                billingClient.launchBillingFlow(MainActivity.this, purchaseParams);
	                            }
	                        }
	                    }
	                }
	            });
	        }
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	}

	// Tokens that the user has entered, to be evaluated
	public ArrayList<Token> tokens; //User Input tokens

	/**
	 * One spannable shared by the result line (applyExponentSpan) and the memory line
	 * (updateMemoryDisplay); each fills it just before its own setText, so the two uses do not
	 * overlap.
	 */
	public Spannable formattedText;

	// picks the largest size factor at which the display text still fits the display width
	public float computeTextSize(Integer width, Integer height) {
	    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
	    EditText display = (EditText) findViewById(R.id.textView1);
	    float factorObtained = 0.6f;
	    
	    // While typing on two to five lines the factor is fixed by the line count and nothing is
	    // measured; with one line, or while showing a result, the text is measured below.
	    if (displayLines.intValue() == 2 && displayMode.intValue() == 0) {
	        factorObtained = 0.45f;
	    } else if (displayLines.intValue() == 3 && displayMode.intValue() == 0) {
	        factorObtained = 0.29f;
	    } else if (displayLines.intValue() == 4 && displayMode.intValue() == 0) {
	        factorObtained = 0.21f;
	    } else if (displayLines.intValue() == 5 && displayMode.intValue() == 0) {
	        factorObtained = 0.17f;
	    } else {
	        try {
	            Paint textPaint = new Paint(display.getPaint());
	            Rect scaleBounds = new Rect();
	            
	            // A negative width is replaced by the screen width in pixels before measuring.
	            if (width.intValue() < 0) {
				width = metrics.widthPixels   ;
			}
	            
	            // Each trial sets the view to the candidate size, copies its paint and measures
	            // displayText. E.g. a height of 300 px with scaledDensity 2 gives 0.6 * 300 / 2 -
	            // 1 = 89 sp. The first factor whose text width stays under 95% of the display
	            // width (92% for the smaller factors) wins. The trials leave the view at the last
	            // size tried; updateDisplay sets the final size afterwards.
	            display.setTextSize((0.60f * height.intValue()) / metrics.scaledDensity - 1);
	            textPaint.set(display.getPaint());
	 	        scaleBounds.setEmpty();
	            textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	            if (((float) scaleBounds.width() / width.intValue()) * 100 < 95) {
	                factorObtained = 0.60f;
	            } else {
	                display.setTextSize((0.5f * height.intValue()) / metrics.scaledDensity - 1);
	                textPaint.set(display.getPaint());
	                scaleBounds.setEmpty();
	                textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                // While typing (displayMode 0) shrinking stops at 0.5, so long input scrolls
	                // instead of shrinking; only a shown result keeps shrinking, down to 0.18 when
	                // even 0.20 does not fit.
	                if (((float) scaleBounds.width() / width.intValue()) * 100 < 95
	                    || displayMode.intValue() != 1) {
	                    factorObtained = 0.50f;
	                } else {
	                    display.setTextSize((0.45f * height.intValue()) / metrics.scaledDensity - 1);
	                    textPaint.set(display.getPaint());
	                    scaleBounds.setEmpty();
	                    textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                    if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                        factorObtained = 0.45f;
	                    } else {
	                        display.setTextSize((0.40f * height.intValue()) / metrics.scaledDensity - 1);
	                        textPaint.set(display.getPaint());
	                        scaleBounds.setEmpty();
	                        textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                        if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                            factorObtained = 0.40f;
	                        } else {
	                            display.setTextSize((0.35f * height.intValue()) / metrics.scaledDensity - 1);
	                            textPaint.set(display.getPaint());
	                            scaleBounds.setEmpty();
	                            textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                            if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                                factorObtained = 0.35f;
	                            } else {
	                                display.setTextSize((0.30f * height.intValue()) / metrics.scaledDensity - 1);
	                                textPaint.set(display.getPaint());
	                                scaleBounds.setEmpty();
	                                textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                                if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                                    factorObtained = 0.30f;
	                                } else {
	                                    display.setTextSize((0.27f * height.intValue()) / metrics.scaledDensity - 1);
	                                    textPaint.set(display.getPaint());
	                                    scaleBounds.setEmpty();
	                                    textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                                    if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                                        factorObtained = 0.27f;
	                                    } else {
	                                        display.setTextSize((0.25f * height.intValue()) / metrics.scaledDensity - 1);
	                                        textPaint.set(display.getPaint());
	                                        scaleBounds.setEmpty();
	                                        textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                                        if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                                            factorObtained = 0.25f;
	                                        } else {
	                                            display.setTextSize((0.23f * height.intValue()) / metrics.scaledDensity - 1);
	                                            textPaint.set(display.getPaint());
	                                            scaleBounds.setEmpty();
	                                            textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                                            if (((float) scaleBounds.width() / width.intValue()) * 100 < 92) {
	                                                factorObtained = 0.23f;
	                                            } else {
	                                                display.setTextSize((0.20f * height.intValue()) / metrics.scaledDensity - 1);
	                                                textPaint.set(display.getPaint());
	                                                scaleBounds.setEmpty();
	                                                textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                                                factorObtained = ((float) scaleBounds.width() / width.intValue()) * 100 < 92
	                                                    ? 0.20f : 0.18f;
	                                            }
	                                        }
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace();
	            // A failure while measuring falls back to the largest factor.
	            factorObtained = 0.60f;
	       }
	    }
	    // The same conversion the trials used, applied to the chosen factor.
	    return ((factorObtained * height.intValue()) / metrics.scaledDensity - 1);
	}

	/**
	 * Walks back from tPos, normally the index of a ")", counting both bracket kinds, and returns
	 * the index at which the counts first balance, i.e. the matching "(". E.g. tokens ( 2 + 3 )
	 * with tPos 4 give 0. Returns -1 when they never balance; tPos must be a valid index.
	 */
	public int findMatchingParen(int tPos) {
		int fm = -1;
		if (tokens.size() >= 1) {
			int nOpenParens = 0;
			int nCloseParens = 0;
			for (int r = tPos; r >= 0; --r) {
				if (tokens.get(r).type == PARENTHESIS) {
					if (tokens.get(r).value.equals("(")) {
						++nOpenParens;
					} else {
						++nCloseParens;
					}
					if (nOpenParens == nCloseParens) {
						fm = r;
						return fm;
					}
				}
			}
		}

		return fm;
	}

	/**
	 * Turns a number token's text into display text: parsed as a double, written out with grouping
	 * or left in E form, then adapted to the chosen separators. r selects the output form.
	 */
	public String formatNumber(String numberString, int r) {
		String newstring = numberString; 
		
		try
		{
			numberFormat.setMaximumFractionDigits(80);

			// decimalPlaces 0 means no fixed precision, shown with up to 15 fraction digits.
			Integer maxFractionDigits = decimalPlaces.intValue() == 0 ? Integer.valueOf(15) : decimalPlaces;

			decimalFormat.setMaximumFractionDigits(maxFractionDigits.intValue());

			if (!newstring.equals("")) {
				Double w = parseInput(newstring);

				// Double.toString uses E notation from 1e7 up and below 1e-3. Exponents from -4 to
				// 14 are written out in full with grouping, others keep the E form, cut to 12
				// mantissa decimals. E.g. 1.0E7 becomes "10,000,000", while 1.0E-5 and 1.0E20 stay
				// in E form.
				if (Double.toString(w.doubleValue()).toUpperCase().indexOf(
						"E") > -1) {
					Integer exp = Integer.valueOf(Double.toString(
							w.doubleValue()).substring(
							Double.toString(w.doubleValue()).indexOf("E") + 1));

					if ((exp.intValue() > 14) || (exp.intValue() < -4)) {
						newstring = trimScientific(Double.toString(w
								.doubleValue()));
					} else {
						newstring = decimalFormat.format(w).toString();
					}
				} else {
					newstring = decimalFormat.format(w).toString();
				}
			}

			// r 1 asks for digits without grouping, used when deleting from a long number; any
			// other r gives display text. The three replacements through "&" exchange "." and ","
			// in one pass, e.g. "1,234.5" becomes "1.234,5".
			if (r != 1) { 

				if (!newstring.equals("") && 
						decimalSeparator.equals(",")) {
					newstring = newstring.replace(".", "&");
					newstring = newstring.replace(",", ".");
					newstring = newstring.replace("&", decimalSeparator);
				}
			} else {
				if (!newstring.equals("")) {
					newstring = newstring.replace(",", "");
				}
			}
			
		}
		catch(Exception e) 
		{
		}
		// After an exception newstring holds whatever was last assigned before it, which is the
		// input itself when parsing failed.
		return newstring;

	}

	/**
	 * Converts a token's text to an exact BigDecimal. A constant token is PI when its text is "PI"
	 * and e for any other text; new BigDecimal(double) keeps the full binary value of Math.PI or
	 * Math.E.
	 */
	public BigDecimal parseNumber(String numberToken, char numberTokenType) {
		BigDecimal value = null;

		if (numberTokenType == CONSTANT) {
			//constant
			if (numberToken.equals("PI")) {
				value = new BigDecimal(Math.PI);
			} else {
				value = new BigDecimal(Math.E);
			}
		} else {
			//normal number
			if (numberToken.startsWith("@")) {
				// The leading "@" marks a long number and is dropped. Text that is not a valid
				// BigDecimal literal, such as a lone "-", throws NumberFormatException to the
				// caller.
				value = new BigDecimal(numberToken.substring(1));
			} else {
				value = new BigDecimal(numberToken);
			}
		}

		return value;
	}

	/**
	 * Shows displayText on the main display: sizes it, rewrites exponents and powers, adds spans
	 * for exponents, operators and function superscripts, and sets the text with or without a
	 * short scale animation.
	 */
	public void updateDisplay() {
	    EditText display = (EditText) findViewById(R.id.textView1);
	    // Width and height are 0 before the first layout pass, which is why the first call comes
	    // from the global layout listener.
	    int dispWidth = display.getWidth();
	    int dispHeight = display.getHeight();
	    
	    float computedTextSize = computeTextSize(Integer.valueOf(dispWidth),
	        Integer.valueOf(dispHeight));
	    // When layoutMode is 2, the size is fixed at 0.68 of the display height and the computed
	    // size is ignored. These branches return before lastTextSize is updated.
	    if (layoutMode.intValue() == 2) {
	        display.setTextSize((0.68f * dispHeight) /
	            getApplicationContext().getResources().getDisplayMetrics().scaledDensity - 1);
	    } else {
	        // lastTextSize 0 means there was no earlier size, so the first update scales from 1
	        // and shows no size change.
	        if (lastTextSize == 0.0f) {
	            lastTextSize = computedTextSize;
	        }
	        display.setTextSize(computedTextSize);
	    }
	    
	    // An empty expression shows "0" and also stores "0" in displayText.
	    if (displayText.equals("")) {
	        displayText = "0";
	        display.setText("0");
	    } else {
	        String displayText_new = displayText;
	        
	        int iPos = 0;
	        // With exponent style 0 an "E" from a number is shown as "x10", and the exponent
	        // search below then looks for "x10" instead of "E".
	        if (displayText_new.indexOf("E") > -1 && exponentStyle.intValue() == 0) {
	            displayText_new = displayText_new.replace("E", "x10");
	        }
	        
	        // Collects, for each X2 or X3 token, the index of its exponent digit in the adjusted
	        // text.
	        ArrayList<Integer> posVector = new ArrayList<Integer>();
	        posVector.clear();
	        
	        // remove the power markers of X2 and X3 and remember where their exponents start
	        for (int e = 0; e <= tokens.size() - 1; ++e) {
	            // Each "^2" or "^3" label loses its "^", and posVector keeps the index where the
	            // digit now sits, e.g. "5^2" becomes "52" with 1 recorded. XY keeps its "^". Each
	            // search starts one past the previous match, so the tokens must appear in the text
	            // in token order.
	            if (tokens.get(e).type == FUNCTION
	                && (tokens.get(e).value.equals("X2") || tokens.get(e).value.equals("X3") || tokens.get(e).value.equals("XY"))) {
	                iPos = iPos + 1;
	                iPos = displayText_new.indexOf(operatorLabel(tokens.get(e).value), iPos);
	                if (iPos >= 0) {
	                    if (tokens.get(e).value.equals("XY")) {
	                        continue;
	                    } else {
	                        posVector.add(Integer.valueOf(iPos));
	                        displayText_new = displayText_new.substring(0, iPos)
	                            + displayText_new.substring(iPos + 1);
	                    }
	                }
	            }
	        }
	        
	        // Spans go onto a copy of the adjusted text; displayText itself is left as built by
	        // evaluateAndShow.
	        Spannable content = new SpannableString(displayText_new);
	        iPos = -1;
	        // displaySpanned records whether any span was applied. It decides below whether the
	        // styled content or the plain displayText is shown.
	        displaySpanned = 0; 
	        
	        try {
	            if (tokens.size() >= 1) {
	                // Each exponent runs from just after its marker to the first ")", "^" or space
	                // after it, or to the text end. E.g. "1.5x1020 + 3" gets a span on "20",
	                // indexes 6 to 8. The loop ends once indexOf returns -1.
	                if ((exponentStyle.intValue() == 0 && displayText_new.indexOf("x10") > -1)
	                    || (exponentStyle.intValue() == 1 && displayText_new.indexOf("E") > -1)) {
	                    int oldPos = 0;
	                    int newPos2 = -1;
	                    
	                    do {
	                    	
	                        if (exponentStyle.intValue() == 0) {
	                            oldPos = iPos;
	                            iPos = displayText_new.indexOf("x10", iPos + 1);
	                        } else {
	                            oldPos = iPos;
	                            iPos = displayText_new.indexOf("E", iPos + 1);
	                        }
	                        
	                        if (iPos != -1 && iPos != oldPos) {
	                            int iPos2 = displayText_new.indexOf(")", iPos + 1);
	                            int iPos3 = displayText_new.indexOf("^", iPos + 1);
	                            int iPos4 = displayText_new.indexOf(" ", iPos + 1);
	                            newPos2 = -1;
	                            
	                            if (iPos2 == -1 && iPos3 == -1 && iPos4 == -1) {
	                                newPos2 = displayText_new.length();
	                            } else {
	                                if (iPos2 != -1) {
	                                    newPos2 = iPos2;
	                                } else {
	                                    if (iPos3 != -1) {
	                                        newPos2 = iPos3;
	                                    } else {
	                                        if (iPos4 != -1) {
	                                            newPos2 = iPos4;
	                                        }
	                                    }
	                                }
	                                
	                                if (iPos2 != -1 && iPos2 < newPos2) {
	                                    newPos2 = iPos2;
	                                }
	                                if (iPos3 != -1 && iPos3 < newPos2) {
	                                    newPos2 = iPos3;
	                                }
	                                if (iPos4 != -1 && iPos4 < newPos2) {
	                                    newPos2 = iPos4;
	                                }
	                            }
	                            
	                            // The span start skips the marker itself: three characters for
	                            // "x10", one for "E".
	                            if (newPos2 > -1) {
	                                try {
	                                    displaySpanned = 1;
	                                    if (exponentStyle.intValue() == 0) {
	                                        content
	                                            .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 3, newPos2,
	                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                    } else {
	                                        content.setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 1, newPos2,
	                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                    }
	                                } catch (Exception e) {
	                                }
	                            }
	                        }
	                    } while (iPos != -1);
	                }
	                
	                // raise the exponents of X2 and X3
	                if (posVector.size() >= 1) {
	                    // Each recorded X2 or X3 digit gets a one-character ExponentSpan.
	                    for (int q = 0; q <= posVector.size() - 1; ++q) {
	                        displaySpanned = 1;
	                        content.setSpan(new ExponentSpan(0.5f, 0.5f), posVector.get(q),
	                            posVector.get(q) + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                    }
	                }
	                	// The cursor is reset once and then shared by operators and functions, so
	                	// each token's label is searched after the previous token's match.
	                	iPos = -1;
	                	
	                // colour the operators and shrink the function superscripts
	                for (int n = 0; n <= tokens.size() - 1; ++n) {
	                	if (tokens.get(n).type == OPERATOR) {
	                		// Operators are written as " op ", so the span covers the one
	                		// character after the leading space and colours it light blue; the
	                		// cursor then moves past the match.
	                		String searchString = " " + tokens.get(n).value + " ";
	                        	iPos = iPos + 1;
	                        	iPos = displayText_new.indexOf(searchString, iPos);
	                        if (iPos >= 0) {
	                            displaySpanned = 1;
	                            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ltblue)),
	                                iPos + 1, iPos + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                            iPos = iPos + 2;
	                        }
	                    } else if (tokens.get(n).type == FUNCTION) {
	                        // These offsets depend on the labels from operatorLabel: LOG10 and
	                        // SIN-1, COS-1, TAN-1 style characters 3 and 4 of the label, the
	                        // hyperbolic inverses characters 4 and 5, and RAD3 its first
	                        // character.
	                        if (tokens.get(n).value.equals("LOG10")) {
	                            iPos = iPos + 1;
	                            iPos = displayText_new.indexOf(operatorLabel(tokens.get(n).value), iPos);
	                            if (iPos >= 0) {
	                                displaySpanned = 1;
	                                content
	                                    .setSpan(new ScaledTextSpan(0.5f), iPos + 3, iPos + 5,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 4;
	                            }
	                        } else if (tokens.get(n).value.equals("SIN-1") || tokens.get(n).value.equals("COS-1")
	                            || tokens.get(n).value.equals("TAN-1")) {
	                            iPos = iPos + 1;
	                            iPos = displayText_new.indexOf(operatorLabel(tokens.get(n).value), iPos);
	                            if (iPos >= 0) {
	                                displaySpanned = 1;
	                                content
	                                    .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 3, iPos + 5,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 4;
	                            }
	                        } else if (tokens.get(n).value.equals("SINH-1") || tokens.get(n).value.equals("COSH-1")
	                            || tokens.get(n).value.equals("TANH-1")) {
	                            iPos = iPos + 1;
	                            iPos = displayText_new.indexOf(operatorLabel(tokens.get(n).value), iPos);
	                            if (iPos >= 0) {
	                                displaySpanned = 1;
	                                content
	                                    .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 4, iPos + 6,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 5;
	                            }
	                        } else if (tokens.get(n).value.equals("RAD3")) {
	                            iPos = iPos + 1;
	                            iPos = displayText_new.indexOf(operatorLabel(tokens.get(n).value), iPos);
	                            if (iPos >= 0) {
	                                displaySpanned = 1;
	                                content
	                                    .setSpan(new ExponentSpan(0.5f, 0.5f), iPos, iPos + 1,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 1;
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace();
	        }
	            // With any span, the styled content is shown; otherwise the plain displayText.
	            // Landscape returns from inside its branch, before lastTextSize is updated.
	            if (displaySpanned == 1) {
	                if (layoutMode.intValue() == 2) {
	                    // Landscape only animates a result, with a 60 ms zoom from 0.9 to 1
	                    // anchored at the right edge and vertical centre.
	                    if (animationEnabled.intValue() == 0 || !(displayMode.intValue() == 1)) {
	                        display.setText("");
	                        display.append(content);
	                    } else {
	                        try {
	                            ScaleAnimation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                            kScal.setDuration(60);
	                            kScal.setInterpolator(new AccelerateInterpolator());
	                            display.setText("");
	                            display.append(content);
	                            display.startAnimation(kScal);
	                            
	                        } catch (Exception exception) {
	                            display.setText("");
	                            display.append(content);
	                        }
	                    }
	                    return;
	                } else {
	                    try {
	                        if (animationEnabled.intValue() != 0) {
	                            // Portrait: when the size changed while typing, or shrank for a
	                            // result, the text scales from lastTextSize / computedTextSize to
	                            // 1, e.g. 40 sp to 32 sp starts at 1.25. In this path the new
	                            // content is only set when the animation ends, so the old text
	                            // shows for those 60 ms. A multi-line result that shrank gets the
	                            // 0.9 zoom instead.
	                            if ((!(displayMode.intValue() == 1) || !(lastTextSize > computedTextSize))
	                                || displayLines.intValue() == 1) {
	                                if ((lastTextSize != computedTextSize && displayMode.intValue() == 0)
	                                    || (lastTextSize > computedTextSize && displayMode.intValue() == 1)) {
	                                    Animation kScal = new ScaleAnimation(lastTextSize / computedTextSize,
	                                        1f, lastTextSize / computedTextSize, 1f,
	                                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                                    kScal.setDuration(60);
	                                    kScal.setInterpolator(new LinearInterpolator());
	                                    kScal.setAnimationListener(new Animation.AnimationListener() {
	                                        
	                                        @Override
	                                        public void onAnimationStart(Animation animation) {
	                                        }
	                                        
	                                        @Override
	                                        public void onAnimationRepeat(Animation animation) {
	                                        }
	                                        
	                                        @Override
	                                        public void onAnimationEnd(Animation animation) {
	                                            display.setText("");
	                                            display.append(content);
	                                        }
	                                    });
	                                    display.startAnimation(kScal);
	                                } else {
	                                    // Same size: typed input is set without animation, a
	                                    // result gets the 0.9 zoom.
	                                    if (!(displayMode.intValue() == 1)) {
	                                        display.setText("");
	                                        display.append(content);
	                                    } else {
	                                        Animation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
	                                            0.5f);
	                                        kScal.setDuration(60);
	                                        kScal.setInterpolator(new AccelerateInterpolator());
	                                        display.setText("");
	                                        display.append(content);
	                                        display.startAnimation(kScal);
	                                    }
	                                }
	                            } else {
	                                Animation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                                kScal.setDuration(60);
	                                kScal.setInterpolator(new AccelerateInterpolator());
	                                display.setText("");
	                                display.append(content);
	                                display.startAnimation(kScal);
	                            }
	                        } else {
	                            display.setText("");
	                            display.setTextSize(computedTextSize);
	                            display.append(content);
	                        }
	                    } catch (Exception exception) {
	                        display.setText("");
	                        display.setTextSize(computedTextSize);
	                        display.append(content);
	                    }
	                }
	            } else {
	                if (layoutMode.intValue() == 2) {
	                    if (animationEnabled.intValue() == 0 || !(displayMode.intValue() == 1)) {
	                        display.setText("");
	                        display.append(displayText);
	                    } else {
	                        try {
	                            Animation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                            kScal.setDuration(60);
	                            kScal.setInterpolator(new AccelerateInterpolator());
	                            display.setText("");
	                            display.append(displayText);
	                            display.startAnimation(kScal);
	                        } catch (Exception exception) {
	                            display.setText("");
	                            display.append(displayText);
	                        }
	                    }
	                    return;
	                } else {
	                    try {
	                        // The plain-text path follows the same rules as the spanned one,
	                        // except that the new text is set at once and the size-change
	                        // animation also uses an accelerating interpolator.
	                        if (animationEnabled.intValue() == 0) {
	                            display.setText("");
	                            display.setTextSize(computedTextSize);
	                            display.append(displayText);
	                        } else if ((lastTextSize != computedTextSize)
	                            && !(displayLines.intValue() == 1) && (displayMode.intValue() == 1)
	                            && (lastTextSize > computedTextSize)) {
	                            Animation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                            kScal.setDuration(60);
	                            kScal.setInterpolator(new AccelerateInterpolator());
	                            display.setText("");
	                            display.append(displayText);
	                            display.startAnimation(kScal);
	                        } else if (lastTextSize != computedTextSize) {
	                            Animation kScal = new ScaleAnimation(lastTextSize / computedTextSize, 1f,
	                                lastTextSize / computedTextSize, 1f, Animation.RELATIVE_TO_SELF, 1f,
	                                Animation.RELATIVE_TO_SELF, 0.5f);
	                            kScal.setDuration(60);
	                            kScal.setInterpolator(new AccelerateInterpolator());
	                            display.setText("");
	                            display.append(displayText);
	                            display.startAnimation(kScal);
	                        } else {
	                            if (!(displayMode.intValue() == 1)) {
	                                display.setText("");
	                                display.append(displayText);
	                            } else {
	                                Animation kScal = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
	                                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                                kScal.setDuration(60);
	                                kScal.setInterpolator(new AccelerateInterpolator());
	                                display.setText("");
	                                display.append(displayText);
	                                display.startAnimation(kScal);
	                            }
	                        }
	                    } catch (Exception exception) {
	                        display.setText("");
	                        display.setTextSize(computedTextSize);
	                        display.append(displayText);
	                    }
	                }
	            }
	            
	            // Only portrait updates reach this point, so lastTextSize follows portrait sizes.
	            lastTextSize = computedTextSize;
	        }
	    }
	// Tokens being evaluated
	public ArrayList<Token> evalTokens; //Eval tokens
	/**
	 * Net number of tokens the last step removed from the current range; reduceRange shrinks the
	 * range end by it before reducing again.
	 */
	public int consumedCount;
	public String resultText = "";
	public Integer angleMode;

	/**
	 * Reduces evalTokens[start..end] in place, one operation per call, then recurses with the
	 * range shortened by consumedCount. The innermost bracket pair is worked first. Without
	 * brackets the order is %, prefix functions, postfix X2, X3, X! and XY, then the leftmost x or
	 * ÷, then the leftmost + or -. E.g. 2 + 3 x 4 becomes 2 + 12, then 14.
	 */
	public void reduceRange(int start, int end) {
		try {
			// An inverted range leaves just the error token.
			if (start > end) {
				evalTokens.clear();
				evalTokens.add(new Token(getString(R.string.textError), 'E'));
				return;
			}

			// A single token is the final result, so every recursion ends here once the list is
			// reduced.
			if (evalTokens.size() == 1) {
				return;
			}

			// A one-token range restarts over the whole list, since work can remain outside the
			// bracket that was just reduced.
			if (start == end) {
				if (start == 0) {
					if (evalTokens.size() == 1) {
						return;
					}

					reduceRange(0, evalTokens.size() - 1);
				} else {
					reduceRange(0, evalTokens.size() - 1);
				}
			} else {
				if (start >= end) {
					return;
				}

				int open = 0;
				int close = 0;
				int paren = 0;

				// open ends as the last "(" before the first ")", so open and paren delimit an
				// innermost pair with no brackets inside.
				for (int i = start; i <= end; i++) {
					if ((evalTokens.get(i).type == 'P')) {
						if (evalTokens.get(i).text.equals("(")) {
							if (i > open) {
								open = i;
							}
						} else {
							if (evalTokens.get(i).text.equals(")")) {
								paren = i;
								close = 1;

								break;
							}
						}
					}
				}

				if (close == 0) {
					this.consumedCount = 0;
					int recalc = 0;

					for (int i = start; i <= end; i++) {
						if (evalTokens.get(i).type == 'F') {
							// % is resolved on its own when its number starts the range (50 %
							// becomes 0.5), or when the number is joined by x or ÷ on either side
							// (200 x 50 % becomes 200 x 0.5). After + or - it is left for
							// applyOperation, which treats it as a percentage of the left operand.
							if (evalTokens.get(i).text.equals("%")) {
								if (i - 1 == start) {
									if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).type);
										BigDecimal hundred = new BigDecimal("100");
										// Dividing with 120 decimal places keeps small percentages
										// exact before the result is stored as a number token.
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										this.consumedCount = 1;
										recalc = 1;

										break;
									}
								} else {
									if ((i - 2 >= start) && ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && (evalTokens.get(i-2).type == 'O') && ((evalTokens.get(i-2).text.equals("x")) || (evalTokens.get(i-2).text.equals("\u00F7")))) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i - 1).text, evalTokens.get(i - 1).type);
										BigDecimal hundred = new BigDecimal("100");
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										this.consumedCount = 1;
										recalc = 1;

										break;
									}

									if ((i + 1 <= end) && ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && (evalTokens.get(i+1).type == 'O') && ((evalTokens.get(i+1).text.equals("x")) || (evalTokens.get(i+1).text.equals("\u00F7")))) {
										BigDecimal currValBigDec = parseNumber(evalTokens.get(i - 1).text, evalTokens.get(i - 1).type);
										BigDecimal hundred = new BigDecimal("100");
										currValBigDec = currValBigDec.divide(hundred, 120, RoundingMode.HALF_UP);
										evalTokens.remove(i);
										evalTokens.remove(i-1);
										insertNumber(i-1, currValBigDec.toString());

										this.consumedCount = 1;
										recalc = 1;

										break;
									}
								}
							}
						}
					}

					// Only reached when no % was resolved; functions run before any binary
					// operator.
					if (recalc == 0) {
						for (int i = start; i < end; i++) {
							if (evalTokens.get(i).type == 'F') {
								if (		(evalTokens.get(i).text.equals("SIN")) ||
										(evalTokens.get(i).text.equals("COS")) ||
										(evalTokens.get(i).text.equals("TAN")) ||
										(evalTokens.get(i).text.equals("SIN-1")) ||
										(evalTokens.get(i).text.equals("COS-1")) ||
										(evalTokens.get(i).text.equals("TAN-1")) ||
										(evalTokens.get(i).text.equals("SINH")) ||
										(evalTokens.get(i).text.equals("COSH")) ||
										(evalTokens.get(i).text.equals("TANH")) ||
										(evalTokens.get(i).text.equals("SINH-1")) ||
										(evalTokens.get(i).text.equals("COSH-1")) ||
										(evalTokens.get(i).text.equals("TANH-1")) ||
										(evalTokens.get(i).text.equals("RAD")) ||
										(evalTokens.get(i).text.equals("RAD3")) ||
										(evalTokens.get(i).text.equals("LN")) ||
										(evalTokens.get(i).text.equals("LOG10")) ||
										(evalTokens.get(i).text.equals("1/X")) ||
										(evalTokens.get(i).text.equals("10X"))) {
									// A prefix function with nothing after it is dropped.
									if (i + 1 > end) {
										evalTokens.remove(i);

										break;
									}

									// A prefix function needs a number, decimal point or constant
									// right after it; applyOperator then replaces both tokens and
									// returns 1.
									if ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C')) {
										this.consumedCount = applyOperator(i, evalTokens.get(i).text);
										recalc = 1;

										break;
									}
								} else {
									if (		(evalTokens.get(i).text.equals("X2")) ||
											(evalTokens.get(i).text.equals("X3")) ||
											(evalTokens.get(i).text.equals("X!"))) {
										// A postfix function with nothing before it in the range
										// is dropped.
										if (i - 1 < start) {
											evalTokens.remove(i);
											this.consumedCount = 1;
											recalc = 1;

											break;
										}

										if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
											this.consumedCount = applyOperator(i, evalTokens.get(i).text);
											recalc = 1;

											break;
										}
									} else {
										// XY needs an operand on both sides; at either edge of the
										// range it is dropped.
										if (evalTokens.get(i).text.equals("XY")) {
											if ((i - 1 < start) || (i + 1 > end)) {
												evalTokens.remove(i);
												this.consumedCount = 1;
												recalc = 1;

												break;
											}

											if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
												this.consumedCount = applyOperator(i, evalTokens.get(i).text);
												recalc = 1;

												break;
											}
										}
									}
								}
							}
						}

						// This pass repeats the postfix check up to and including end, which the
						// loop above stops short of, so a postfix function in the last position is
						// still applied.
						if (recalc == 0) {
							for (int i = start; i <= end; i++) {
								if (evalTokens.get(i).type == 'F') {
									if (		(evalTokens.get(i).text.equals("X2")) ||
											(evalTokens.get(i).text.equals("X3")) ||
											(evalTokens.get(i).text.equals("X!"))) {
										if (i - 1 < start) {
											evalTokens.remove(i);
											this.consumedCount = 1;
											recalc = 1;

											break;
										}

										if ((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) {
											this.consumedCount = applyOperator(i, evalTokens.get(i).text);
											recalc = 1;

											break;
										}
									}
								}
							}

							if (recalc == 0) {
								// best records that an x or ÷ exists; firstAddSub keeps the
								// leftmost + or -, with 0 meaning none found.
								int best = 0;
								int mulDivIndex = 0;
								int firstAddSub = 0;

								for (int i = start; i < end; i++) {
									if (evalTokens.get(i).type == 'O') {
										if (((evalTokens.get(i).text.equals("x")) || (evalTokens.get(i).text.equals("\u00F7")))) {
											mulDivIndex = i;
											best = 1;

											break;
										}

										if (((evalTokens.get(i).text.equals("+")) || (evalTokens.get(i).text.equals("-")))) {
											if ((i <= firstAddSub || firstAddSub == 0)) {
												firstAddSub = i;
											}
										}
									}
								}

								if (best != 0) {
									for (int i = mulDivIndex; i < end; i++) {
										if (evalTokens.get(i).type == 'O') {
											if (((evalTokens.get(i).text.equals("x")) || (evalTokens.get(i).text.equals("\u00F7")))) {
												if (i + 1 > end) {
													evalTokens.remove(i);
													break;
												}

												if (i - 1 < start) {
													break;
												}

												if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
													// applyOperation replaces three tokens by one and
													// returns 2, or 3 when it also used a trailing %, so
													// the range end moves back by that much before the
													// next step.
													this.consumedCount = applyOperation(i, evalTokens.get(i).text);
													reduceRange(start, end - this.consumedCount);
													break;
												}
											}
										}
									}
								} else {
									for (int i = firstAddSub; i < end; i++) {
										if (evalTokens.get(i).type == 'O') {
											if (((evalTokens.get(i).text.equals("+")) || (evalTokens.get(i).text.equals("-")))) {
												if (i + 1 > end) {
													evalTokens.remove(i);
													break;
												}

												if (i - 1 < start) {
													break;
												}

												if (((evalTokens.get(i-1).type == 'S') || (evalTokens.get(i-1).type == 'D') || (evalTokens.get(i-1).type == 'C')) && ((evalTokens.get(i+1).type == 'S') || (evalTokens.get(i+1).type == 'D') || (evalTokens.get(i+1).type == 'C'))) {
													this.consumedCount = applyOperation(i, evalTokens.get(i).text);
													reduceRange(start, end - this.consumedCount);
													break;
												}
											}
										}
									}
								}

								// Binary operators recurse inside their own branch, so this path
								// returns here instead of reaching the shared call below.
								return;
							}
						}
					}

					// After %, a function or a power the range end moves back by consumedCount.
					reduceRange(start, end - this.consumedCount);
				} else {
					// A pair with more than one token inside reduces its contents first. A pair
					// holding exactly one number is removed, e.g. ( 5 ) becomes 5, and the whole
					// list is reduced again.
					if (open + 2 != paren) {
						reduceRange(open + 1, paren - 1);
					} else {
						if (evalTokens.get(open).type != 'P') {
							return;
						}

						if ((evalTokens.get(open + 1).type == 'S') || (evalTokens.get(open + 1).type == 'D') || (evalTokens.get(open + 1).type == 'C')) {
							if (evalTokens.get(paren).type == 'P') {
								evalTokens.remove(paren);
								evalTokens.remove(open);

								reduceRange(0, evalTokens.size() - 1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception during reduction replaces the whole list with the error token.
			evalTokens.clear();
			evalTokens.add(new Token(getString(R.string.textError), 'E'));
		}
	}

	/**
	 * Inserts a result as a number token at i. NaN replaces the whole list with the undefined
	 * token and an infinite value with the infinity token, which ends further reduction because
	 * one token remains. An empty string is checked as 0 and inserted as an empty number token.
	 */
	public void insertNumber(int i, String number) {
		Double currVal = 0.0;
		if (!number.equals("")) {
			currVal = parseInput(number);
		}

		if (Double.isNaN(currVal)) {
			evalTokens.clear();
			evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
		} else {
			if (Double.isInfinite(currVal)) {
				evalTokens.clear();
				evalTokens.add(new Token(getString(R.string.textInfinity), 'E'));
			} else {
				evalTokens.add(i, new Token(number, 'S'));
			}
		}
	}

    /**
     * A released pool is reloaded here, so the first click after history or settings may come
     * before the sample has finished loading.
     */
    public void playClickSound(Context theContext) {
		try {
			if (soundEnabled == 1) {
				if (soundPool == null) {
					loadSound(theContext);
				}
				soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the rate dialog in code. Rate and No both commit dontshowagain through the editor
	 * from maybeShowRatePrompt, so the prompt never returns; Later only closes it. Rate opens the
	 * store app first and the store web page when no app handles that link.
	 */
	public void showRateDialog(SharedPreferences.Editor localEditor) {
		try {
			dialog = new Dialog(MainActivity.this);
			String appName = getString(R.string.app_name);
			dialog.setTitle(getString(R.string.msgRateRate) + " " + appName);

			LinearLayout ll = new LinearLayout(getApplicationContext());
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(getApplicationContext());
			tv.setText(getString(R.string.msgRateEnjoy));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			Button rateButton = new Button(getApplicationContext());
			rateButton.setText(getString(R.string.msgRateRate) + " " + appName);
			rateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (localEditor != null) {
						localEditor.putBoolean("dontshowagain", true);
						localEditor.commit();
					}

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"market://details?id=com.pelrobex.calculatormdgdark"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
									"https://play.google.com/store/apps/details?id=com.pelrobex.calculatormdgdark"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						} catch (ActivityNotFoundException exception1) {
						}
					}

					dialog.dismiss();
				}
			});
			ll.addView(rateButton);

			Button rateLaterButton = new Button(getApplicationContext());
			rateLaterButton.setText(getString(R.string.msgRateRemindLater));
			rateLaterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ll.addView(rateLaterButton);

			Button rateNoButton = new Button(getApplicationContext());
			rateNoButton.setText(getString(R.string.msgRateNo));
			rateNoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (localEditor != null) {
						localEditor.putBoolean("dontshowagain", true);
						localEditor.commit();
					}

					dialog.dismiss();
				}
			});
			ll.addView(rateNoButton);

			dialog.setContentView(ll);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		try {
			// Does nothing unless billingResult.getResponseCode() is 0 and purchases is non-null.
			if (billingResult == null || billingResult.getResponseCode() != 0 || purchases == null) {
				return;
			}

			for (Purchase purchase : purchases) {
				if (purchase != null && "calcmdgdark_noads".equals(purchase.getSku())) {
					// A no-ads purchase whose signature check fails clears the flag and ends the
					// handling of the whole list.
					if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
						clearNoAds();
						return;
					}
				}
				// Purchases of other products, and no-ads purchases that passed the check, go to
				// handlePurchase.
				handlePurchase(purchase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds tokens from an encoded expression. Each entry is a type character, "*", the value
	 * and "#": in "S*12#O*+#" the first "#" at index 4 gives type 'S' and value substring(2, 4) =
	 * "12". evalTokens is cleared as well. A parse failure shows the error state.
	 */
	public void tokenize(String displayText) {
		try {
			// Empty input returns before clearing, so tokens keep their current content.
			if (displayText.length() < 1) {
				return;
			}

			tokens.clear();
			evalTokens.clear();

			int pos = -1;
			int currentPos = 0;
			while (currentPos != -1) {
				currentPos = displayText.indexOf("#", pos + 1);
				if (currentPos != -1) {
					if (currentPos != pos) {
						tokens.add(new Token(displayText.substring(pos + 1 + 2, currentPos), displayText.charAt(pos + 1)));
						pos = currentPos;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
	}

    /**
     * Sizes the text of the display lines and keys from their measured heights, chooses layoutMode
     * from the container's proportions, and, in portrait, sets the widths of the scientific keys.
     * Afterwards it adds superscript spans to the power, root, log and inverse function key
     * labels.
     */
    public void applyLayoutSizes(boolean isLandscape) {
        try {
            // Get the space of the main activity
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

            // Width is in pixel
            int mainContainerWidth = metrics.widthPixels;
    
            try {
                // The container width also caps mainContainerWidth, which portrait uses for the
                // scientific key widths.
                View mainContainer = findViewById(R.id.container);
                mainContainerWidth = Math.min(mainContainerWidth, mainContainer.getWidth());
    
                // Switch layout depending on width
                if (mainContainer.getWidth() > mainContainer.getHeight()) {
                        int newLayoutMode = 2;
                        // layoutMode is an Integer, so this compare unboxes it. While it is still
                        // null this throws NullPointerException, the catch below swallows it, and
                        // the mode stays null.
                        if (newLayoutMode != layoutMode) {
                            layoutMode = newLayoutMode;
                        }
                }
                else {
                    int newLayoutMode = 1;
                    if (newLayoutMode != layoutMode) {
                        layoutMode = newLayoutMode;
                    }
                }
            }
            catch (NullPointerException e) {
                // Keep the current layout mode
            }
    
            // A null layoutMode fails to unbox here. The outer catch then returns early, so
            // neither layout branch runs and the superscript spans below are never applied. Any
            // mode other than 1 or 2 skips both branches but still reaches the span step.
            if (layoutMode == 1) {  // Portrait layout
                    // Set the text size of the text view
                    TextView TextView0 = (TextView)findViewById(R.id.textViewOper);
                    TextView TextViewRes = (TextView)findViewById(R.id.textView2);
                    TextView TextViewDegRad = (TextView)findViewById(R.id.textViewDEGRAD);
    
                    // Text sizes follow measured view heights, converted to sp and reduced by 1:
                    // the three small lines take 80% of the result line height.
                    float height = TextView0.getHeight()*0.8f;
                    float textSize = height / metrics.scaledDensity;
                    // Minus 1 to not touch the borders...
                    textSize = textSize - 1;
                    TextViewRes.setTextSize(textSize);
                    TextViewDegRad.setTextSize(textSize);
                    TextView0.setTextSize(textSize);
    
                    // Set the text size of the button text

                    Button Button7 = (Button)findViewById(R.id.Button7);
                    // Portrait digit labels take 60% and operator labels 70% of a digit key's
                    // height.
                    float buttonHeight = Button7.getHeight();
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
                    // The remaining keys take half the height of the memory clear key.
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
                    // Each scientific key gets the container width * 4 / 6 / 4, in integer steps;
                    // the inverse trig keys are 35% wider. E.g. 1080 px gives 180 px and 180 + 63
                    // = 243 px.
                    int memoryButtonWidthLarge = memoryButtonWidth*35/100;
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
            else if (layoutMode == 2) {
                    // Set the text size of the text view
                    TextView TextView0 = (TextView)findViewById(R.id.textViewOper);
                    TextView TextViewRes = (TextView)findViewById(R.id.textView2);
                    TextView TextViewDegRad = (TextView)findViewById(R.id.textViewDEGRAD);
    
                    float height = TextView0.getHeight()*0.8f;
                    float textSize = height / metrics.scaledDensity;
    
                    // Minus 1 to not touch the borders...
                    textSize = textSize - 1;
    
                    TextViewRes.setTextSize(textSize);
                    TextViewDegRad.setTextSize(textSize);
                    TextView0.setTextSize(textSize);
    
                    // Set the text size of the button text
                    Button Button7 = (Button)findViewById(R.id.Button7);
                    // Landscape uses larger factors: 65% for digits, 75% for operators; the +/-
                    // key takes 60%, or 50% when isLandscape is true. The layout listener passes
                    // false.
                    float buttonHeight = Button7.getHeight();
                    float textSizePortrait = buttonHeight*0.65f / metrics.scaledDensity;
                    float textSizeOperations = buttonHeight*0.75f / metrics.scaledDensity;
                    float plusMinusTextSize = 0;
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
                    // The smaller of the memory recall key's height and width sets the remaining
                    // sizes, so labels also fit keys that are wider than tall.
                    float originalSize = Math.min(memRecallButton.getHeight(), memRecallButton.getWidth());
                    float textSizeClear = 0;
                    float textSizeOther = 0;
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
            // Any failure while sizing, including a null view or a null layoutMode, ends the
            // method here. The span labels below are then left as they were.
            e.printStackTrace();
            return;
        }

        try {
            // Each superscript is placed by finding one character in the localised label. If a
            // label lacks it, indexOf returns -1, setSpan throws, and the catch leaves this and
            // every later label as plain text.
            String bt_Radical3 = getString(R.string.bt_radical3);
            Spannable bt_Radical3_span = new SpannableString(bt_Radical3);
            bt_Radical3_span.setSpan(new ExponentSpan(0.5f, 0.7f), bt_Radical3.indexOf("3"), bt_Radical3.indexOf("3") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonRAD3)).setText(bt_Radical3_span);

            String bt_x2 = getString(R.string.bt_x2);
            Spannable bt_x2_span = new SpannableString(bt_x2);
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
            bt_log10_span.setSpan(new ScaledTextSpan(0.6f), bt_log10.indexOf("10"), bt_log10.indexOf("10") + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Button)findViewById(R.id.ButtonLog10)).setText(bt_log10_span);

            String bt_sin_1 = getString(R.string.bt_sin_1);
            Spannable bt_sin_1_span = new SpannableString(bt_sin_1);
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
    
    /**
     * Evaluates one function token at i against the number token next to it, replaces those tokens
     * with the result, and returns how many tokens the list shrank by: 1 for one-operand
     * functions, 2 for XY, 0 for an empty or unknown op, which changes nothing.
     */
    public int applyOperator(int i, String op) {
		if (op.isEmpty()){
			return 0;
		}else{
			Double parsedDouble;
			// Trig functions read the angle mode on every call, so a toggle applies to the next
			// evaluation. A stored "0" behaves like RAD.
			if (op.equals("SIN")||op.equals("COS")||op.equals("TAN")||op.equals("SIN-1")||op.equals("COS-1")||op.equals("TAN-1")){
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				
				String degrad = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("degradFunction", "0");
				if(!degrad.equals("RAD")){
					if(degrad.equals("DEG")){
						if(!op.equals("SIN-1")&&!op.equals("COS-1")&&!op.equals("TAN-1")){
							parsedDouble=Math.toRadians(parsedDouble);
						}
					}
				}
				
				Double result = 0.0;
				if (op.equals("SIN")) {
					result = Math.sin(parsedDouble);
				} else if (op.equals("COS")) {
					result = Math.cos(parsedDouble);
				} else if(op.equals("TAN")){
					// In DEG mode an argument of exactly 90 or 270 gives NaN. new BigDecimal(NaN)
					// below throws NumberFormatException, which reduceRange turns into the error
					// token; the same happens for inverse functions outside their domain, such as
					// asin 2.
					if((parsedDouble == Math.toRadians(90)||parsedDouble == Math.toRadians(270))&&degrad.equals("DEG")){
						result = Double.NaN;
					}else{
						result = Math.tan(parsedDouble);
					}
				} else if (op.equals("SIN-1")) {
					// Inverse functions take a plain ratio, so only their result is converted to
					// degrees in DEG mode.
					if(degrad.equals("DEG")){
						result = Math.toDegrees( Math.asin(parsedDouble));
					}else{
						result = Math.asin(parsedDouble);
					}
				} else if (op.equals("COS-1")) {
					if(degrad.equals("DEG")){
						result = Math.toDegrees(Math.acos(parsedDouble));
					}else{
						result = Math.acos(parsedDouble);
					}
				} else if(op.equals("TAN-1")){
					if(degrad.equals("DEG")){
						result = Math.toDegrees(Math.atan(parsedDouble));
					}else{
						result = Math.atan(parsedDouble);
					}
				}
				
				evalTokens.remove(i + 1);
				evalTokens.remove(i);
								
				// Rounding to 12 decimals removes tiny floating errors: sin of 180 degrees, about
				// 1.2e-16, becomes 0.
				insertNumber(i, new BigDecimal(result).setScale(12, RoundingMode.HALF_UP).toString());
				
				// The angle label appears next to the display after a trig evaluation; every key
				// press clears it first.
				if(degrad.equals("DEG")){
					angleModeLabel = getResources().getString(R.string.bt_DEG);
					((TextView)findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
				}else if(degrad.equals("RAD")){
					angleModeLabel = getResources().getString(R.string.bt_RAD);
					((TextView)findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
				}

				return 1;
			}else if(op.equals("SINH")||op.equals("COSH")||op.equals("TANH")||op.equals("SINH-1")||op.equals("COSH-1")||op.equals("TANH-1")){
				// Hyperbolic results keep all double digits through Double.toString, without the
				// 12-place rounding used for trig.
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("SINH")) {
					result = Math.sinh(parsedDouble);
				} else if (op.equals("COSH")) {
					result = Math.cosh(parsedDouble);
				} else if(op.equals("TANH")){
					result = Math.tanh(parsedDouble);
				} else if(op.equals("SINH-1")){
					// Inverse hyperbolic functions use logarithms: asinh(x) = ln(x + sqrt(x^2 +
					// 1)), acosh(x) = ln(x + sqrt(x^2 - 1)) and atanh(x) = 0.5 ln((1 + x) / (1 -
					// x)); e.g. atanh(0.5) = 0.5 ln 3 ≈ 0.5493. Outside their domains these give
					// NaN, which insertNumber reports as undefined.
					result = Math.log(parsedDouble+Math.sqrt((parsedDouble*parsedDouble)+1));
				} else if(op.equals("COSH-1")){
					result = Math.log(parsedDouble+Math.sqrt((parsedDouble*parsedDouble)-1));
				} else if(op.equals("TANH-1")){
					result = 0.5*Math.log((1+parsedDouble)/(1-parsedDouble));
				}
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
								
				insertNumber(i, Double.toString(result));
				return 1;
			}else if(op.equals("RAD")||op.equals("RAD3")){
				// Root operators take the operand that follows them
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("RAD")) {
					// A negative argument makes Math.sqrt return NaN, reported as undefined;
					// Math.cbrt accepts negative values, e.g. cbrt(-8) = -2.
					result = Math.sqrt(parsedDouble);
				} else if (op.equals("RAD3")) {
					result = Math.cbrt(parsedDouble);
				}
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
								
				insertNumber(i, Double.toString(result));
				return 1;
			}else if(op.equals("X2")||op.equals("X3")||op.equals("X!")){
				// Postfix functions read the number before them and replace both tokens, returning
				// 1.
				parsedDouble = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("X2")) {
					result = parsedDouble * parsedDouble;
				} else if (op.equals("X3")) {
					result = (parsedDouble * parsedDouble) * parsedDouble;
				} else if (op.equals("X!")) {
					// X! multiplies 1 up to the largest whole number not above the operand, so
					// 3.5! gives 6 and 0! gives 1. Above 171 the result is set to infinity; 171!
					// itself overflows double to infinity inside the loop. Negative operands give
					// NaN, reported as undefined.
					if(parsedDouble > 171)
						result = Double.POSITIVE_INFINITY;
					else if (parsedDouble<0)
						result = Double.NaN;
					else {
						double factorial = 1.0;
					    for (int j = 1; j <= parsedDouble; ++j) {
					        factorial *= j;
					    }
					    result = factorial;
					}
				}
				
				evalTokens.remove(i);
				evalTokens.remove(i - 1);
								
				insertNumber(i - 1, Double.toString(result));
				return 1;
			}else if(op.equals("LN")||op.equals("LOG10")||op.equals("1/X")||op.equals("10X")){
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("LN")) {
					result = Math.log(parsedDouble);
				} else if (op.equals("LOG10")) {
					result = Math.log10(parsedDouble);
				} else if (op.equals("1/X")) {
					// 1/0 gives Infinity and ln 0 gives -Infinity, both reported as infinity by
					// insertNumber.
					result = 1 / parsedDouble;
				} else if (op.equals("10X")) {
					result = Math.pow(10, parsedDouble);
				}
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
								
				insertNumber(i, Double.toString(result));
				return 1;
			}else if(op.equals("XY")){
				// XY reads the base before and the exponent after the token, e.g. 2 ^ 10 gives
				// 1024.0, and replaces all three tokens.
				parsedDouble = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).kind).doubleValue();
				Double secondDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				result = Math.pow(parsedDouble, secondDouble);
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
				evalTokens.remove(i-1);
								
				insertNumber(i-1, Double.toString(result));
				return 2;
			}else{
				return 0;
			}
		}
	}

    /**
     * Parses entry text to a double. A lone "-", a sign typed before any digit, reads as -0, and
     * the "@" mark of long numbers is dropped, a bare "@" reading as 0. Other text goes to
     * Double.parseDouble, which throws NumberFormatException for non-numeric text such as "PI".
     */
    public Double parseInput(String inputText) {
    	if(inputText.equals("-")){
    		inputText = "-0";
    	}else if(inputText.startsWith("@")){
    		if(inputText.length() >=2){
    			inputText = inputText.substring(1);
    		}else{
    			inputText = "0";
    		}
    	}
		return Double.parseDouble(inputText);
	}
    
    /**
     * Counts launches and opens the rate dialog when the thresholds allow, until the user has
     * chosen Rate or No.
     */
    public void maybeShowRatePrompt()
    {
    	try{
    	final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
    	
    	boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        if (dontShowAgain) {
            return;
        }
        
    	final SharedPreferences.Editor editor = prefs.edit();
    	
    	// Each call counts as one launch.
    	Long launchCount = prefs.getLong("launch_count", 0) + 1;
    	editor.putLong("launch_count", launchCount);
    	Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (dateFirstLaunch == 0) {
        	dateFirstLaunch = System.currentTimeMillis();
        	editor.putLong("date_firstlaunch", dateFirstLaunch);
        }
        Long dateLastLaunch = prefs.getLong("date_lastlaunch", 0);
        // date_lastlaunch is written only the first time and again after each prompt, so the
        // 30-minute gap is measured from the last prompt. E.g. on the 5th launch, 25 hours after
        // the first, the dialog shows and the next chance comes 30 minutes later.
        if (dateLastLaunch == 0) {
        	dateLastLaunch = System.currentTimeMillis();
        	editor.putLong("date_lastlaunch", dateLastLaunch);
        }
        
        // Prompt after 5 launches, a day after first launch, and at most every 30 minutes
        if ((launchCount >= 5)&&(System.currentTimeMillis() >= dateFirstLaunch + (1000L*60L*60L*24L)) && (System.currentTimeMillis() >= dateLastLaunch + (1000L*60L*30L))){
        	showRateDialog(editor);
        	editor.putLong("date_lastlaunch", System.currentTimeMillis());
        }
    	// One commit stores all counters; showRateDialog keeps the same editor to commit
    	// dontshowagain later.
    	editor.commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Handles every non-digit, non-basic key: maps the view id to a command string, edits tokens
     * for that command, then re-evaluates or refreshes the memory line. Any exception shows the
     * error state.
     */
    public void buttonClicked(View v) {

        try {

            String buttonText = "";

            // Ids map to the command strings used as token values. An unknown id leaves "", which
            // matches no branch but still triggers evaluation at the end.
            int id = v.getId();

            if (id == R.id.ButtonMemRecall)
                buttonText = "MR";
            else if (id == R.id.ButtonMemClear)
                buttonText = "MC";
            else if (id == R.id.ButtonMemPlus)
                buttonText = "M+";
            else if (id == R.id.ButtonMemMinus)
                buttonText = "M-";

            else if (id == R.id.ButtonPercentage)
                buttonText = "%";

            else if (id == R.id.ButtonRAD)
                buttonText = "RAD";

            else if (id == R.id.ButtonSin)
                buttonText = "SIN";
            else if (id == R.id.buttonCos)
                buttonText = "COS";
            else if (id == R.id.buttonTan)
                buttonText = "TAN";

            else if (id == R.id.ButtonSinh)
                buttonText = "SINH";
            else if (id == R.id.ButtonCosh)
                buttonText = "COSH";
            else if (id == R.id.ButtonTanh)
                buttonText = "TANH";

            else if (id == R.id.ButtonOnePerX)
                buttonText = "1/X";

            else if (id == R.id.ButtonXfact)
                buttonText = "X!";
            else if (id == R.id.ButtonX2)
                buttonText = "X2";
            else if (id == R.id.ButtonX3)
                buttonText = "X3";

            else if (id == R.id.Button10x)
                buttonText = "10X";

            else if (id == R.id.ButtonLn)
                buttonText = "LN";

            else if (id == R.id.ButtonLog10)
                buttonText = "LOG10";

            else if (id == R.id.buttonXY)
                buttonText = "XY";

            else if (id == R.id.ButtonSinMinus1)
                buttonText = "SIN-1";

            else if (id == R.id.buttonCosMinus1)
                buttonText = "COS-1";

            else if (id == R.id.buttonTanMinus1)
                buttonText = "TAN-1";

            else if (id == R.id.ButtonSinhMinus1)
                buttonText = "SINH-1";

            else if (id == R.id.ButtonCoshMinus1)
                buttonText = "COSH-1";

            else if (id == R.id.ButtonTanhMinus1)
                buttonText = "TANH-1";
            else if (id == R.id.ButtonRAD3)
                buttonText = "RAD3";
            else if (id == R.id.ButtonDEGRAD || id == R.id.textViewDEGRAD)
                buttonText = "DEGRAD";
            else if (id == R.id.buttonPOpened)
                buttonText = "(";
            else if (id == R.id.buttonPClosed)
                buttonText = ")";
            else if (id == R.id.ButtonPI)
                buttonText = "PI";
            else if (id == R.id.ButtonE)
                buttonText = "e";

            playClickSound(getApplicationContext());


            // At the length limit the key is dropped after its click; the dialog explains why.
            if (checkMaxDigits()) return;

            TextView angleView = (TextView) findViewById(R.id.textViewDEGRAD);
            // The angle label is cleared on every key and set again by applyOperator when the new
            // evaluation involves a trig function.
            angleModeLabel = "";
            angleView.setText("");

            if (buttonText.equals("DEGRAD"))
            {

                // Only the stored mode and the button label change; the expression is re-evaluated
                // below unless a result is showing.
                toggleAngleMode();

            }
            else if (buttonText.equals("SIN") ||
                buttonText.equals("COS") ||
                buttonText.equals("TAN") ||
                buttonText.equals("SINH") ||
                buttonText.equals("COSH") ||
                buttonText.equals("TANH") ||
                buttonText.equals("1/X") ||
                buttonText.equals("10X") ||
                buttonText.equals("LN") ||
                buttonText.equals("LOG10") ||
                buttonText.equals("SIN-1") ||
                buttonText.equals("COS-1") ||
                buttonText.equals("TAN-1") ||
                buttonText.equals("SINH-1") ||
                buttonText.equals("COSH-1") ||
                buttonText.equals("TANH-1") ||
                buttonText.equals("RAD3") ||
                buttonText.equals("RAD") )
            {

                // After a result, a prefix function starts a new expression and drops the result
                // token.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText, 'F'));

                } else if (tokens.get(tokens.size() - 1).type == 'O') {

                    tokens.add(new Token(buttonText, 'F'));

                } else if (tokens.get(tokens.size() - 1).type == 'F') {

                    // After a postfix function an implicit "x" is inserted. After another prefix
                    // function a "(" is inserted, so sin then cos gives "sin(cos".
                    if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!") ||
                            tokens.get(tokens.size()-1).value.equals("%") ) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    } else {
                        tokens.add(new Token("(",'P'));
                        tokens.add(new Token(buttonText, 'F'));
                    }

                } else if (tokens.get(tokens.size() - 1).type == 'P') {

                    if (tokens.get(tokens.size() - 1).value.equals("(")){

                        tokens.add(new Token(buttonText,'F'));

                    } else if (tokens.get(tokens.size()-1).value.equals(")")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    }

                } else if (tokens.get(tokens.size() - 1).type == 'S') {

                    //cant have a trailing '.'
                    if (tokens.get(tokens.size() - 1).value.endsWith(".")) {

                        // A trailing decimal point is cut off first, e.g. "12." becomes 12 before
                        // "x sin".
                        String valueLast = tokens.get(tokens.size() - 1).value;
                        valueLast = valueLast.substring(0, valueLast.indexOf("."));
                        tokens.remove(tokens.size() - 1);
                        tokens.add(new Token(valueLast, 'S'));
                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    } else if (tokens.get(tokens.size() - 1).value.equals("-")) {

                        // A lone "-" becomes the sign of the function, e.g. "-sin".
                        tokens.add(new Token(buttonText, 'F'));

                    } else {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText, 'F'));

                    }

                } else if (tokens.get(tokens.size() - 1).type == 'C') {

                    tokens.add(new Token("x", 'O'));
                    tokens.add(new Token(buttonText, 'F'));

                }

            }
            else if (buttonText.equals("XY")) {

                // Unlike prefix functions, XY after "=" keeps the result token, so the power
                // applies to the previous result.
                if (displayMode == 1) {

                    displayMode = 0;

                }

                if (!tokens.isEmpty()) {


                    if (tokens.get(tokens.size() - 1).type == 'S' ||
                        tokens.get(tokens.size() - 1).type == 'C') //it is a number or constant so we have 5 ^ 5
                    {

                        // When the base is the argument of a function, the function and its
                        // argument are wrapped so the power applies to the whole value: sin 5 then
                        // ^ becomes (sin 5)^, and 2 ^ 3 then ^ becomes (2 ^ 3)^.
                        if (tokens.size()>=2 && tokens.get(tokens.size()-2).type == 'F')
                        {

                            if (tokens.get(tokens.size()-2).value.equals("XY"))
                            {

                                if (tokens.size()>=3)
                                {

                                    if (tokens.get(tokens.size()-3).type == 'P')
                                    {

                                        if (tokens.get(tokens.size()-3).value.equals(")"))
                                        {

                                            if (!tokens.get(tokens.size()-1).value.equals("-"))
                                            {

                                               int startIndex;
                                               // A bracketed base of an earlier power is wrapped
                                               // from its own "(", so (1 + 2) ^ 3 then ^ becomes
                                               // ((1 + 2) ^ 3)^.
                                               startIndex = findMatchingParen(tokens.size()-3);
                                               if (startIndex>-1)
                                               {
                                                   tokens.add(startIndex, new Token("(", 'P'));
                                                   tokens.add(new Token(")", 'P'));
                                                   tokens.add(new Token(buttonText, 'F'));
                                               }

                                            }

                                        }

                                    } else {

                                        if (!tokens.get(tokens.size()-1).value.equals("-"))
                                        {

                                            // tokens.size() - 3 is the index of the base in front
                                            // of the earlier XY.
                                            tokens.add(tokens.size()-3, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));
                                            tokens.add(new Token(buttonText, 'F'));

                                        }

                                    }

                                }

                            }
                            else {

                                if (!tokens.get(tokens.size()-1).value.equals("-"))
                                {

                                    //wrap the function and its argument
                                    tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                    tokens.add(new Token(")", 'P'));
                                    tokens.add(new Token(buttonText, 'F'));

                                }

                            }

                        } else {

                            // A plain number or constant takes the power directly; a lone "-"
                            // cannot be a base.
                            if (tokens.get(tokens.size() - 1).type == 'S') {

                                if (tokens.get(tokens.size() - 1).value.endsWith(".")) {

                                    String valueLast = tokens.get(tokens.size() - 1).value;
                                    valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                    tokens.remove(tokens.size() - 1);
                                    tokens.add(new Token(valueLast, 'S'));

                                    tokens.add(new Token(buttonText, 'F'));

                                } else {

                                    if (!tokens.get(tokens.size()-1).value.equals("-"))
                                    {
                                        tokens.add(new Token(buttonText, 'F'));
                                    }

                                }
                            } else
                            if (tokens.get(tokens.size() - 1).type == 'C')
                            {

                                tokens.add(new Token(buttonText, 'F'));

                            }

                        }

                    } else if (tokens.get(tokens.size() - 1).type == 'P' &&
                               tokens.get(tokens.size() - 1).value.equals(")")) {

                        //wrap the bracketed group together with the function in front of it
                        int startIndex;
                        // A bracket group with a function in front is wrapped together with it, so
                        // sin(30) then ^ becomes (sin(30))^; a group that is the exponent of an
                        // earlier power is wrapped back to that power's base. XY is appended after
                        // ")" in every case.
                        startIndex = findMatchingParen(tokens.size() - 1);
                        if (startIndex >= 0) {

                            int funcIndex = startIndex - 1;
                            if (funcIndex >= 0 && tokens.get(funcIndex).type == 'F') {

                                if (tokens.get(funcIndex).value.equals("XY")) {

                                    int baseIndex = startIndex - 2;
                                    if (baseIndex >= 0 && (tokens.get(baseIndex).type == 'S' || tokens.get(baseIndex).type == 'C')) {

                                        tokens.add(baseIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));

                                    } else if (baseIndex >= 0 && tokens.get(baseIndex).type == 'P' && tokens.get(baseIndex).value.equals(")")) {

                                        int baseStart = findMatchingParen(baseIndex);
                                        if (baseStart > -1) {

                                            tokens.add(baseStart, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));

                                        }

                                    }

                                } else {

                                    tokens.add(funcIndex, new Token("(", 'P'));
                                    tokens.add(new Token(")", 'P'));

                                }

                            }

                        }

                        tokens.add(new Token(buttonText, 'F'));

                    }

                }
            }
            else
            if (buttonText.equals("X2") ||
                buttonText.equals("X3") ||
                buttonText.equals("X!") ||
                buttonText.equals("%") ){

                // Like XY, postfix keys after "=" keep the result token, so 4 = then X2 gives 16.
                if (displayMode == 1) {

                    displayMode = 0;

                }

                if (!tokens.isEmpty())
                {

                    if (tokens.get(tokens.size()-1).type == 'S' ||
                        tokens.get(tokens.size()-1).type == 'C')
                    {

                        if (tokens.size()>=2 && tokens.get(tokens.size()-2).type == 'F')
                        {

                            // The wrapping rules match those for XY above: the function, or an
                            // earlier power, is bracketed together with its operand before the
                            // postfix key is appended.
                            if (tokens.get(tokens.size()-2).value.equals("XY"))
                            {

                                if (tokens.size()>=3)
                                {

                                    if (tokens.get(tokens.size()-3).type == 'P')
                                    {

                                        if (tokens.get(tokens.size()-3).value.equals(")") &&
                                            !tokens.get(tokens.size()-1).value.equals("-"))
                                        {

                                            int startIndex;
                                            startIndex = findMatchingParen(tokens.size()-3);
                                            if (startIndex>-1)
                                            {
                                                tokens.add(startIndex, new Token("(", 'P'));
                                                tokens.add(new Token(")", 'P'));
                                                tokens.add(new Token(buttonText, 'F'));
                                            }

                                        }

                                    } else if (tokens.get(tokens.size()-1).type != 'S' ||
                                               !tokens.get(tokens.size()-1).value.equals("-")) {

                                        tokens.add(tokens.size()-3, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));
                                        tokens.add(new Token(buttonText, 'F'));

                                    }

                                }

                            } else if (tokens.get(tokens.size()-1).type != 'S' ||
                                       !tokens.get(tokens.size()-1).value.equals("-")) {

                                tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                tokens.add(new Token(")", 'P'));
                                tokens.add(new Token(buttonText, 'F'));

                            }

                        } else {

                            // Numbers in E form are bracketed so the postfix applies to the whole
                            // value, e.g. 1E20 then X2 becomes (1E20)^2.
                            if (tokens.get(tokens.size()-1).type == 'S') {

                                //numbers in exponent notation get put in brackets
                                if (tokens.get(tokens.size()-1).value.toUpperCase().indexOf("E") > -1) {

                                    // When the number is the only token, "(" is inserted at index
                                    // 0, in front of it. Otherwise it goes in at index size-1,
                                    // in front of the number.
                                    if (tokens.size() == 1) {

                                        tokens.add(0, new Token("(", 'P'));

                                    } else {

                                        tokens.add(tokens.size() - 1, new Token("(", 'P'));

                                    }
                                    tokens.add(new Token(")", 'P'));

                                } else if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                                    String valueLast = tokens.get(tokens.size()-1).value;
                                    valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                    tokens.remove(tokens.size()-1);
                                    tokens.add(new Token(valueLast, 'S'));

                                }

                            }

                            // A lone "-" cannot take a postfix function.
                            if (!tokens.get(tokens.size()-1).value.equals("-")) {

                                tokens.add(new Token(buttonText, 'F'));

                            }

                        }
                    }
                    else if (tokens.get(tokens.size()-1).type == 'P')
                    {

                        // After ")" the group, with any function or power before it, is wrapped as
                        // for XY, and the postfix key follows.
                        if (tokens.get(tokens.size()-1).value.equals(")")) {

                            //wrap the bracketed group together with the function in front of it
                            int startIndex;
                            startIndex = findMatchingParen(tokens.size() - 1);
                            if (startIndex >= 0) {

                                int funcIndex = startIndex - 1;
                                if (funcIndex >= 0 && tokens.get(funcIndex).type == 'F') {

                                    if (tokens.get(funcIndex).value.equals("XY")) {

                                        int baseIndex = startIndex - 2;
                                        if (baseIndex >= 0 && (tokens.get(baseIndex).type == 'S' || tokens.get(baseIndex).type == 'C')) {

                                            tokens.add(baseIndex, new Token("(", 'P'));
                                            tokens.add(new Token(")", 'P'));

                                        } else if (baseIndex >= 0 && tokens.get(baseIndex).type == 'P' && tokens.get(baseIndex).value.equals(")")) {

                                            int baseStart = findMatchingParen(baseIndex);
                                            if (baseStart > -1) {

                                                tokens.add(baseStart, new Token("(", 'P'));
                                                tokens.add(new Token(")", 'P'));

                                            }

                                        }

                                    } else {

                                        tokens.add(funcIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")", 'P'));

                                    }

                                }

                            }

                            tokens.add(new Token(buttonText, 'F'));

                        }

                    }
                    else if (tokens.get(tokens.size()-1).type == 'F' &&
                            (tokens.get(tokens.size()-1).value.equals("X2") ||
                             tokens.get(tokens.size()-1).value.equals("X3") ||
                             tokens.get(tokens.size()-1).value.equals("X!") ||
                             tokens.get(tokens.size()-1).value.equals("%")))
                    {

                        // A second postfix wraps the first, so 5^2 then X2 gives (5^2)^2. The try
                        // covers lists too short to have an entry at size - 2.
                        try {

                            //need to put prev value in parenthesis
                            if (tokens.get(tokens.size()-2).type != 'S' && tokens.get(tokens.size()-2).type != 'C')
                            {

                                if (tokens.get(tokens.size()-2).type == 'P' &&
                                    tokens.get(tokens.size()-2).value.equals(")"))
                                {

                                    int startIndex;
                                    startIndex = findMatchingParen(tokens.size()-2);
                                    if (startIndex>-1)
                                    {

                                        tokens.add(startIndex, new Token("(", 'P'));
                                        tokens.add(new Token(")",'P'));
                                        tokens.add(new Token(buttonText, 'F'));
                                    }

                                }

                            } else {

                                tokens.add(tokens.size() - 2, new Token("(", 'P'));
                                tokens.add(new Token(")", 'P'));
                                tokens.add(new Token(buttonText, 'F'));

                            }

                        } catch (Exception ignored) { }

                    }

                }

            }
            else
            if (buttonText.equals("MR") ||
                buttonText.equals("MC") ||
                buttonText.equals("M+") ||
                buttonText.equals("M-") ){

                if (buttonText.equals("MC"))
                {

                    // The stored value is memory entry 0. M+ and M- keep at most one entry
                    // there.
                    memory.clear();

                } else if (buttonText.equals("MR"))
                {
                    // MR with empty memory changes nothing, and the final check below then skips
                    // the evaluation.
                    if (!memory.isEmpty()) {

                        String currentValue = memory.get(0);

                        // A stored "5.0" is entered as 5.
                        if (currentValue.endsWith(".0")) //strip out the .0
                        {

                            currentValue = currentValue.substring(0, currentValue.indexOf(".0"));

                        }

                        // MR replaces a number that is being typed and appends after an operator,
                        // a prefix function or "(". After a postfix function, ")" or a constant it
                        // adds nothing.
                        if (tokens.isEmpty()) {

                            tokens.add(new Token(currentValue, 'S'));

                        } else
                        if (tokens.size() == 1) {

                            //number or decimal separator
                            if (tokens.get(tokens.size() - 1).type == 'S' ||
                                tokens.get(tokens.size() - 1).type == 'D') {

                                tokens.clear();
                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'F') {

                                if (!tokens.get(tokens.size() - 1).value.equals("X2") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X3") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X!") &&
                                    !tokens.get(tokens.size() - 1).value.equals("%")
                                ) {

                                    tokens.add(new Token(currentValue, 'S'));

                                }

                            }

                        } else {

                            if (tokens.get(tokens.size() - 1).type == 'S' ||
                                tokens.get(tokens.size() - 1).type == 'D') {

                                tokens.remove(tokens.size() - 1);
                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'O') {

                                tokens.add(new Token(currentValue, 'S'));

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'F') {

                                if (!tokens.get(tokens.size() - 1).value.equals("X2") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X3") &&
                                    !tokens.get(tokens.size() - 1).value.equals("X!") &&
                                    !tokens.get(tokens.size() - 1).value.equals("%")
                                ) {

                                    tokens.add(new Token(currentValue, 'S'));

                                }

                            } else
                            if (tokens.get(tokens.size() - 1).type == 'P' &&
                                tokens.get(tokens.size() - 1).value.equals("(")) {

                                tokens.add(new Token(currentValue, 'S'));

                            }
                        }

                    }

                } else if (buttonText.equals("M+") || buttonText.equals("M-")) {

                    // M+ and M- use currentValue, the first-token value that the last evaluation
                    // stored, and need a non-empty expression; a non-finite value leaves memory
                    // unchanged.
                    if (!tokens.isEmpty() &&
                        !Double.isNaN(parseInput(currentValue)) && !Double.isInfinite(parseInput(currentValue)))
                    {

                        // 'D' only keeps parseNumber out of its constant branch; the "@" mark is
                        // removed there.
                        BigDecimal currentValueNumber = parseNumber(currentValue, 'D');

                        String currentValue;


                        if (buttonText.equals("M+")) {

                            if (memory.isEmpty()) {

                                currentValue = currentValueNumber.toString();
                                // Values of 16 characters or more are stored with the "@" mark,
                                // which formatNumber and parseNumber strip again; e.g.
                                // 12345678901234567 is stored as "@12345678901234567".
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }


                                memory.add(currentValue);

                            } else {

                                // The stored value is added to in exact BigDecimal arithmetic,
                                // e.g. 0.1 + 0.2 stays 0.3.
                                String storedValue = memory.get(0);
                                if (storedValue.startsWith("@"))
                                    storedValue = storedValue.substring(1);

                                BigDecimal storedNumber = new BigDecimal(storedValue);

                                storedNumber = storedNumber.add(currentValueNumber);

                                memory.clear();

                                currentValue = storedNumber.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }
                                memory.add(currentValue);

                            }

                        } else if (buttonText.equals("M-")) {

                            if (memory.isEmpty()) {

                                // M- on empty memory stores the negated value, e.g. 12.5 gives
                                // -12.5.
                                String storedValue = "0";
                                BigDecimal storedNumber = new BigDecimal(storedValue);
                                storedNumber = storedNumber.subtract(currentValueNumber);

                                currentValue = storedNumber.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }

                                memory.add(currentValue);

                            } else {

                                String storedValue = memory.get(0);
                                if (storedValue.startsWith("@"))
                                    storedValue = storedValue.substring(1);

                                BigDecimal storedNumber = new BigDecimal(storedValue);

                                storedNumber = storedNumber.subtract(currentValueNumber);

                                currentValue = storedNumber.toString();
                                if (currentValue.length() >= 16) {

                                    currentValue = "@" + currentValue;

                                }
                                memory.clear();
                                memory.add(currentValue);

                            }

                        }
                    }

                }

            } else if (buttonText.equals("(")) {


                // "(" after a result starts a new expression.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText,'P'));

                } else
                if (tokens.get(tokens.size()-1).type == 'O') {

                    tokens.add(new Token(buttonText,'P'));

                } else
                if (tokens.get(tokens.size()-1).type == 'S') {

                    // A trailing decimal point is removed before the implicit "x".
                    if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                        String valueLast = tokens.get(tokens.size()-1).value;
                        valueLast = valueLast.substring(0,valueLast.indexOf("."));
                        tokens.remove(tokens.size()-1);
                        tokens.add(new Token(valueLast, 'S'));

                    }

                    // A lone "-" stays as the sign of the bracket, giving "-(".
                    if (tokens.get(tokens.size()-1).value.equals("-"))
                        tokens.add(new Token(buttonText,'P'));
                    else {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'P'));

                    }


                } else
                if (tokens.get(tokens.size()-1).type == 'F') {

                    // After a prefix function or XY the bracket opens the argument; after a
                    // postfix function an implicit "x" comes first.
                    if  (tokens.get(tokens.size()-1).value.equals("SIN") ||
                        tokens.get(tokens.size()-1).value.equals("COS") ||
                        tokens.get(tokens.size()-1).value.equals("TAN") ||
                        tokens.get(tokens.size()-1).value.equals("SINH") ||
                        tokens.get(tokens.size()-1).value.equals("COSH") ||
                        tokens.get(tokens.size()-1).value.equals("TANH") ||
                        tokens.get(tokens.size()-1).value.equals("1/X") ||
                        tokens.get(tokens.size()-1).value.equals("10X") ||
                        tokens.get(tokens.size()-1).value.equals("LN") ||
                        tokens.get(tokens.size()-1).value.equals("LOG10") ||
                        tokens.get(tokens.size()-1).value.equals("SIN-1") ||
                        tokens.get(tokens.size()-1).value.equals("COS-1") ||
                        tokens.get(tokens.size()-1).value.equals("TAN-1") ||
                        tokens.get(tokens.size()-1).value.equals("SINH-1") ||
                        tokens.get(tokens.size()-1).value.equals("COSH-1") ||
                        tokens.get(tokens.size()-1).value.equals("TANH-1") ||
                        tokens.get(tokens.size()-1).value.equals("RAD") ||
                            tokens.get(tokens.size()-1).value.equals("RAD3") ||
                            tokens.get(tokens.size()-1).value.equals("XY") )
                        tokens.add(new Token(buttonText,'P'));
                    else if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!") ||
                            tokens.get(tokens.size()-1).value.equals("%")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'P'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'P') {

                    if (tokens.get(tokens.size()-1).value.equals("(")) {

                        tokens.add(new Token(buttonText,'P'));

                    } else
                    if (tokens.get(tokens.size()-1).value.equals(")")) {


                            tokens.add(new Token("x", 'O'));
                            tokens.add(new Token(buttonText,'P'));


                    }

                }


            } else if (buttonText.equals(")")) {

                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                // ")" is only added after a value, a postfix function or another ")", and only
                // while a bracket is still open.
                if (!tokens.isEmpty()) {

                    //only close when a bracket is still open
                    if (tokens.get(tokens.size() - 1).type == 'S' || tokens.get(tokens.size() - 1).type == 'D' || tokens.get(tokens.size() - 1).type == 'C') {

                        if (hasUnclosedParen()) {

                            if (tokens.get(tokens.size() - 1).type == 'S' && tokens.get(tokens.size() - 1).value.endsWith(".")) {

                                String valueLast = tokens.get(tokens.size() - 1).value;
                                valueLast = valueLast.substring(0, valueLast.indexOf("."));
                                tokens.remove(tokens.size() - 1);
                                tokens.add(new Token(valueLast, 'S'));
                            }

                            tokens.add(new Token(")",'P'));

                        }

                    }
                    else
                    if (tokens.get(tokens.size() - 1).type == 'F') {

                        if (tokens.get(tokens.size()-1).value.equals("X2") ||
                                tokens.get(tokens.size()-1).value.equals("X3") ||
                                tokens.get(tokens.size()-1).value.equals("X!") ||
                                tokens.get(tokens.size()-1).value.equals("%")) {

                            if (hasUnclosedParen()) {

                                tokens.add(new Token(")",'P'));

                            }

                        }

                    }
                    else
                    if (tokens.get(tokens.size() - 1).type == 'P') {


                        if (tokens.get(tokens.size()-1).value.equals(")")) {

                            if (hasUnclosedParen()) {

                                tokens.add(new Token(")",'P'));

                            }

                        }

                    }

                }

            }

            else if (buttonText.equals("PI") || buttonText.equals("e")) {

                // PI and e after a result start a new expression.
                if (displayMode == 1) {

                    tokens.clear();
                    displayMode = 0;

                }

                if (tokens.isEmpty()) {

                    tokens.add(new Token(buttonText,'C'));

                } else
                if (tokens.get(tokens.size()-1).type == 'O') {

                    tokens.add(new Token(buttonText,'C'));

                } else
                if (tokens.get(tokens.size()-1).type == 'S') {

                    //cant have a trailing '.'

                    if (tokens.get(tokens.size()-1).value.endsWith(".")) {

                        String valueLast = tokens.get(tokens.size()-1).value;
                        valueLast = valueLast.substring(0,valueLast.indexOf("."));
                        tokens.remove(tokens.size()-1);
                        tokens.add(new Token(valueLast, 'S'));

                    }

                    // A lone "-" becomes the sign of the constant; any other number gets an
                    // implicit "x".
                    if (tokens.get(tokens.size()-1).value.equals("-"))
                        tokens.add(new Token(buttonText,'C'));
                    else {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'P') {

                    if (tokens.get(tokens.size()-1).value.equals("(")) {

                        tokens.add(new Token(buttonText,'C'));

                    } else
                    if (tokens.get(tokens.size()-1).value.equals(")")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                }  else
                if (tokens.get(tokens.size()-1).type == 'F') {

                    if  (tokens.get(tokens.size()-1).value.equals("SIN") ||
                            tokens.get(tokens.size()-1).value.equals("COS") ||
                            tokens.get(tokens.size()-1).value.equals("TAN") ||
                            tokens.get(tokens.size()-1).value.equals("SINH") ||
                            tokens.get(tokens.size()-1).value.equals("COSH") ||
                            tokens.get(tokens.size()-1).value.equals("TANH") ||
                            tokens.get(tokens.size()-1).value.equals("1/X") ||
                            tokens.get(tokens.size()-1).value.equals("10X") ||
                            tokens.get(tokens.size()-1).value.equals("LN") ||
                            tokens.get(tokens.size()-1).value.equals("LOG10") ||
                            tokens.get(tokens.size()-1).value.equals("SIN-1") ||
                            tokens.get(tokens.size()-1).value.equals("COS-1") ||
                            tokens.get(tokens.size()-1).value.equals("TAN-1") ||
                            tokens.get(tokens.size()-1).value.equals("SINH-1") ||
                            tokens.get(tokens.size()-1).value.equals("COSH-1") ||
                            tokens.get(tokens.size()-1).value.equals("TANH-1") ||
                            tokens.get(tokens.size()-1).value.equals("RAD") ||
                            tokens.get(tokens.size()-1).value.equals("RAD3") ||
                            tokens.get(tokens.size()-1).value.equals("XY") )
                        tokens.add(new Token(buttonText,'C'));
                    else if (tokens.get(tokens.size()-1).value.equals("X2") ||
                            tokens.get(tokens.size()-1).value.equals("X3") ||
                            tokens.get(tokens.size()-1).value.equals("X!")||
                            tokens.get(tokens.size()-1).value.equals("%")) {

                        tokens.add(new Token("x", 'O'));
                        tokens.add(new Token(buttonText,'C'));

                    }

                } else
                if (tokens.get(tokens.size()-1).type == 'C') {

                    tokens.add(new Token("x", 'O'));
                    tokens.add(new Token(buttonText,'C'));

                }

            }

            // Memory changes do not alter the expression, so only the memory line is refreshed. MR
            // with empty memory changes nothing, and DEGRAD after "=" keeps the shown result
            // instead of re-evaluating it.
            if (!buttonText.equals("MC") && !buttonText.equals("M+") && !buttonText.equals("M-")) {
                if ((!buttonText.equals("MR") || memory.size() != 0) &&
                    (!buttonText.equals("DEGRAD") || displayMode != 1))
                    evaluateAndShow();
            }
            else
                updateMemoryDisplay();

        } catch (Exception e) {

            e.printStackTrace();
            showError();

        }

    }

  // Modes and types
  public static final int DISPLAY_AFTER_EVALUATION = 1;

  /**
   * Token types. The rest of the class also compares these characters as literals, so they must
   * keep their values: 'S' numbers, 'O' operators, 'D' TOKEN_DECIMALPOINT, 'F' functions, 'P'
   * brackets, 'E' an error, undefined or infinity message, 'C' PI or e.
   */
  public static final char TOKEN_NUMBER = 'S';
  public static final char TOKEN_OPERATOR = 'O';
  public static final char TOKEN_DECIMALPOINT = 'D';
  public static final char TOKEN_FUNCTION = 'F';
  public static final char TOKEN_PARENTHESIS = 'P';

  public static final char TOKEN_SYSTEM_ERROR = 'E';
  public static final char TOKEN_CONSTANT = 'C';

  /**
   * Tokens always use "." internally; the shown separator comes from groupDigits and formatNumber.
   */
  public static final String TOKEN_DECIMALPOINT_STRING = ".";

  /**
   * Handles digits, the decimal point and +/-: edits the last number token or starts a new one,
   * inserting an implicit "x" after a closed value, then re-evaluates. Any exception shows the
   * error state.
   */
  public void buttonClickedNumbers(View V) {

    String b;

    try {

      b = "";

      if (V.getId() == R.id.Button1) {
        b = "1";
      } else if (V.getId() == R.id.Button2) {
        b = "2";
      } else if (V.getId() == R.id.Button3) {
        b = "3";
      } else if (V.getId() == R.id.Button4) {
        b = "4";
      } else if (V.getId() == R.id.Button5) {
        b = "5";
      } else if (V.getId() == R.id.Button6) {
        b = "6";
      } else if (V.getId() == R.id.Button7) {
        b = "7";
      } else if (V.getId() == R.id.Button8) {
        b = "8";
      } else if (V.getId() == R.id.button9) {
        b = "9";
      } else if (V.getId() == R.id.Button0) {
        b = "0";
      } else if (V.getId() == R.id.ButtonPlusMinus) {
        b = "+/-";
      } else if (V.getId() == R.id.ButtonDot) {
        b = TOKEN_DECIMALPOINT_STRING;
      }

      playClickSound(getApplicationContext()); //play key click

      if (checkMaxDigits()) {
        return;
      }

      TextView textViewDEGRAD = (TextView) findViewById(R.id.textViewDEGRAD);

      angleModeLabel = "";
      textViewDEGRAD.setText("");

      //new calculation after equals pressed
      if (displayMode == DISPLAY_AFTER_EVALUATION && !b.equals("+/-")) {
        tokens.clear();
        displayMode = 0;
      }

      //1234567890
      if (b.equals("1") || b.equals("2") || b.equals("3") || b.equals("4") || b.equals("5") || b.equals("6") || b.equals("7") || b.equals("8") || b.equals("9") || b.equals("0")) {
        if (tokens.isEmpty()) {
          tokens.add(new Token(b, TOKEN_NUMBER));
        } else {

          if (tokens.get(tokens.size() - 1).kind == TOKEN_NUMBER) {
            String backText = tokens.get(tokens.size() - 1).text;

            // A number in E form cannot be extended, so the digit replaces it.
            if (backText.toUpperCase().indexOf("E") > -1) {
              backText = b;
            } else {
              // Leading zeros are dropped: "0" then 5 gives "5", and "-0" then 5 gives "5" before
              // the minus is restored below; "0." keeps its zero because it holds the point.
              if (!backText.equals("-") && parseInput(backText) == 0 && backText.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {

                backText = "";
              }
              backText += b;
              // Typing 0 after 0 stays "0".
              if (parseInput(backText) == 0 && backText.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {
                backText = b;
              }
            }


            //Keep the minus sign of the original number

            if (tokens.get(tokens.size() - 1).text.substring(0, 1).equals("-") && !backText.substring(0, 1).equals("-")) {
              backText = "-" + backText;
            }

            // The check below runs on the replaced token, whose kind is still TOKEN_NUMBER, so none
            // of the following branches fires a second time for this digit.
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(backText, TOKEN_NUMBER));
          }

          if (tokens.get(tokens.size() - 1).kind == TOKEN_DECIMALPOINT) {
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(b, TOKEN_NUMBER));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token(b, TOKEN_NUMBER));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            // After a postfix function an implicit "x" comes before the new number; after a prefix
            // function the number becomes its argument.
            if (tokens.get(tokens.size() - 1).text.equals("X2") || tokens.get(tokens.size() - 1).text.equals("X3") || tokens.get(tokens.size() - 1).text.equals("X!") || tokens.get(tokens.size() - 1).text.equals("%")) {
              tokens.add(new Token("x", TOKEN_OPERATOR));
              tokens.add(new Token(b, TOKEN_NUMBER));
            } else {
              tokens.add(new Token(b, TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token(b, TOKEN_NUMBER));
            } else if (tokens.get(tokens.size() - 1).text.equals(")")) {
              tokens.add(new Token("x", TOKEN_OPERATOR));
              tokens.add(new Token(b, TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_CONSTANT) {
            tokens.add(new Token("x", TOKEN_OPERATOR));
            tokens.add(new Token(b, TOKEN_NUMBER));
          }
        }
      } else if (b.equals(TOKEN_DECIMALPOINT_STRING)) {
        // A point with nothing before it becomes "0.".
        if (tokens.isEmpty()) { //put a 0 in
          tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_NUMBER));
        } else {
          if (tokens.get(tokens.size() - 1).kind == TOKEN_NUMBER) {
            // A second point in the same number is ignored; after a lone "-" the point becomes
            // "-0.".
            if (tokens.get(tokens.size() - 1).text.indexOf(TOKEN_DECIMALPOINT_STRING) == -1) {
              String backText = tokens.get(tokens.size() - 1).text;
              if (backText.equals("-")) {
                backText += "0" + b;
              } else {
                backText += b;
              }
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_NUMBER));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            if (tokens.get(tokens.size() - 1).text.equals("SIN") ||
                    tokens.get(tokens.size() - 1).text.equals("COS") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH") ||
                    tokens.get(tokens.size() - 1).text.equals("1/X") ||
                    tokens.get(tokens.size() - 1).text.equals("10X") ||
                    tokens.get(tokens.size() - 1).text.equals("LN") ||
                    tokens.get(tokens.size() - 1).text.equals("LOG10") ||

                    tokens.get(tokens.size() - 1).text.equals("SIN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COS-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD3") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD") ||
                    tokens.get(tokens.size() - 1).text.equals("XY")) {
              tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token("0" + TOKEN_DECIMALPOINT_STRING, TOKEN_NUMBER));
            }
          }
        }
      } else if (b.equals("+/-")) {

        if (displayMode == DISPLAY_AFTER_EVALUATION) {
          displayMode = 0;
        }

        // +/- on an empty list starts a negative number as a lone "-".
        if (tokens.isEmpty()) {
          tokens.add(new Token("-", TOKEN_NUMBER));
        } else {
          if (tokens.get(tokens.size() - 1).kind == TOKEN_NUMBER) {
            // Pressing again removes the lone "-"; "-12" becomes "12" and "12" becomes "-12". For
            // marked long numbers the sign goes after the "@": "@123" becomes "@-123" and back.
            if (tokens.get(tokens.size() - 1).text.equals("-")) {
              tokens.remove(tokens.size() - 1);
            } else if (tokens.get(tokens.size() - 1).text.substring(0, 1).equals("-")) { //Basic number handling
              String backText = tokens.get(tokens.size() - 1).text.substring(1);
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token((backText), TOKEN_NUMBER));
            } else {
              String backText = "";
              //toggle the sign after the @ marker
              if (tokens.get(tokens.size() - 1).text.startsWith("@")) {
                if (tokens.get(tokens.size() - 1).text.startsWith("@-")) {
                  backText = "@" + tokens.get(tokens.size() - 1).text.substring(2);
                } else {
                  backText = "@-" + tokens.get(tokens.size() - 1).text.substring(1);
                }
              } else {
                backText = "-" + tokens.get(tokens.size() - 1).text;
              }
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token((backText), TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.add(new Token("-", TOKEN_NUMBER));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals("(")) {
              tokens.add(new Token("-", TOKEN_NUMBER));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            if (tokens.get(tokens.size() - 1).text.equals("SIN") ||
                    tokens.get(tokens.size() - 1).text.equals("COS") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH") ||
                    tokens.get(tokens.size() - 1).text.equals("1/X") ||
                    tokens.get(tokens.size() - 1).text.equals("10X") ||
                    tokens.get(tokens.size() - 1).text.equals("LN") ||
                    tokens.get(tokens.size() - 1).text.equals("LOG10") ||

                    tokens.get(tokens.size() - 1).text.equals("SIN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COS-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TAN-1") ||
                    tokens.get(tokens.size() - 1).text.equals("SINH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("COSH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("TANH-1") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD3") ||
                    tokens.get(tokens.size() - 1).text.equals("RAD") ||
                    tokens.get(tokens.size() - 1).text.equals("XY")) {
              tokens.add(new Token("-", TOKEN_NUMBER));
            }
          }
        }
      }

      evaluateAndShow();

    } catch (Exception e) {
      e.printStackTrace();
      showError();
    }

  }

  /**
   * Handles =, the four operators, CLR and delete: edits tokens, then re-evaluates. Any exception
   * shows the error state.
   */
  public void buttonClickedOperations(View V) {

    String b;

    try {

      b = "";

      if (V.getId() == R.id.buttonEqual) {
        b = "=";
      } else if (V.getId() == R.id.ButtonDivide) {
        b = "÷";
      } else if (V.getId() == R.id.ButtonMultiply) {
        b = "x";
      } else if (V.getId() == R.id.ButtonPlus) {
        b = "+";
      } else if (V.getId() == R.id.ButtonMinus) {
        b = "-";
      } else if (V.getId() == R.id.button_clear) {
        b = "CLR";
      } else if (V.getId() == R.id.ButtonDelete) {
        b = "C";
      }

      playClickSound(getApplicationContext()); //play key click

      //make sure maximum number of digits has not been exceeded, don't check if these buttons have been pressed
      if (!b.equals("CLR") && !b.equals("C") && !b.equals("=") && checkMaxDigits()) {
        return;
      }

      //new calculation after equals pressed?
      if (displayMode == DISPLAY_AFTER_EVALUATION) {
        displayMode = 0;
      }

      TextView textViewDEGRAD = (TextView) findViewById(R.id.textViewDEGRAD);

      angleModeLabel = "";
      textViewDEGRAD.setText("");

      //CLR/C/plus/minus/multiply/divide
      if (b.equals("CLR")) {
        // CLR empties the expression but keeps memory.
        tokens.clear();
        angleModeLabel = "";
        textViewDEGRAD.setText(angleModeLabel);
        displayMode = 0;
      } else if (b.equals("C")) {

        // Delete removes the last operator, function, constant or bracket whole, and the last
        // character of a longer number.
        if (!tokens.isEmpty()) {

          if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_CONSTANT) {
            tokens.remove(tokens.size() - 1);
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_NUMBER) {

            // Numbers in E form lose the whole exponent, e.g. "1.5E20" becomes "1.5"; a
            // one-character number is removed.
            if (tokens.get(tokens.size() - 1).text.length() > 1) {
              String backText = "";
              String orgNumber = tokens.get(tokens.size() - 1).text;

              //scientific notation - " E+", " E-", " @-*", " @*"
              if (orgNumber.toUpperCase().indexOf("E") > -1) {
                backText = orgNumber.substring(0, orgNumber.toUpperCase().indexOf("E"));
              } else if (tokens.get(tokens.size() - 1).text.startsWith("@")) {

                // Marked long numbers are trimmed by cases. With a point right after the first
                // digit they are first unmarked and ungrouped by formatNumber(..., 1). Otherwise,
                // up to 16 characters drop the "@" and the last digit ("@123456789012345" becomes
                // "12345678901234"), while longer ones keep the "@" ("@1234567890123456" becomes
                // "@123456789012345").
                try {
                  if (tokens.get(tokens.size() - 1).text.substring(2, 3).equals(".") || (tokens.get(tokens.size() - 1).text.substring(1, 2).equals("-") && tokens.get(tokens.size() - 1).text.substring(3, 4).equals("."))) {
                    orgNumber = formatNumber(orgNumber, 1);

                    if (orgNumber.toUpperCase().indexOf("E") > -1) {
                      backText = orgNumber.substring(0, orgNumber.toUpperCase().indexOf("E"));
                    } else {
                      backText = orgNumber.substring(0, orgNumber.length() - 1);
                    }
                  } else {
                    if (orgNumber.indexOf(".") > -1) {
                      if (orgNumber.substring(1, orgNumber.indexOf(".")).length() >= 2) {
                        backText = Double.toString(parseInput((orgNumber)));
                      } else {
                        if (tokens.get(tokens.size() - 1).text.length() <= 16) {
                          backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                        } else {
                          backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
                        }
                      }
                    } else {
                      if (tokens.get(tokens.size() - 1).text.length() <= 16) {
                        backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                      } else {
                        backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
                      }
                    }
                  }
                } catch (Exception e) {
                  backText = orgNumber.substring(1, tokens.get(tokens.size() - 1).text.length() - 1);
                }
              } else {
                backText = orgNumber.substring(0, tokens.get(tokens.size() - 1).text.length() - 1);
              }

              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_NUMBER));

            } else {
              tokens.remove(tokens.size() - 1);
            }

          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            tokens.remove(tokens.size() - 1);
          }
        }
      } else if (b.equals("+") || b.equals("-") || b.equals("x") || b.equals("÷")) {
        // Operators need a left operand, so on an empty list they are ignored; a negative start
        // goes through +/-.
        if (!tokens.isEmpty()) {

          // A second operator replaces the first, e.g. "5 +" then x gives "5 x".
          if (tokens.get(tokens.size() - 1).kind == TOKEN_OPERATOR) {
            tokens.remove(tokens.size() - 1);
            tokens.add(new Token(b, TOKEN_OPERATOR));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_NUMBER) {
            if (tokens.get(tokens.size() - 1).text.endsWith(TOKEN_DECIMALPOINT_STRING)) {
              String backText = tokens.get(tokens.size() - 1).text;
              backText = backText.substring(0, backText.indexOf(TOKEN_DECIMALPOINT_STRING));
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token(backText, TOKEN_NUMBER));
              tokens.add(new Token(b, TOKEN_OPERATOR));
            } else if (tokens.get(tokens.size() - 1).text.equals("-")) {
              tokens.remove(tokens.size() - 1);
              tokens.add(new Token("-0", TOKEN_NUMBER));
              tokens.add(new Token(b, TOKEN_OPERATOR));
            } else {
              tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_DECIMALPOINT || tokens.get(tokens.size() - 1).kind == TOKEN_CONSTANT) {
            tokens.add(new Token(b, TOKEN_OPERATOR));
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_FUNCTION) {
            // After a prefix function the operator is ignored until its argument is typed.
            if (tokens.get(tokens.size() - 1).text.equals("X2") || tokens.get(tokens.size() - 1).text.equals("X3") || tokens.get(tokens.size() - 1).text.equals("X!") || tokens.get(tokens.size() - 1).text.equals("%")) {
            tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          } else if (tokens.get(tokens.size() - 1).kind == TOKEN_PARENTHESIS) {
            if (tokens.get(tokens.size() - 1).text.equals(")")) {
              tokens.add(new Token(b, TOKEN_OPERATOR));
            }
          }
        }
      } else if (b.equals("=")) { //Calc
        // = only switches to result mode; evaluateAndShow does the rest.
        displayMode = DISPLAY_AFTER_EVALUATION;
      }

      evaluateAndShow();

    } catch (Exception e) {
      e.printStackTrace();
      showError();
    }

  }

  /**
   * Applies the binary operator at i to the number tokens at i - 1 and i + 1 in BigDecimal
   * arithmetic and puts the result in their place. Returns tokens removed net: 2, or 3 when a
   * trailing % was used.
   */
  public int applyOperation(int i, String op) {

    BigDecimal n1 = parseNumber(evalTokens.get(i - 1) .text, evalTokens.get(i-1) . kind);
    BigDecimal n2 = parseNumber(evalTokens.get(i + 1) .text, evalTokens.get(i+1) . kind);
    BigDecimal result = new BigDecimal("0");

    int status = 0;
    boolean percentage = false;

    if (op.equals("+")) {
      // A % right after the right operand makes + and - use a percentage of the left operand: 200
      // + 10 % gives 200 + 200 * 10 / 100 = 220.
      if (i + 2 <= evalTokens.size() - 1) {
        if (evalTokens.get(i+ 2) . kind == TOKEN_FUNCTION) {
          if (evalTokens.get(i+ 2) . text.equals("%")) {
            percentage = true;
            result = n1.add(((n1.multiply(n2)).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP))); // 100 = 100%
          }
        }
      }

      if (!percentage) {
        result = n1.add(n2);
      }

    } else if (op.equals("-")) {
      if (i + 2 <= evalTokens.size() - 1) {
        if (evalTokens.get(i + 2) . kind == TOKEN_FUNCTION) {
          if (evalTokens.get(i + 2) . text.equals("%")) {
            percentage = true;
            result = n1.subtract(((n1.multiply(n2)).divide(new BigDecimal("100"), 120, RoundingMode.HALF_UP))); // 100 = 100%
          }
        }
      }

      if (!percentage) {
        result = n1.subtract(n2);
      }

    } else if (op.equals("x")) {
      result = n1.multiply(n2);
    } else if (op.equals("÷")) {
      // Division by zero leaves only the error token; otherwise the quotient keeps 80 decimal
      // places, rounded half up.
      if ((n2.compareTo(BigDecimal.ZERO)) == 0) {
        status = 1; //divide by zero error
      } else {
        result = n1.divide(n2, 80, RoundingMode.HALF_UP);
      }
    }

    if (status != 0) { //error handling during calculation
      evalTokens.clear();
      evalTokens.add(new Token(getString(R.string.textError), TOKEN_SYSTEM_ERROR));
    } else { //status of 0 = no error with calculation
      if (percentage) { evalTokens.remove(i+2); } // remove % token
      evalTokens.remove(i+1); // remove last
      evalTokens.remove(i);   // remove operator
      evalTokens.remove(i-1); // remove first
      insertNumber(i-1, result.toString()); // put the result in place of the removed tokens
    }

    if (percentage) {
      return 3;
    } else {
      return 2;
    }
  }

    /**
     * Maps a token value to its shown text; unknown values give "". Prefix labels mostly end with
     * a space, e.g. "sin ". The labels for LOG10, the inverse functions, the roots and PI come
     * from string resources, so the span offsets in updateDisplay depend on those strings.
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
     * Counts every bracket in tokens; more "(" than ")" means another ")" is allowed. Any bracket
     * token that is not "(" counts as closing.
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

    /**
     * Highlights the long-pressed display or result line and offers a Copy popup for its text. The
     * highlight goes back to black when an item is chosen, when the popup closes, when there is
     * nothing to copy, and on any failure. onCreate only wires the main display's long click.
     */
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

            if (!theText.equals("")) {
                final String theTextToCopy = theText;

                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                // Item id 1 marks Copy for the click listener below.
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

    /**
     * Creates a fresh interstitial and starts loading it; showAd and showAdOnBack only show it
     * once isLoaded is true.
     */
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

    /**
     * Runs the command string returned by the menu activity under request 14: "1" settings, with
     * an interstitial on every eighth visit, "2" the no-ads purchase while ads are on, "3" share,
     * "4" about dialog, "5" rating in the store app or on its web page, "6" the publisher's other
     * apps. Other strings do nothing.
     */
    public void handleMenuCommand(String menuId) {
        if (menuId.equals("1")) {
            settingsCounter++;
            actionCount++;
            // show an interstitial every 8th visit to the settings
            if (settingsCounter >= 8) {
                settingsCounter = 0;
                showAd();
            }
            // Settings return under request 1, which reapplies preferences and re-evaluates.
            Intent intent1 = new Intent(this, CustomSettingsActivity.class);
            startActivityForResult(intent1, 1);
        } else if (menuId.equals("2")) {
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
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    // Inserts the grouping separator every three digits of the integer part
    // and appends the fraction part after the decimal separator.
    public String groupDigits(String digits) {
        // Only the integer part is grouped; the fraction is re-attached after decimalSeparator.
        String res = "";
        try {
            res = digits;
            if (!res.equals("")) {
                // Only the integer part is grouped here. The fraction is re-attached unchanged
                // below, using decimalSeparator, so the fraction digits never get grouped.
                if (res.indexOf(".") > -1) res = res.substring(0, res.indexOf("."));
                if (res.length() > 3) {
                    // Separators are inserted from the right; each earlier insertion moves the
                    // next position by 4 characters, three digits plus the separator. E.g.
                    // "1234567" with reps 2: position 4 gives "1234,567", then position 1 gives
                    // "1,234,567".
                    int reps = res.length() / 3;
                    for (int n = 0; n < reps; n++) {
                        int pos = res.length() - n * 4 - 3;
                        if (pos > 0) res = res.substring(0, pos) + groupingSeparator + res.substring(pos);
                    }
                    // A minus sign counts as a character, so "-123456" first becomes "-,123,456";
                    // this line removes the separator after the sign, leaving "-123,456".
                    if (res.startsWith("-" + groupingSeparator)) res = "-" + res.substring(2);
                }

                if (digits.indexOf(".") > -1) {
                    // A trailing point is kept as a lone separator, so "12." still shows its
                    // separator while typing.
                    if (digits.substring(digits.indexOf(".")).equals(".")) res += decimalSeparator;
                    else res += decimalSeparator + digits.substring(digits.indexOf(".") + 1);
                }
            }
        } catch (Exception ex0) { res = digits; }
        // On any failure the input is returned as it came in.
        return res;
    }

    /**
     * Flips the stored degradFunction between DEG and RAD, any other value becoming RAD, and
     * relabels the button with the mode a further press would switch to.
     */
    public void toggleAngleMode() {
        try {
            SharedPreferences customSettings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor customSettingsEditor = customSettings.edit();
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

    /**
     * Cuts the mantissa decimals of an E-form string to at most 12 without rounding:
     * "1.2345678901234567E20" becomes "1.234567890123E20". Text without both a point and an E
     * comes back unchanged.
     */
    public String trimScientific(String value) {
        try {
            if (value.toUpperCase().indexOf("E") > -1 && value.toUpperCase().indexOf(".") > -1) {
                String mantissa = value.substring(value.indexOf(".") + 1, value.toUpperCase().indexOf("E"));
                if (mantissa.length() > 12) value = value.substring(0, value.indexOf(".") + 13) + value.substring(value.toUpperCase().indexOf("E"));
            }
        } catch (Exception ex0) {}
        return value;
    }

    /**
     * Rebuilds displayText, evalTokens and encodedExpression from tokens, evaluates, and shows the
     * display and result lines. With "=" pressed it also records the calculation and replaces
     * tokens with the result. Any exception shows the error state.
     */
    public void evaluateAndShow() {
        // Every evaluation starts from scratch: display text, preview and currentValue are rebuilt
        // from tokens.
        displayText = ""; lastResult = ""; currentValue = "0";
        evalTokens.clear();
        encodedExpression = "";
        int n;
        try {
            for (n = 0; n <= tokens.size() - 1; n++) {
                // Marked long numbers go through formatNumber; others through groupDigits, which
                // only inserts separators and so keeps what the user typed, such as trailing
                // zeros.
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
                // evalTokens receives the same Token objects; reduceRange then removes and inserts
                // list entries without changing those tokens.
                evalTokens.add(tokens.get(n));
                encodedExpression += tokens.get(n).type + "*" + tokens.get(n).value + "#";
            }
            if (displayText.equals("")) displayText = "0";
            updateMemoryDisplay();

            calculate();

            // A finished "=" needs at least two tokens and an evaluation that ended in a leading
            // number, decimal point or error token; a single typed number with "=" just stays as
            // typed.
            if (displayMode == 1 && tokens.size() >= 2 && evalTokens.size() >= 1 &&
                    (evalTokens.get(0).type == 'D' || evalTokens.get(0).type == 'S' || evalTokens.get(0).type == 'E')) {
                if (evalTokens.get(0).type == 'S' && !Double.isNaN(parseInput(evalTokens.get(0).value)) && !Double.isInfinite(parseInput(evalTokens.get(0).value))) {
                    // Finite results go to billingHelper.addEntry with the encoded expression and
                    // "expression = result" text, plus the angle label when trig was used.
                    if (angleModeLabel.equals("")) billingHelper.addEntry(encodedExpression, displayText + " = " + lastResult, decimalSeparator);
                    else billingHelper.addEntry(encodedExpression, displayText + " = " + lastResult + " (" + angleModeLabel + ")", decimalSeparator);

                    tokens.clear();

                    String text = "";
                    if (evalTokens.get(0).type == 'S') {
                        text = evalTokens.get(0).value;
                        if (!Double.isInfinite(parseInput(evalTokens.get(0).value)) && !Double.isNaN(parseInput(evalTokens.get(0).value))) {
                            BigDecimal result = BigDecimal.ZERO, arg;
                            // The result token is rebuilt from the exact value: rounded to
                            // decimalPlaces when set, trailing zeros stripped and written with
                            // toPlainString, so 2.50000 becomes "2.5" and 1E+3 becomes "1000". A
                            // zero value becomes "0".
                            if (decimalPlaces > 0) {
                                if (evalTokens.get(0).value.startsWith("@")) arg = new BigDecimal(evalTokens.get(0).value.substring(1)).setScale(decimalPlaces, RoundingMode.HALF_UP);
                                else arg = new BigDecimal(evalTokens.get(0).value).setScale(decimalPlaces, RoundingMode.HALF_UP);
                            } else {
                                if (evalTokens.get(0).value.startsWith("@")) arg = new BigDecimal(evalTokens.get(0).value.substring(1));
                                else arg = new BigDecimal(evalTokens.get(0).value);
                            }
                            if (arg.compareTo(BigDecimal.ZERO) == 0) result = BigDecimal.ZERO; else result = arg.stripTrailingZeros();
                            text = result.toPlainString();
                        }
                        // long numbers are marked with a leading '@'
                        if (text.length() >= 16) text = "@" + text;
                    }

                    if (text.endsWith(".0")) text = text.substring(0, text.indexOf(".0"));

                    // The expression is now just the result token, so the saved state and the next
                    // key press start from it.
                    encodedExpression = "S*" + text + "#";
                    tokens.add(new Token(text, 'S'));
                } else {
                    // A non-finite result or an error ends with no tokens, so the next key starts
                    // a new expression.
                    tokens.clear();
                    encodedExpression = "";
                    if (evalTokens.get(0).type == 'S' && Double.isNaN(parseInput(evalTokens.get(0).value))) {
                        evalTokens.clear();
                        evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
                        lastResult = getString(R.string.textUndefined);
                    }
                }
                // The result moves to the main display and the result line empties.
                displayText = lastResult;
                lastResult = "";
            }
            updateDisplay();

            TextView resultDisplay = (TextView) findViewById(R.id.textViewOper);
            // While typing, the result line shows the live preview of the current expression.
            if (!lastResult.equals("")) {
                resultSpanned = 0;
                if (evalTokens.size() >= 1 && (evalTokens.get(0).type == 'D' || evalTokens.get(0).type == 'S')) {
                    if (evalTokens.get(0).type == 'S' && !Double.isNaN(parseInput(evalTokens.get(0).value)) && !Double.isInfinite(parseInput(evalTokens.get(0).value))) {
                        // A preview in E form gets its exponent span through applyExponentSpan.
                        if (lastResult.toUpperCase().indexOf("E") > -1) applyExponentSpan();
                    } else if (evalTokens.get(0).type == 'S' && Double.isNaN(parseInput(evalTokens.get(0).value))) {
                        evalTokens.clear();
                        evalTokens.add(new Token(getString(R.string.textUndefined), 'E'));
                        lastResult = getString(R.string.textUndefined);
                    }
                }
                // resultSpanned is set by applyExponentSpan when a styled exponent is available.
                // Otherwise the plain result text is shown.
                resultDisplay.setText(resultSpanned == 1 ? formattedText : lastResult);
            } else {
                resultDisplay.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Shows a loaded interstitial while ads are on; closing it starts loading the next one, so a
     * later call has one ready. When none is loaded nothing happens.
     */
    public void showAd() {
        try {
            if (noAdsFlag == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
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

    /**
     * On the first back press with ads on, shows the interstitial and stays in the app; when none
     * is loaded, or showing fails, the activity backs out at once.
     */
    public void showAdOnBack() {
        if (noAdsFlag == 0) {
            try {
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
	
	/**
	 * Prepares evalTokens and reduces them to one token, then sets the preview through
	 * updateResult.
	 */
	public void calculate () {
		int endCalculate = 0;
		if (evalTokens.size() != 0) {
			// Trailing pieces that cannot be evaluated are removed one at a time: a lone "-",
			// operators, "(", prefix functions and XY. E.g. "5 + sin" is evaluated as "5".
			while (endCalculate == 0) {				//Remove unnecessary operators at the end of the expression
				if (evalTokens.size() >= 1 && ((evalTokens.get(evalTokens.size()-1).type == 'S' && evalTokens.get(evalTokens.size()-1).value.equals("-")) || (evalTokens.get(evalTokens.size()-1).type == 'O') || (evalTokens.get(evalTokens.size()-1).type == 'P' && evalTokens.get(evalTokens.size()-1).value.equals("(")) || 
						(evalTokens.get(evalTokens.size()-1).type == 'F' && (evalTokens.get(evalTokens.size()-1).value.equals("SIN") || evalTokens.get(evalTokens.size()-1).value.equals("COS") ||
						evalTokens.get(evalTokens.size()-1).value.equals("TAN") || evalTokens.get(evalTokens.size()-1).value.equals("SINH") ||
						evalTokens.get(evalTokens.size()-1).value.equals("COSH") || evalTokens.get(evalTokens.size()-1).value.equals("TANH") ||
						evalTokens.get(evalTokens.size()-1).value.equals("1/X") || evalTokens.get(evalTokens.size()-1).value.equals("10X") ||
						evalTokens.get(evalTokens.size()-1).value.equals("LN") || evalTokens.get(evalTokens.size()-1).value.equals("LOG10") ||
						evalTokens.get(evalTokens.size()-1).value.equals("SIN-1") || evalTokens.get(evalTokens.size()-1).value.equals("COS-1") ||
						evalTokens.get(evalTokens.size()-1).value.equals("TAN-1") || evalTokens.get(evalTokens.size()-1).value.equals("SINH-1") ||
						evalTokens.get(evalTokens.size()-1).value.equals("COSH-1") || evalTokens.get(evalTokens.size()-1).value.equals("TANH-1") ||
						evalTokens.get(evalTokens.size()-1).value.equals("RAD3") || evalTokens.get(evalTokens.size()-1).value.equals("RAD") || evalTokens.get(evalTokens.size()-1).value.equals("XY"))))) {
					evalTokens.remove(evalTokens.size()-1);
				} else {
					endCalculate = 1;					
				}
			}
			
			int openBrackets = 0;
			int closeBrackets = 0;
						
			for (int i=0; i<=evalTokens.size()-1; i++) {//Count open, close brackets
				if (evalTokens.get(i).type == 'P') {
					if (evalTokens.get(i).value.equals("(")) openBrackets += 1;
					if (evalTokens.get(i).value.equals(")")) closeBrackets += 1;
				}
			}
						
			// Missing brackets are closed at the end, so "(2 + 3" is evaluated as "(2 + 3)".
			if (openBrackets > 0 && closeBrackets < openBrackets) {//Add missing closed brackets
				for (int i=1; i<=openBrackets-closeBrackets; i++) {
					evalTokens.add(new Token(")", 'P'));				
				}
			}
			// In result mode the display text and encoded expression are rebuilt from the trimmed,
			// closed list, so history and the saved state show the completed expression.
			if (displayMode == 1 && evalTokens.size() >= 1) {//Rebuild display text and encoded expression
				this.encodedExpression="";
				this.displayText = "";
				for (int i=0; i<=evalTokens.size()-1; i++) {
					if (evalTokens.get(i).type == 'S') {
						// Number tokens are formatted from tokens at the same index, which matches
						// because trimming only removes from the end and the added tokens are
						// brackets.
						if (tokens.get(i).value.startsWith("@")) {
							this.displayText += formatNumber(tokens.get(i).value, 0);
						} else {
							this.displayText += groupDigits(tokens.get(i).value);
						}
					} else if ((evalTokens.get(i).type == 'O')) {
						this.displayText += " "+evalTokens.get(i).value+" ";
					} else if ((evalTokens.get(i).type == 'F') || (evalTokens.get(i).type == 'C') || (evalTokens.get(i).type == 'P')) {
						this.displayText += operatorLabel(evalTokens.get(i).value);
					}
					this.encodedExpression+=evalTokens.get(i).type+"*"+evalTokens.get(i).value+"#";
				}
				if (this.displayText.equals("")) this.displayText = "0";
			}

			try {//Replace a lone minus sign with -1 x
				for (int i=0; i<=evalTokens.size()-1; i++) {
					// A lone "-" before a bracket, function or constant becomes "-1 x", e.g. "- (
					// 2 + 3 )" is evaluated as "-1 x ( 2 + 3 )".
					if (evalTokens.get(i).type == 'S' && evalTokens.get(i).value.equals("-") && i < evalTokens.size() - 1) {//i < evalTokens.size() - 1 to avoid not correct evalTokens expressions
						evalTokens.remove(i);
						evalTokens.add(i,new Token("-1", 'S'));
						evalTokens.add(i+1,new Token("x", 'O'));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			if (evalTokens.size() == 0) return;
			// A single token needs no reduction; updateResult reads the first token in either
			// case.
			if (evalTokens.size() != 1) reduceRange(0, evalTokens.size()-1);
			updateResult();
		}
	}	
	/**
	 * Runs at most once and only without the no-ads purchase. Banner and interstitial loading
	 * start right after initialize is called, without waiting for its callback.
	 */
	public void initAds() {
		try {
			if (!adsInitialized && noAdsFlag == 0) {
				adsInitialized = true;
				MobileAds.initialize(this, new OnInitializationCompleteListener() {
					 
				    @Override
				    public void onInitializationComplete(InitializationStatus initializationStatus) {}});
				loadBanner();
				loadInterstitial();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Only layout mode 1 loads the banner, and markNoAds hides it under the same condition.
	 */
	public void loadBanner() {
		if (layoutMode == 1) {
			try {
				AdView adView = (AdView) findViewById(R.id.adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}	
	/**
	 * Sets animating first, so onWindowFocusChanged starts the slide only once, even with
	 * animations off. The keypad moves left by a tenth of its right edge over 300 ms and back
	 * again over another 300 ms, e.g. -108 px for a right edge at 1080.
	 */
	public void slideOutTable() {
		try {
			animating = 1;
			if (animationEnabled == 1) {
				final TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);	
				final float distance = (tableLayout.getRight()*-1.0f)/10;				
				TranslateAnimation slide = new TranslateAnimation(0, distance, 0, 0);
				slide.setDuration(300);
				slide.setInterpolator(new AccelerateDecelerateInterpolator());
		
				slide.setAnimationListener(new Animation.AnimationListener() {		
					@Override
					public void onAnimationStart(Animation animation) {}		
					@Override
					public void onAnimationRepeat(Animation animation) {}		
					@Override
					public void onAnimationEnd(Animation animation) {
						TranslateAnimation slide2 = new TranslateAnimation(distance, 0, 0, 0);
						slide2.setDuration(300);
						slide2.setInterpolator(new AccelerateDecelerateInterpolator());							
						tableLayout.startAnimation(slide2);
					}
				});	
				tableLayout.startAnimation(slide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Reads the first token left after reduction. A number becomes the formatted preview and
	 * currentValue; an error token's message becomes the preview. Other token types leave
	 * lastResult as evaluateAndShow cleared it.
	 */
	public void updateResult() {
		currentValue = "0";		
		if (evalTokens.get(0).type == 'S') {
			lastResult = formatNumber(evalTokens.get(0).value, 0);
			try {
				currentValue = evalTokens.get(0).value;
			} catch (Exception e) {}	
		} else if (evalTokens.get(0).type == 'C') {	
			if (decimalPlaces > 0) {
				try {
					// A lone constant is shown as its double value, rounded when decimalPlaces is
					// set, e.g. PI with 2 places gives "3.14"; currentValue keeps the text "PI" or
					// "e".
					lastResult = Double.toString(parseNumber(evalTokens.get(0).value, evalTokens.get(0).type).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue());
				} catch (Exception e) {
					lastResult = Double.toString(parseNumber(evalTokens.get(0).value, evalTokens.get(0).type).doubleValue());					
				}
			} else {
				lastResult = Double.toString(parseNumber(evalTokens.get(0).value, evalTokens.get(0).type).doubleValue());
			}
			
			try {
				currentValue = evalTokens.get(0).value;
			} catch (Exception e) {}				
		} else if (evalTokens.get(0).type == 'E') {
			lastResult = evalTokens.get(0).value;
		}		
	}
	/**
	 * All expression state, including memory, is cleared, so the next input starts from nothing.
	 */
	public void showError() {
		displayText = getString(R.string.textError);
		lastResult = "";
		secondaryText = "";
		currentValue = "0";
		tokens.clear();
		evalTokens.clear();
		memory.clear();
		encodedExpression = "";
		try {
			final EditText textDisplay = (EditText) findViewById(R.id.textView1);
			textDisplay.setText(displayText);
			TextView textViewResult = (TextView) findViewById(R.id.textViewOper);
			textViewResult.setText(lastResult);
			TextView textViewMem = (TextView) findViewById(R.id.textView2);
			textViewMem.setText(secondaryText);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Fills formattedText for the result line; callers reset resultSpanned to 0 first. E.g.
	 * "1.5E20" with style 0 becomes "1.5x1020" with a span on "20". A failure while spanning is
	 * ignored.
	 */
	public void applyExponentSpan() {		
		if (lastResult.indexOf("x10") > -1 || lastResult.indexOf("E") > -1) {
			//Replace "E" with "x10" in case exponent style is scientific format 
			if (exponentStyle == 0) lastResult = lastResult.replace("E", "x10");
			try {
				// resultSpanned is set whenever a result contains an exponent.
				resultSpanned = 1;
				formattedText = new SpannableString(lastResult);
				if (exponentStyle == 0) {//Scientific format
					formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), lastResult.indexOf("x10")+3, lastResult.length(),
					   Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else {//Normal format
					formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), lastResult.indexOf("E")+1, lastResult.length(),
					   Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {}		
		}
	}

	/**
	 * Handles the results of the history list, settings, menu and tutorial activities by request
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
	    // Request 2 returns from the history list. With p_var1Num set, the two operands, the
	    // operator and the optional % flags are assembled into an encoded expression, e.g. 12,
	    // ".", 5, "+", 3 gives "S*12.5#O*+#S*3#"; otherwise p_oper itself is taken as an encoded
	    // expression. The tokens are rebuilt and evaluated as new input.
	    case (2) :     
	      if (resultCode == Activity.RESULT_OK && data != null) {
				try {
				    final String p_var1Num = data.getStringExtra("p_var1Num");
				    final String p_var1Dot = data.getStringExtra("p_var1Dot");
				    final String p_var1Dec = data.getStringExtra("p_var1Dec");
				    final String p_var2Num = data.getStringExtra("p_var2Num");
				    final String p_var2Dot = data.getStringExtra("p_var2Dot");
				    final String p_var2Dec = data.getStringExtra("p_var2Dec");
				    final String p_var1Percent = data.getStringExtra("p_var1Percent");
				    final String p_var2Percent = data.getStringExtra("p_var2Percent");
				    final String p_oper = data.getStringExtra("p_oper");

				    if (displayMode == 1) displayMode = 0;
				    String tempString = p_oper;
					if (!p_var1Num.equals("")) {//Parameter is set, build from parameters
						encodedExpression = "";
						encodedExpression+="S*" + p_var1Num + p_var1Dot + p_var1Dec + "#";
						if (!p_var1Percent.equals("")) encodedExpression+="F*%#";
						encodedExpression+="O*" + p_oper + "#"+ "S*" + p_var2Num + p_var2Dot + p_var2Dec + "#";
						if (!p_var2Percent.equals("")) encodedExpression+="F*%#";
						
						tempString = encodedExpression;
						encodedExpression = "";
					}					
					TextView textViewTextDEGRAD = (TextView) findViewById(R.id.textViewDEGRAD);
					angleModeLabel = "";
				    textViewTextDEGRAD.setText(angleModeLabel);

					tokenize(tempString);	
					evaluateAndShow();
					
				} catch (Exception e) {
					e.printStackTrace();
					this.showError();
				}  
	      }
	      // openHistory released the sound pool, so it is reloaded here when sound is on.
	      if (soundEnabled == 1) loadSound(this.getApplicationContext());
	      break;
	    // Request 1 is the settings screen: preferences are reapplied and the expression
	    // re-evaluated with them.
	    case (1): 
	    	applySettings();
	    	evaluateAndShow();
	    	break;
	    // Request 14 is the menu activity; its result names the command to run.
	    case (14):
	      if (resultCode == Activity.RESULT_OK && data != null) {
	    	  String resultCommand = data.getStringExtra("MenuActivityResult");
	    	  if (!resultCommand.equals("")) {
			      this.handleMenuCommand(resultCommand);
	    	  }
	      }
	      break;
	    // Request 35 is the tutorial; once it closes, the next focus change starts ads.
	    case (35):
	        tutorialShown = 1;
	      break;
	    }
	}
	
	/**
	 * The first back press with ads on goes to showAdOnBack and marks the ad as shown, so the next
	 * press exits. Exiting releases the static sound pool.
	 */
	@Override
	public void onBackPressed() {
		if (noAdsFlag == 0 && !adInterstitialShowed) {
			this.showAdOnBack();
			adInterstitialShowed = true;
		} else {
			try {
				if (soundPool != null) {
					soundPool.release();
					soundPool = null;
				}	
				super.onBackPressed();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Re-registers the one-shot layout listener, so the display and key sizes are recomputed once
	 * the new layout has been measured.
	 */
	@Override    
    public void onConfigurationChanged(Configuration newConfig) {	
	    super.onConfigurationChanged(newConfig);
	    try {
	    	EditText textDisplay = (EditText) findViewById(R.id.textView1);
			ViewTreeObserver vto = textDisplay.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(layoutListener);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } 	    
	}
	
	/**
	 * Order matters: the lists and layoutMode must exist before the layout listener or
	 * applySettings run, and the billing connection is opened last.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Every key handler and the layout listener use these lists, so they are created before
		// anything else.
		tokens = new ArrayList<Token>();
		evalTokens = new ArrayList<Token>();
		memory = new ArrayList<String>();	
		
		final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();		
        // Landscape uses layout mode 2 and portrait uses 1; loadBanner only loads the banner for 1.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
        	layoutMode = 2;
        } else {
        	layoutMode = 1;
        }        
        try {
        	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        	tutorialShown = Integer.valueOf(sharedPref.getString("tutorialShowed", "0"));
        	noAdsFlag = Integer.valueOf(sharedPref.getString("hasNoAds", "0"));
	    } catch (Exception e) {}
        // Ads start here only once the tutorial is done, or in landscape; in portrait with the
        // tutorial pending, onWindowFocusChanged opens the tutorial first.
        if (tutorialShown == 1 || (tutorialShown == 0 && layoutMode == 2)) {
        	initAds();
        }
		final EditText textDisplay = (EditText) findViewById(R.id.textView1);
		textDisplay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
	        public boolean onLongClick(View view) {
				clickTextDisplay(view);
	            return true;
	        }
	    });	
		// Sizing waits for the first layout pass through the listener.
		ViewTreeObserver vto = textDisplay.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(layoutListener);
		applySettings();
		maybeShowRatePrompt();
		setupBillingClient();
	}
	/**
	 * Dismissing a showing dialog before destruction avoids a leaked window; the billing
	 * connection is closed only when ready.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}	
		} catch (Exception e) {}		
	    super.onDestroy();
	    if (billingClient != null) {
	        try {
	            if (billingClient.isReady() == true) {
	                billingClient.endConnection();
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        } 
	    }
	}	
	/**
	 * Handles an options menu with the same actions as the menu commands; here settings do not
	 * count toward interstitials, and the action_history item starts the no-ads purchase while ads
	 * are on. Always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent settings = new Intent(this, CustomSettingsActivity.class);        
			startActivityForResult(settings, 1);
		} else if (id == R.id.action_history) {
			if (noAdsFlag == 0) {
				queryNoAdsPurchase();
			} 
		} else if (id == R.id.action_share) {
			shareIt(null);	
		} else if (id == R.id.action_about) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(getString(R.string.versionShort));
			alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			alert.setIcon(R.drawable.ic_launcher);
			alert.show();
		} else if (id == R.id.action_rateme) {
			try {
			    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrobex.calculatormdgdark"));    
			    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplicationContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					try {
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelrobex.calculatormdgdark"));    
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getApplicationContext().startActivity(i);
					} catch (ActivityNotFoundException exc) {}		    			    
			}	
		} else if (id == R.id.action_moreapps) {
			try {
			    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper"));    
			    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplicationContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					try {
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDeveloper"));    
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getApplicationContext().startActivity(i);
					} catch (ActivityNotFoundException exc) {}  		    	
		    }	
		}
		return true;
	}

    /**
     * Restores the fields saved by onSaveInstanceState under the same keys, reapplies the
     * separators, display, memory, angle label and result line, and finally rebuilds tokens from
     * the encoded expression. decimalPlaces, colours and fonts come from applySettings in onCreate
     * instead.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        displayText = savedInstanceState.getString("disp");

        secondaryText = savedInstanceState.getString("dispMem");
        // The saved display mode makes a key after rotation behave as it would after a result.
        displayMode = savedInstanceState.getInt("equalPressed");
        adInterstitialShowed = savedInstanceState.getBoolean("adInterstitialShowed");
        historyCounter = savedInstanceState.getInt("adInterstitialCounterHistory");
        settingsCounter = savedInstanceState.getInt("adInterstitialCounterSettings");
        animating = savedInstanceState.getInt("startTransition");

        adExitClosed = savedInstanceState.getBoolean("adExitClosed");

        angleModeLabel = savedInstanceState.getString("dispDEGRAD");
        lastResult = savedInstanceState.getString("dispInterResult");
        encodedExpression = savedInstanceState.getString("encodedExpression");

        //Preferences
        numberFormatSetting = savedInstanceState.getInt("prefNumberFormat");
        exponentStyle = savedInstanceState.getInt("prefErrorFormat");
        displayLines = savedInstanceState.getInt("prefDisplayLines");
        animationEnabled = savedInstanceState.getInt("prefAnimations");

        currentValue = savedInstanceState.getString("resultInter");
        actionCount = savedInstanceState.getInt("adInterstitialCounter");

        // Pick the separator pair from the number format preference; 1 means "." groups the digits
        // and the dot button is labelled with the decimal separator, ",".
        try {
            if (numberFormatSetting == 1) {
                groupingSeparator = ".";
                decimalSeparator = ",";
            } else {
                groupingSeparator = ",";
                decimalSeparator = ".";
            }
            if (!decimalSeparator.equals("")) {
                final Button button = (Button) findViewById(R.id.ButtonDot);
                button.setText(decimalSeparator);
            }
            ((EditText) findViewById(R.id.textView1)).setText(displayText);

            // A stored memory value is only looked for when the memory line was showing. Memory
            // is then rebuilt to hold that single value, so updateMemoryDisplay can read it from
            // index 0.
            if (!secondaryText.equals("")) {
                memValue = savedInstanceState.getString("memValue");
                memory.clear();
                memory.add(memValue);
                updateMemoryDisplay();
            }

            if (!angleModeLabel.equals("")) {
                ((TextView) findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
            }
            if (!lastResult.equals("")) {
                // Reset before applyExponentSpan, which may set resultSpanned to 1; that decides
                // whether the spanned or the plain result is shown.
                resultSpanned = 0;
                //textViewOper
                applyExponentSpan();
                ((TextView) findViewById(R.id.textViewOper)).setText(resultSpanned == 1 ? formattedText : lastResult);
            }
            // tokenize returns early on an empty expression, leaving the empty list created in
            // onCreate.
            tokenize(encodedExpression);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the display state, counters and preferences under the keys read by
     * onRestoreInstanceState; the tokens travel only as encodedExpression.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("disp", displayText);
        outState.putString("dispMem", secondaryText);
        outState.putInt("equalPressed", displayMode);
        outState.putBoolean("adInterstitialShowed", adInterstitialShowed);
        outState.putInt("adInterstitialCounterHistory", historyCounter);
        outState.putInt("adInterstitialCounterSettings", settingsCounter);
        outState.putInt("startTransition", animating);

        outState.putBoolean("adExitClosed", adExitClosed);

        outState.putString("dispDEGRAD", angleModeLabel);
        outState.putString("dispInterResult", lastResult);
        outState.putString("encodedExpression", encodedExpression);

        //Save preferences
        outState.putInt("prefNumberFormat", numberFormatSetting);
        outState.putInt("prefErrorFormat", exponentStyle);
        outState.putInt("prefDisplayLines", displayLines);
        outState.putInt("prefAnimations", animationEnabled);

        // currentValue is saved so M+ and M- keep working on the last value after recreation.
        outState.putString("resultInter", currentValue);
        outState.putInt("adInterstitialCounter", actionCount);
        // memValue is written only when memory has an entry, which is why the restore side reads
        // it only when the memory line was non-empty.
        if (!memory.isEmpty()) {
            memValue = memory.get(0);
            outState.putString("memValue", memValue);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only portrait reacts to focus: the first focus launches the tutorial under request 35 and
     * sets tutorialShown, so it opens once; later focuses run the keypad slide once and start ads.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (layoutMode == 1) {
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

    /**
     * Opens the history list under request 2, with an interstitial every eighth time. The sound
     * pool is released while away and reloaded in onActivityResult.
     */
    public void openHistory(View view) {
        try {
            playClickSound(getApplicationContext());
            historyCounter = historyCounter + 1;
            actionCount = actionCount + 1;
            if (historyCounter >= 8) {
                historyCounter = 0;
                showAd();
            }
            startActivityForResult(new Intent(this, ListActivityGreenCalc.class), 2);
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On extra-large screens the screen size bits of the base context's configuration are changed
     * to large before the menu opens; both branches open the menu through settingsClicked. The
     * pool is released afterwards, and playClickSound reloads it on the next key.
     */
    public void openSettings(View view) {
        try {
            playClickSound(getApplicationContext());
            boolean largeScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    (getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0;
            if (largeScreen) {
                // Report an extra-large screen as large before opening the settings
                Configuration config = getBaseContext().getResources().getConfiguration();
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
            if (!memory.isEmpty()) {
                // The memory line always shows entry 0, prefixed with "M ".
                secondaryText = formatNumber(memory.get(0), 0);
                secondaryText = "M " + secondaryText;
                memorySpanned = 0;
                // The exponent rules match applyExponentSpan: style 0 rewrites "E" as "x10", and
                // the span covers the digits after the marker.
                if (secondaryText.toUpperCase().indexOf("E") > -1) {
                    if (exponentStyle == 0) {
                        secondaryText = secondaryText.replace("E", "x10");
                    }
                    formattedText = new SpannableString(secondaryText);
                    try {
                        memorySpanned = 1;
                        if (exponentStyle == 0) {
                            formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), secondaryText.indexOf("x10") + 3, secondaryText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            formattedText.setSpan(new ExponentSpan(0.5f, 0.7f), secondaryText.indexOf("E") + 1, secondaryText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception exception) {
                    }
                }
                result = memorySpanned == 1 ? formattedText : secondaryText;
            } else {
                // An empty memory clears the memory line; result stays "".
                secondaryText = "";
            }
            textViewMem.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Opens the menu activity; the chosen command returns under request 14.
     */
    public void settingsClicked(View view) {
        startActivityForResult(new Intent(this, MenuActivity.class), 14);
    }

    /**
     * Shares a plain-text invitation with the app name and store page through the system chooser;
     * the view argument is not read, so callers pass null.
     */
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
