package com.pelrobex.calculatormdgdark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

    public class MainActivity extends Activity implements i
    {
          private static SoundPool soundPool;
          public static int clickSoundId;

          private InterstitialAd interstitialAd;
          private com.android.billingclient.api.c_2 billingClient;
          public Integer auxValue;
          public ArrayList<EntryItem> entryList;
          public ArrayList<EntryItem> entryList2;
          public ArrayList<String> stringList;
          public int currentIndex;
          public Spannable spannableText;
          public String displayText;
          public String lastResult;
          public String secondaryText;
          public Integer displayMode;
          public NumberFormat numberFormat;
          public DecimalFormat decimalFormat;
          public Integer adViewMode;
          public Boolean adInterstitialShowed;
          public Integer historyCounter;
          public Integer adClickCount;
          public Integer actionCount;
          public Integer animating;
          public Boolean adExitClosed;
          public String angleModeLabel;
          public String encodedExpression;
          public String memValue;
          public String decimalSeparator;
          public String decimalSeparator2;
          public Integer numberFormat2;
          public Integer exponentStyle;
          public Integer displayLines;
          public Integer animationEnabled;
          public int counterD;
          public int counterE;
          public int counterF;
          public Integer soundEnabled;
          public Integer fontStyle;
          public Dialog dialog;
          public Integer tutorialShown;
          public Boolean adsInitialized;
          public float lastTextSize;
          public BillingHelper billingHelper;
          Integer noAdsFlag;
          String currentValue;
          ViewTreeObserver.OnGlobalLayoutListener layoutListener;

            public MainActivity()
              {
              displayText="";
              lastResult="";
              displayMode=0;
              adViewMode=1;
              numberFormat=NumberFormat.getInstance(Locale.US);
              decimalFormat = (DecimalFormat)numberFormat;
              adInterstitialShowed=false;
              historyCounter=0;
              adClickCount=0;
              actionCount=0;
              animating=0;
              adExitClosed=false;
              angleModeLabel="";
              encodedExpression="";
              memValue="";
              decimalSeparator=",";
              decimalSeparator2=".";
              secondaryText="";
              numberFormat2=0;
              exponentStyle=0;
              displayLines=1;
              animationEnabled=1;
              counterD=0;
              counterE=0;
              counterF=0;
              soundEnabled=1;
              fontStyle=0;
              dialog=null;
              tutorialShown=0;
              adsInitialized=false;
              lastTextSize=0.0f;
              billingHelper = new BillingHelper(this);
              noAdsFlag=0;
              currentValue= "";

                this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
                {
                  @SuppressLint("NewApi")
                    @Override public void onGlobalLayout()
                      {
                        try {
                          EditText txtEdit = (EditText) findViewById(R.id.textView1);
                          ViewTreeObserver observer = txtEdit.getViewTreeObserver();
                          if (android.os.Build.VERSION.SDK_INT >= 16) observer.removeOnGlobalLayoutListener(layoutListener);
                          else observer.removeGlobalOnLayoutListener(layoutListener);
                          updateDisplay();
                          applyLayoutSizes(false);                          
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                      }};
              }

          // A missing purchase, or a no-ads purchase that is not in the purchased state, clears the no-ads flag
          private void handlePurchase(h purchase)
              {
                try {
                  if (purchase==null || "calcmdgdark_noads".equals(purchase.f()))
                    {
                        if (purchase!=null && purchase.c() == 1)
                          {
                            markNoAds();
                            if (!purchase.g())
                              {
                                if (billingClient.b())
                                  {
                                    com.android.billingclient.api.b_2 acknowledgeListener = new com.android.billingclient.api.b_2()
                                      {
                                        @Override public void a(g billingResult)
                                          {
                                            {
                                              if (billingResult!=null && billingResult.a() != 0)
                                                {
                                                  int ack = billingResult.a();
                                                }
                                            }
                                          }
                                      };

                                    com.android.billingclient.api.a.a_2 builder = com.android.billingclient.api.a.c();

                                    builder.b(purchase.d());
                                    builder.a(purchase.a());
                                    com.android.billingclient.api.a params = builder.a();

                                    billingClient.a(params, acknowledgeListener);
                                  }
                              }
                          }
                        else
                          { clearNoAds(); }
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
              }
  
          private boolean verifySignature(String signedData, String signature)
              {
                try
                {
                  return PurchaseVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
                }
                catch (Exception ex) { ex.printStackTrace(); }
                return false;
              }

          public static void loadSound(Context con)
          {
          try {
                if (soundPool != null)
                  { 
                    soundPool.release();
                    soundPool=null;
                  }
                //create new SoundPool
                soundPool = new SoundPool(3, 3, 100);
                //connect to the resource
                clickSoundId = soundPool.load(con, R.raw.click, 1);
              } catch (Exception e) { e.printStackTrace(); }
          }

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
                    if (adViewMode!=1) return;
                    try { AdView adView = (AdView) findViewById(R.id.adView);
                          adView.setVisibility(View.GONE); }
                    catch (Exception ex) { }
                  } catch (Exception ex) { ex.printStackTrace(); }
              }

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

          private void restorePurchases()
              {
                try
                  {
                      if (billingClient.b())
                      {
                        h.a _inAppResult =
                                billingClient.a("inapp");
                        if (_inAppResult == null ||
                                _inAppResult.a() == null || _inAppResult.a().size()==0)
                          { handlePurchase(null); }
                        else
                              {
                                for(h purchase : _inAppResult.a())
                                  { handlePurchase(purchase); }
                          }
                        }
                    } catch (Exception ex) { ex.printStackTrace(); }
                }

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
}
