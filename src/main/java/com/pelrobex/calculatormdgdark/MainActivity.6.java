package com.pelrobex.calculatormdgdark;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.TextView;
import com.android.billingclient.api.i;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MainActivity extends Activity implements i {
	public String displayText = "";
	
	public ArrayList<Token> evalTokens;
    
    public String angleModeLabel;
    
    public Integer adViewMode;
    
    /**
     * Replaces the operator at i and its operand(s) with one number token. Returns 0 if op is
     * empty or unknown, 1 if one neighbour is folded in, 2 for XY, which folds in both neighbours.
     */
    public int applyOperator(int i, String op) {
		if (op.isEmpty()){
			return 0;
		}else{
			Double parsedDouble;
			if (op.equals("SIN")||op.equals("COS")||op.equals("TAN")||op.equals("SIN-1")||op.equals("COS-1")||op.equals("TAN-1")){
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				
				String degrad = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("degradFunction", "0");
				if(!degrad.equals("RAD")){
					if(degrad.equals("DEG")){
						// In DEG mode only the forward functions convert their input to radians.
						// The inverse functions take a plain ratio and convert their output to
						// degrees below.
						if(!op.equals("SIN-1")&&!op.equals("COS-1")&&!op.equals("TAN-1")){
							parsedDouble=Math.toRadians(parsedDouble);
						}
					}
				}
				
				Double result = 0.0;
				if (op.equals("SIN")) {
					result = (double) Math.sin(parsedDouble);
				} else if (op.equals("COS")) {
					result = (double) Math.cos(parsedDouble);
				} else if(op.equals("TAN")){
					// Exact double match only. In DEG mode an input of 90 or 270 becomes the very
					// value toRadians gives here, so those inputs yield NaN instead of a huge
					// finite tan.
					if((parsedDouble == Math.toRadians(90)||parsedDouble == Math.toRadians(270))&&degrad.equals("DEG")){
						result = Double.NaN;
					}else{
						result = (double) Math.tan(parsedDouble);
					}
				} else if (op.equals("SIN-1")) {
					if(degrad.equals("DEG")){
						result = (double) Math.toDegrees( Math.asin(parsedDouble));
					}else{
						result = (double) Math.asin(parsedDouble);
					}
				} else if (op.equals("COS-1")) {
					if(degrad.equals("DEG")){
						result = (double) Math.toDegrees(Math.acos(parsedDouble));
					}else{
						result = (double) Math.acos(parsedDouble);
					}
				} else if(op.equals("TAN-1")){
					if(degrad.equals("DEG")){
						result = (double) Math.toDegrees(Math.atan(parsedDouble));
					}else{
						result = (double) Math.atan(parsedDouble);
					}
				}
				
				// Removes i+1 before i so the operand's index is not shifted by the first removal.
				// The result then takes the operator's slot.
				evalTokens.remove(i + 1);
				evalTokens.remove(i);
								
				// new BigDecimal(result) throws NumberFormatException when result is NaN or
				// infinite, e.g. SIN-1 of 2.
				insertNumber(i, new BigDecimal(result).setScale(12, RoundingMode.HALF_UP).toString());
				
				if(degrad.equals("DEG")){
					angleModeLabel = getResources().getString(R.string.bt_DEG);
					((TextView)findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
				}else if(degrad.equals("RAD")){
					angleModeLabel = getResources().getString(R.string.bt_RAD);
					((TextView)findViewById(R.id.textViewDEGRAD)).setText(angleModeLabel);
				}

				return 1;
			}else if(op.equals("SINH")||op.equals("COSH")||op.equals("TANH")||op.equals("SINH-1")||op.equals("COSH-1")||op.equals("TANH-1")){
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("SINH")) {
					result = (double) Math.sinh(parsedDouble);
				} else if (op.equals("COSH")) {
					result = (double) Math.cosh(parsedDouble);
				} else if(op.equals("TANH")){
					result = (double) Math.tanh(parsedDouble);
				} else if(op.equals("SINH-1")){
					// asinh(x) = ln(x + sqrt(x*x + 1)). For x = 0 this gives ln(1) = 0.
					result = (double) Math.log(parsedDouble+Math.sqrt((parsedDouble*parsedDouble)+1));
				} else if(op.equals("COSH-1")){
					// acosh is real only for x >= 1. Below that, sqrt of a negative gives NaN.
					result = (double) Math.log(parsedDouble+Math.sqrt((parsedDouble*parsedDouble)-1));
				} else if(op.equals("TANH-1")){
					// atanh(x) = 0.5*ln((1+x)/(1-x)). For x = 1 this divides by zero and gives
					// Infinity; for |x| > 1 it gives NaN.
					result = (double) 0.5*Math.log((1+parsedDouble)/(1-parsedDouble));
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
					result = (double) Math.sqrt(parsedDouble);
				} else if (op.equals("RAD3")) {
					result = (double) Math.cbrt(parsedDouble);
				}
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
								
				insertNumber(i, Double.toString(result));
				return 1;
			}else if(op.equals("X2")||op.equals("X3")||op.equals("X!")){
				// Postfix operators read the token before them, so the result is inserted at i-1.
				parsedDouble = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("X2")) {
					result = (double) parsedDouble * parsedDouble;
				} else if (op.equals("X3")) {
					result = (double) (parsedDouble * parsedDouble) * parsedDouble;
				} else if (op.equals("X!")) {
					// 171! is about 1.24e309 and overflows a double, so larger inputs go straight
					// to Infinity. A fractional input such as 4.5 multiplies 1..4 and gives 24.
					if(parsedDouble > 171)
						result = Double.POSITIVE_INFINITY;
					else if (parsedDouble<0)
						result = Double.NaN;
					else {
						double factorial = 1.0;
					    for (int j = 1; j <= parsedDouble; ++j) {
					        factorial *= (double)j;
					    }
					    result = factorial;
					}
				}
				
				// Removes the operator first so that i-1 still points at its operand.
				evalTokens.remove(i);
				evalTokens.remove(i - 1);
								
				insertNumber(i - 1, Double.toString(result));
				return 1;
			}else if(op.equals("LN")||op.equals("LOG10")||op.equals("1/X")||op.equals("10X")){
				parsedDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				if (op.equals("LN")) {
					result = (double) Math.log(parsedDouble);
				} else if (op.equals("LOG10")) {
					result = (double) Math.log10(parsedDouble);
				} else if (op.equals("1/X")) {
					result = (double) 1 / parsedDouble;
				} else if (op.equals("10X")) {
					result = Math.pow(10, parsedDouble);
				}
				
				evalTokens.remove(i+1);
				evalTokens.remove(i);
								
				insertNumber(i, Double.toString(result));
				return 1;
			}else if(op.equals("XY")){
				parsedDouble = parseNumber(evalTokens.get(i-1).text, evalTokens.get(i-1).kind).doubleValue();
				Double secondDouble = parseNumber(evalTokens.get(i+1).text, evalTokens.get(i+1).kind).doubleValue();
				Double result = 0.0;
				
				result = Math.pow(parsedDouble, secondDouble);
				
				// Removal runs from the highest index down so each remaining index stays valid.
				// The three tokens collapse into one at i-1.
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
     * A lone "-" parses as -0.0. A leading "@" is stripped, and "@" alone reads as 0.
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
    	
    	// The counter only grows while "dontshowagain" is false, because the method returns early
    	// otherwise.
    	Long launchCount = prefs.getLong("launch_count", 0) + 1;
    	editor.putLong("launch_count", launchCount);
    	Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means the value was never set, so the first call records the current time.
        if (dateFirstLaunch == 0) {
        	dateFirstLaunch = System.currentTimeMillis();
        	editor.putLong("date_firstlaunch", dateFirstLaunch);
        }
        Long dateLastLaunch = prefs.getLong("date_lastlaunch", 0);
        if (dateLastLaunch == 0) {
        	dateLastLaunch = System.currentTimeMillis();
        	editor.putLong("date_lastlaunch", dateLastLaunch);
        }
        
        // Prompt after 5 launches, a day after first launch, and at most every 30 minutes
        if ((launchCount >= 5)&&(System.currentTimeMillis() >= dateFirstLaunch + (1000L*60L*60L*24L)) && (System.currentTimeMillis() >= dateLastLaunch + (1000L*60L*30L))){
        	showRateDialog(editor);
        	editor.putLong("date_lastlaunch", System.currentTimeMillis());
        }
    	// commit() writes synchronously, so the count and timestamps are saved before this method
    	// returns.
    	editor.commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }


}
