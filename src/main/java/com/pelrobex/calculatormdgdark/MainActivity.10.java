package com.pelrobex.calculatormdgdark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import com.android.billingclient.api.i;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends Activity implements i {
	private static SoundPool soundPool;
    public Dialog dialog;
    public String displayText = "";
    public String encodedExpression;
    public String lastResult = "";
    public String secondaryText = "";
    public String angleModeLabel;
    public String memValue;
    String currentValue;
    public DecimalFormat decimalFormat;
    public Spannable formattedText;
    public Integer displayMode;
    public Integer tutorialShown;
    public Integer adViewMode;
    Integer noAdsFlag;
    public Integer animationEnabled;
    public Integer soundEnabled;
    public Integer exponentStyle;
    public Integer decimalPlaces;
    public Integer adClickCount;
    public Integer actionCount;
    public Integer animating;
    public int counterE = 0;
    public Boolean adExitClosed;
    public Boolean adInterstitialShowed;
    public Boolean adsInitialized;
	public ArrayList<Token> tokens;//User Input tokens
	public ArrayList<Token> evalTokens;//Eval tokens
	public ArrayList<String> history;//Computing history
	private com.android.billingclient.api.c billingClient;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	public void calculate () {
		int endCalculate = 0;
		if (evalTokens.size() != 0) {
			// Trailing tokens that still wait for an operand are dropped one at a time: a unary
			// minus, any operator, "(", or a prefix function. This repeats until the last token
			// can end an expression, or the list is empty.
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
						
			// Unclosed brackets are closed at the end. For example, "(2+(3" has 2 opens and 0
			// closes, so two ")" tokens are added.
			if (openBrackets > 0 && closeBrackets < openBrackets) {//Add missing closed brackets
				for (int i=1; i<=openBrackets-closeBrackets; i++) {
					evalTokens.add(new Token(")", 'P'));				
				}
			}
			if (displayMode == 1 && evalTokens.size() >= 1) {//Rebuild display text and encoded expression
				this.encodedExpression="";
				this.displayText = "";
				for (int i=0; i<=evalTokens.size()-1; i++) {
					if (evalTokens.get(i).type == 'S') {
						// This reads tokens at the same index as evalTokens, so both lists must
						// hold matching tokens up to here.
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
					// The encoded form is type*value# per token. For example, 2+3 gives
					// "S*2#O*+#S*3#".
					this.encodedExpression+=evalTokens.get(i).type+"*"+evalTokens.get(i).value+"#";
				}
				// An expression that produced no visible text still shows "0".
				if (this.displayText.equals("")) this.displayText = "0";
			}

			// A "-" followed by another token becomes "-1" and "x", so "- 5" is evaluated as "-1 x
			// 5". The list grows by one, so i then lands on "-1" and next on "x", and neither
			// matches again. A trailing "-" is left alone, although the strip loop above has
			// already removed it.
			try {//Replace a lone minus sign with -1 x
				for (int i=0; i<=evalTokens.size()-1; i++) {
					// The check i < size - 1 requires a token after the minus before it is
					// rewritten.
					if (evalTokens.get(i).type == 'S' && evalTokens.get(i).value.equals("-") && i < evalTokens.size() - 1) {//i < evalTokens.size() - 1 to avoid not correct evalTokens expressions
						evalTokens.remove(i);
						evalTokens.add(i,new Token("-1", 'S'));
						evalTokens.add(i+1,new Token("x", 'O'));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			// After stripping, the expression may be empty, and updateResult would fail on get(0).
			if (evalTokens.size() == 0) return;
			// A single token is already a result and needs no reduction.
			if (evalTokens.size() != 1) reduceRange(0, evalTokens.size()-1);
			updateResult();
		}
	}	
	public void initAds() {
		try {
			// The flag is set before initializing, so repeated calls start ads only once.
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
	public void loadBanner() {
		if (adViewMode == 1) {
			try {
				AdView adView = (AdView) findViewById(R.id.adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}	
	public void slideOutTable() {
		try {
			// animating is set even when animation is off.
			animating = 1;
			if (animationEnabled == 1) {
				final TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);	
				// The table slides left by a tenth of its right edge over 300 ms. The end listener
				// then slides it back over another 300 ms.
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
	 * The result is taken from the first token only, after reduction. 'S' is formatted as a
	 * number, 'C' is converted to a double, and 'E' is shown as it stands. Any other type leaves
	 * lastResult unchanged, with currentValue reset to "0".
	 */
	public void updateResult() {
		currentValue = "0";		
		if (evalTokens.get(0).type == 'S') {
			lastResult = formatNumber(evalTokens.get(0).value, 0);
			try {
				currentValue = evalTokens.get(0).value;
			} catch (Exception e) {}	
		} else if (evalTokens.get(0).type == 'C') {	
			// The value is rounded HALF_UP to the set number of places, so 2.345 with 2 places
			// becomes 2.35. If rounding throws, the unrounded double is shown instead.
			if (decimalPlaces > 0) {
				try {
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
	 * All expression state, including history, is cleared, so the next input starts from nothing.
	 */
	public void showError() {
		displayText = getString(R.string.textError);
		lastResult = "";
		secondaryText = "";
		currentValue = "0";
		tokens.clear();
		evalTokens.clear();
		history.clear();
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
	 * The exponent part is shrunk and raised. It starts after "x10" (offset +3) in scientific
	 * style, or after "E" (+1) otherwise. For example, in "1.5x10-3" the span covers "-3".
	 */
	public void applyExponentSpan() {		
		if (lastResult.indexOf("x10") > -1 || lastResult.indexOf("E") > -1) {
			//Replace "E" with "x10" in case exponent style is scientific format 
			if (exponentStyle == 0) lastResult = lastResult.replace("E", "x10");
			try {
				// counterE is set whenever a result contains an exponent.
				counterE = 1;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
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

				    // Display mode 1 is switched off before the result is shown.
				    if (displayMode == 1) displayMode = 0;
				    String tempString = p_oper;
					// An empty first operand means p_oper already holds an encoded expression.
					// Otherwise one is built, for example "S*12.5#F*%#O*+#S*3#" for 12.5% + 3.
					if (!p_var1Num.equals("")) {//Parameter is set, build from parameters
						encodedExpression = "";
						encodedExpression+="S*" + p_var1Num + p_var1Dot + p_var1Dec + "#";
						if (!p_var1Percent.equals("")) encodedExpression+="F*%#";
						encodedExpression+="O*" + p_oper + "#"+ "S*" + p_var2Num + p_var2Dot + p_var2Dec + "#";
						if (!p_var2Percent.equals("")) encodedExpression+="F*%#";
						
						// The built expression goes through tempString, and encodedExpression is
						// emptied before tokenize reads it.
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
	      // Sound is reloaded after returning from request 2, whatever the result code.
	      if (soundEnabled == 1) loadSound(this.getApplicationContext());
	      break;
	    // Request 1 returns from settings; the settings are reapplied and the current expression
	    // is redrawn with them.
	    case (1): 
	    	applySettings();
	    	evaluateAndShow();
	    	break;
	    case (14):
	      if (resultCode == Activity.RESULT_OK && data != null) {
	    	  String resultCommand = data.getStringExtra("MenuActivityResult");
	    	  if (!resultCommand.equals("")) {
			      this.handleMenuCommand(resultCommand);
	    	  }
	      }
	      break;
	    // Request 35 marks the tutorial as shown in memory only.
	    case (35):
	        tutorialShown = 1;
	      break;
	    }
	}
	
	@Override
	public void onBackPressed() {
		// The first back press shows an interstitial and is consumed. Only a later press releases
		// the shared SoundPool and leaves.
		if (noAdsFlag == 0 && !adInterstitialShowed) {
			this.showAdOnBack();
			adInterstitialShowed = true;
		} else {
			try {
				if (soundPool != null) {
					// soundPool is static, so it is released and nulled before the activity goes.
					soundPool.release();
					soundPool = null;
				}	
				super.onBackPressed();
			} catch (Exception e) {}
		}
	}
	
	@Override    
    public void onConfigurationChanged(Configuration newConfig) {	
	    super.onConfigurationChanged(newConfig);
	    try {
	    	EditText textDisplay = (EditText) findViewById(R.id.textView1);
			ViewTreeObserver vto = textDisplay.getViewTreeObserver(); 
			// The layout listener is registered again after each configuration change.
			vto.addOnGlobalLayoutListener(layoutListener);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } 	    
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tokens = new ArrayList<Token>();
		evalTokens = new ArrayList<Token>();
		history = new ArrayList<String>();	
		
		final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();		
        // Landscape uses ad layout 2 and portrait uses 1; loadBanner only loads the banner for 1.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
        	adViewMode = 2;
        } else {
        	adViewMode = 1;
        }        
        try {
        	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        	// Preferences hold these flags as strings, so they are parsed. A missing key counts as
        	// "0".
        	tutorialShown = Integer.valueOf(sharedPref.getString("tutorialShowed", "0"));
        	noAdsFlag = Integer.valueOf(sharedPref.getString("hasNoAds", "0"));
	    } catch (Exception e) {}
        // Ads start once the tutorial has been shown, or right away in landscape.
        if (tutorialShown == 1 || (tutorialShown == 0 && adViewMode == 2)) {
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
		ViewTreeObserver vto = textDisplay.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(layoutListener);
		applySettings();
		maybeShowRatePrompt();
		setupBillingClient();
	}
	@Override
	protected void onDestroy() {
		try {
			// An open dialog is dismissed before the window goes away.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}	
		} catch (Exception e) {}		
	    super.onDestroy();
	    if (billingClient != null) {
	        try {
	            if (billingClient.b() == true) {
	                billingClient.a();
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        } 
	    }
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent settings = new Intent(this, CustomSettingsActivity.class);        
			startActivityForResult(settings, 1);
		} else if (id == R.id.action_history) {
			// This item only acts while ads are on.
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
			    // The store app link is tried first. If no activity handles it, the web link is
			    // opened instead.
			    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrobex.calculatormdgdark"));    
			    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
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
}
