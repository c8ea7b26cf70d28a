package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements PurchasesUpdatedListener {
//Constants :

	private static final char CONSTANT = 'C' ;

	public static final char OPERATOR = 'O' ;

	public static final char PARENTHESIS = 'P' ;

	public static final char FUNCTION = 'F' ;

	private BillingClient billingClient;

	/**
	 * Creates the billing client and connects to it. enablePendingPurchases must be called before
	 * build(), because the billing library rejects a client built without it.
	 */
	private void setupBillingClient() {
	    try {
	        
	        //Start setup. This is asynchronous and the specified listener will be called
	        //once setup completes.
	        
	        BillingClient.Builder builder =
	            BillingClient.newBuilder(this);
	        
	        builder.enablePendingPurchases();
	        // Purchase results from the flow started in queryNoAdsPurchase arrive at this activity
	        // as the PurchasesUpdatedListener.
	        builder.setListener(this);
	    
	    	billingClient = builder.build(); 
	    
	        billingClient.startConnection(new BillingClientStateListener() {
	        	@Override
	        	public void onBillingServiceDisconnected()
	            {                
	            }
	            
	            @Override
	            public void onBillingSetupFinished(BillingResult billingResult) {
	            	// restorePurchases runs whatever the result code of the setup is.
	            	restorePurchases();
	               
	            }
	        });
	        
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	}
	
	/**
	 * Looks up the no-ads product and starts its purchase flow. If the client is not ready,
	 * nothing happens and the user gets no feedback.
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
	                        for (SkuDetails skuDetails : skuDetailsList) {
	                            // Only the entry whose SKU matches the requested ID starts a flow.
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

	public ArrayList<Token> tokens;

	public ArrayList<String> history;

	public Spannable formattedText;

	public String displayText = "";

	public String lastResult = "";

	public String secondaryText = "";

	public Integer displayMode;

	public NumberFormat numberFormat;

	public DecimalFormat decimalFormat;

	public Integer decimalPlaces;

	public Integer adViewMode;

	public Boolean adInterstitialShowed;

	public Integer adClickCount;

	public String memValue;

	public String decimalSeparator2;

	public Integer exponentStyle;

	public Integer displayLines;

	public Integer animationEnabled;

	public int counterF;

	public float lastTextSize;

	// picks the largest size factor at which the display text still fits the display width
	public float computeTextSize(Integer width, Integer height) {
	    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
	    EditText display = (EditText) findViewById(R.id.textView1);
	    float factorObtained = 0.6f;
	    
	    // In display mode 0 with two to five lines, the factor is fixed by the line count and the
	    // text is not measured at all.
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
	            
	            // A negative width falls back to the full screen width in pixels.
	            if (width.intValue() < 0) {
				width = metrics.widthPixels   ;
			}
	            
	            // Each attempt sets the real text size on the display, so on return the view keeps
	            // the last size tried, not necessarily the size returned. Sizes are converted from
	            // pixels to scaled units and reduced by 1.
	            display.setTextSize((0.60f * height.intValue()) / metrics.scaledDensity - 1);
	            textPaint.set(display.getPaint());
	 	        scaleBounds.setEmpty();
	            textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	            // The first two steps accept text up to 95% of the width and the later steps only
	            // up to 92%, so the smaller sizes keep a wider margin.
	            if (((float) scaleBounds.width() / width.intValue()) * 100 < 95) {
	                factorObtained = 0.60f;
	            } else {
	                display.setTextSize((0.5f * height.intValue()) / metrics.scaledDensity - 1);
	                textPaint.set(display.getPaint());
	                scaleBounds.setEmpty();
	                textPaint.getTextBounds(displayText, 0, displayText.length(), scaleBounds);
	                // Outside display mode 1 the search stops at 0.50 even if the text still
	                // overflows. Only mode 1 goes on shrinking down to 0.18.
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
	                                                // The last step never fails. Text that is too wide
	                                                // even at 0.20 gets 0.18 without being measured
	                                                // again.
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
	            // If measuring throws, the largest factor is used.
	            factorObtained = 0.60f;
	       }
	    }
	    // Worked example: a 300 px high display at scaledDensity 3 with factor 0.6 gives 0.6 * 300
	    // / 3 - 1 = 59.
	    return ((factorObtained * height.intValue()) / metrics.scaledDensity - 1);
	}

	/**
	 * Walks backwards from tPos, counting "(" and ")" tokens, and returns the first index where
	 * the two counts are equal. Starting on a ")" gives the index of its matching "(". The result
	 * is -1 if no balance is reached or if there are no tokens.
	 */
	public int findMatchingParen(int tPos) {
		int fm = -1;
		if (tokens.size() >= 1) {
			int nOpenParens = 0;
			int nCloseParens = 0;
			for (int r = tPos; r >= 0; --r) {
				// Only PARENTHESIS tokens are counted. Any of them whose value is not "(" counts
				// as a close.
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
	 * Formats a number string for display. When r is 1, grouping commas are stripped. Otherwise,
	 * if the separator setting is ",", the roles of "." and "," are swapped. Any exception returns
	 * the string as transformed so far.
	 */
	public String formatNumber(String numberString, int r) {
		String newstring = numberString; 
		
		try
		{
			numberFormat.setMaximumFractionDigits(80);

			// A decimalPlaces value of 0 means up to 15 fraction digits.
			Integer maxFractionDigits = decimalPlaces.intValue() == 0 ? Integer.valueOf(15) : decimalPlaces;

			decimalFormat.setMaximumFractionDigits(maxFractionDigits.intValue());

			if (!newstring.equals("")) {
				Double w = parseInput(newstring);

				// Double.toString uses E notation only for magnitudes of at least 10^7 or below
				// 10^-3. The exponent test is therefore reached only for those values.
				if (Double.toString(w.doubleValue()).toUpperCase().indexOf(
						"E") > -1) {
					Integer exp = Integer.valueOf(Double.toString(
							w.doubleValue()).substring(
							Double.toString(w.doubleValue()).indexOf("E") + 1));

					// Exponents from -4 to 14 are still written out in full through decimalFormat.
					// For example, 1.0E10 is shown as 10000000000, while 1.0E15 stays in
					// scientific form.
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

			if (r != 1) { 

				if (!newstring.equals("") && 
						decimalSeparator2.equals(",")) {
					// A placeholder "&" keeps the two replacements from undoing each other. For
					// example, "1,234.5" becomes "1.234,5".
					newstring = newstring.replace(".", "&");
					newstring = newstring.replace(",", ".");
					newstring = newstring.replace("&", decimalSeparator2);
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
		return newstring;

	}

	/**
	 * Converts a token to BigDecimal. For CONSTANT tokens, "PI" gives pi and any other constant
	 * gives e. Other tokens are parsed as decimal text, and a text that is not a number throws
	 * NumberFormatException.
	 */
	public BigDecimal parseNumber(String numberToken, char numberTokenType) {
		BigDecimal value = null;

		if (numberTokenType == CONSTANT) {
			//constant
			if (numberToken.equals("PI")) {
				// new BigDecimal(double) keeps the full binary expansion of the double, not a
				// rounded decimal.
				value = new BigDecimal(Math.PI);
			} else {
				value = new BigDecimal(Math.E);
			}
		} else {
			//normal number
			if (numberToken.startsWith("@")) {
				// A leading "@" is a marker on the token. It is removed before parsing.
				value = new BigDecimal(numberToken.substring(1));
			} else {
				value = new BigDecimal(numberToken);
			}
		}

		return value;
	}

	public void updateDisplay() {
	    EditText display = (EditText) findViewById(R.id.textView1);
	    int dispWidth = display.getWidth();
	    int dispHeight = display.getHeight();
	    
	    float computedTextSize = computeTextSize(Integer.valueOf(dispWidth),
	        Integer.valueOf(dispHeight));
	    // When adViewMode is 2, the size is fixed at 0.68 of the display height and the computed
	    // size is ignored. These branches return before lastTextSize is updated.
	    if (adViewMode.intValue() == 2) {
	        display.setTextSize((0.68f * dispHeight) /
	            getApplicationContext().getResources().getDisplayMetrics().scaledDensity - 1);
	    } else {
	        // On the first call lastTextSize is still 0, so it is seeded with the computed size.
	        // This keeps the scale ratio below from dividing a zero size.
	        if (lastTextSize == 0.0f) {
	            lastTextSize = computedTextSize;
	        }
	        display.setTextSize(computedTextSize);
	    }
	    
	    // An empty display is replaced by "0", both in displayText and in the view.
	    if (displayText.equals("")) {
	        displayText = "0";
	        display.setText("0");
	    } else {
	        String displayText_new = displayText;
	        
	        int iPos = 0;
	        // The E is replaced by "x10" only in the copy that gets styled. displayText itself
	        // keeps the E.
	        if (displayText_new.indexOf("E") > -1 && exponentStyle.intValue() == 0) {
	            displayText_new = displayText_new.replace("E", "x10");
	        }
	        
	        ArrayList<Integer> posVector = new ArrayList<Integer>();
	        posVector.clear();
	        
	        // remove the power markers of X2 and X3 and remember where their exponents start
	        for (int e = 0; e <= tokens.size() - 1; ++e) {
	            if (tokens.get(e).type == FUNCTION
	                && (tokens.get(e).value.equals("X2") || tokens.get(e).value.equals("X3") || tokens.get(e).value.equals("XY"))) {
	                iPos = iPos + 1;
	                // The search starts one past the previous hit, so repeated X2/X3/XY tokens map
	                // in order onto successive occurrences of their label.
	                iPos = displayText_new.indexOf(operatorLabel(tokens.get(e).value), iPos);
	                if (iPos >= 0) {
	                    if (tokens.get(e).value.equals("XY")) {
	                        // An XY hit only moves the search cursor forward. Its marker is kept
	                        // and it adds nothing to posVector.
	                        continue;
	                    } else {
	                        posVector.add(Integer.valueOf(iPos));
	                        // The marker character at iPos is removed, so the exponent digit that
	                        // followed it now sits at iPos. Later removals are always further
	                        // right, so positions already in posVector stay valid.
	                        displayText_new = displayText_new.substring(0, iPos)
	                            + displayText_new.substring(iPos + 1);
	                    }
	                }
	            }
	        }
	        
	        Spannable content = new SpannableString(displayText_new);
	        iPos = -1;
	        // counterF records whether any span was applied. It decides below whether the styled
	        // content or the plain displayText is shown.
	        counterF = 0; 
	        
	        try {
	            if (tokens.size() >= 1) {
	                // The exponent marker is "x10" when exponentStyle is 0, because the E was
	                // replaced above. Otherwise it is "E".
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
	                        
	                        // The iPos != oldPos check ends the loop if the search fails to move
	                        // forward.
	                        if (iPos != -1 && iPos != oldPos) {
	                            int iPos2 = displayText_new.indexOf(")", iPos + 1);
	                            int iPos3 = displayText_new.indexOf("^", iPos + 1);
	                            int iPos4 = displayText_new.indexOf(" ", iPos + 1);
	                            newPos2 = -1;
	                            
	                            // The exponent runs up to the nearest ")", "^" or space after the
	                            // marker, or to the end of the text if none of them follows.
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
	                            
	                            if (newPos2 > -1) {
	                                try {
	                                    counterF = 1;
	                                    if (exponentStyle.intValue() == 0) {
	                                        content
	                                            .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 3, newPos2,
	                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                    } else {
	                                        // With the "E" style the superscript starts just after
	                                        // the single E character.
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
	                    for (int q = 0; q <= posVector.size() - 1; ++q) {
	                        counterF = 1;
	                        // Each span covers one character, the digit that moved into the
	                        // position of the removed marker.
	                        content.setSpan(new ExponentSpan(0.5f, 0.5f), posVector.get(q),
	                            posVector.get(q) + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                    }
	                }
	                	iPos = -1;
	                	
	                // colour the operators and shrink the function superscripts
	                for (int n = 0; n <= tokens.size() - 1; ++n) {
	                	if (tokens.get(n).type == OPERATOR) {
	                		// Operators are matched with a space on each side so that a sign
	                		// inside a number or an exponent is not coloured. Only the middle
	                		// character is spanned.
	                		String searchString = " " + tokens.get(n).value + " ";
	                        	iPos = iPos + 1;
	                        	iPos = displayText_new.indexOf(searchString, iPos);
	                        if (iPos >= 0) {
	                            counterF = 1;
	                            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ltblue)),
	                                iPos + 1, iPos + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                            // The cursor moves past the coloured operator so that the next
	                            // operator token matches its own occurrence.
	                            iPos = iPos + 2;
	                        }
	                    } else if (tokens.get(n).type == FUNCTION) {
	                        if (tokens.get(n).value.equals("LOG10")) {
	                            iPos = iPos + 1;
	                            String theFct = tokens.get(n).value;
	                            String myOp = operatorLabel(theFct);
	                            iPos = displayText_new.indexOf(myOp, iPos);
	                            if (iPos >= 0) {
	                                counterF = 1;
	                                content
	                                    .setSpan(new ScaledTextSpan(0.5f), iPos + 3, iPos + 5,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 4;
	                            }
	                        } else if (tokens.get(n).value.equals("SIN-1") || tokens.get(n).value.equals("COS-1")
	                            || tokens.get(n).value.equals("TAN-1")) {
	                            iPos = iPos + 1;
	                            String theFct = tokens.get(n).value;
	                            String myOp = operatorLabel(theFct);
	                            iPos = displayText_new.indexOf(myOp, iPos);
	                            if (iPos >= 0) {
	                                counterF = 1;
	                                content
	                                    .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 3, iPos + 5,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 4;
	                            }
	                        } else if (tokens.get(n).value.equals("SINH-1") || tokens.get(n).value.equals("COSH-1")
	                            || tokens.get(n).value.equals("TANH-1")) {
	                            iPos = iPos + 1;
	                            String theFct = tokens.get(n).value;
	                            String myOp = operatorLabel(theFct);
	                            iPos = displayText_new.indexOf(myOp, iPos);
	                            if (iPos >= 0) {
	                                counterF = 1;
	                                content
	                                    .setSpan(new ExponentSpan(0.5f, 0.5f), iPos + 4, iPos + 6,
	                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                                iPos = iPos + 5;
	                            }
	                        } else if (tokens.get(n).value.equals("RAD3")) {
	                            iPos = iPos + 1;
	                            String theFct = tokens.get(n).value;
	                            String myOp = operatorLabel(theFct);
	                            iPos = displayText_new.indexOf(myOp, iPos);
	                            if (iPos >= 0) {
	                                counterF = 1;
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
	            // Only the spanned content branch shows displayText_new. The plain branch below
	            // appends displayText as stored.
	            if (counterF == 1) {
	                if (adViewMode.intValue() == 2) {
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
	                            // When display mode is 1 and the text shrank, only a single-line
	                            // display takes this scaling path. Other cases get the short
	                            // 0.9-to-1 bounce.
	                            if ((!(displayMode.intValue() == 1) || !(lastTextSize > computedTextSize))
	                                || displayLines.intValue() == 1) {
	                                if ((lastTextSize != computedTextSize && displayMode.intValue() == 0)
	                                    || (lastTextSize > computedTextSize && displayMode.intValue() == 1)) {
	                                    // The animation starts at the ratio of the old size to the
	                                    // new size and grows to full size. For example, an old
	                                    // size of 40 and a new size of 50 start the animation at
	                                    // 0.8. The pivot is the right edge at mid-height.
	                                    Animation kScal = new ScaleAnimation(lastTextSize / computedTextSize,
	                                        1f, lastTextSize / computedTextSize, 1f,
	                                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
	                                    kScal.setDuration(60);
	                                    kScal.setInterpolator(new LinearInterpolator());
	                                    // In this branch the new content is written only when the
	                                    // animation ends, so the text on screen while it runs is
	                                    // the old text.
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
	                        // If an animation fails, the text is still written at the computed
	                        // size with no animation.
	                        display.setText("");
	                        display.setTextSize(computedTextSize);
	                        display.append(content);
	                    }
	                }
	            } else {
	                if (adViewMode.intValue() == 2) {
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
	            
	            // The size is stored so that the next call can animate from it.
	            lastTextSize = computedTextSize;
	        }
	    }

}
