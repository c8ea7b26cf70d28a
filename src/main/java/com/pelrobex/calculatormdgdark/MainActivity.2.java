package com.pelrobex.calculatormdgdark;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.android.billingclient.api.i;
import java.util.ArrayList;

public class MainActivity extends Activity implements i {

	public String displayText = "";
	public Integer animationEnabled;
	public Integer soundEnabled;	
	Integer noAdsFlag;
	public Integer fontStyle;
	public Integer errorFormat;
	
	public Integer decimalPlaces;
	
	public Integer numberFormat2;
	
	public String decimalSeparator;
	public String decimalSeparator2;

	public ArrayList<String> history;	
	public String encodedExpression;	
	public Integer displayLines;	
	public Integer tutorialShown;	
	public Integer adViewMode;	
	
	/**
	 * Reads every stored setting and pushes it onto the views. All preferences are stored as
	 * strings and parsed with Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException. The outer catch then skips every later step, leaving the remaining
	 * fields and views at their previous state.
	 */
	private void applySettings(){

		try {
			// The default shared preferences are the same file the settings screens write, so the
			// keys below must match theirs exactly.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);

			// hasNoAds setting
			String noAds = prefs.getString("hasNoAds", "0");
			// With the "0" default, a missing key gives 0, not null. The same holds for every
			// field parsed below.
			noAdsFlag = Integer.valueOf(noAds);

			// show Tutorial setting
			String tutorialShow = prefs.getString("tutorialShowed", "0");
			tutorialShown = Integer.valueOf(tutorialShow);
			
			

			// decimal number setting
			String decimalNumber = prefs.getString("decimalNumber", "0");
			// Only stored here. The value is read wherever results are formatted.
			decimalPlaces = Integer.valueOf(decimalNumber);
			
			// display lines
			String displayLinesS = prefs.getString("displayLines", "1");
			displayLines = Integer.valueOf(displayLinesS);

			// animations on or off
			String animationsOnOff = prefs.getString("animationsonoff", "1");
			animationEnabled = Integer.valueOf(animationsOnOff);


			// set number format
			String numberFormat = prefs.getString("numberFormat", "0");
			// Only the stored value 1 selects the first pair. Every other number, including 0 and
			// unknown values, falls to the else branch.
			numberFormat2 = Integer.valueOf(numberFormat);
			if (numberFormat2 == 1) {
				// decimalSeparator and decimalSeparator2 are always opposite characters. The dot
				// key shows decimalSeparator2. For example, with numberFormat 0 the key reads "."
				// and decimalSeparator is ",".
				decimalSeparator = ".";
				decimalSeparator2 = ",";
				
			} else {
				decimalSeparator = ",";
				decimalSeparator2 = ".";
				
				
			}
			// Both branches assign a one-character string, so this block runs on every pass that
			// gets this far.
			if(!decimalSeparator2.equals("")){
				
				Button ButtonDot = (Button) findViewById(R.id.ButtonDot);
				ButtonDot.setText(decimalSeparator2);
			}
			
			// adViewMode is compared by unboxing, so it must already hold a value before this
			// method runs.
			if (adViewMode == 1){
				
				// set scrollable edit text
				EditText editText = (EditText) findViewById(R.id.textView1);
				// A displayLines value of 1 keeps the input on one line that scrolls sideways. Any
				// other value wraps text and scrolls vertically instead.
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
			// The sound is loaded only when enabled. It is loaded against the application context,
			// so it is not tied to this activity instance.
			if (soundEnabled == 1) {
				MainActivity.loadSound(getApplicationContext());
			}

			
			
			//set font style
			String fontStyleString = prefs.getString("settingsFont", "0");
			// Read here and applied in the font step near the end.
			fontStyle = Integer.valueOf(fontStyleString);
			
			//set error format
			String errorFormatString = prefs.getString("errorFormat", "0");
			errorFormat = Integer.valueOf(errorFormatString);
			

			//set calculator text color
			String calcTxtColor = prefs.getString("calcTxtColor", "0");
			// Range 0 to 11. The number is turned into a colour resource further down.
			Integer calcTxtColorInt = Integer.valueOf(calcTxtColor);
			
			
			//set degrad function
			String degradFunction = prefs.getString("degradFunction", "0");
			// "0" is only the read default, meaning nothing was ever stored. The first run
			// persists "RAD" with commit(), which writes synchronously, so later reads see it at
			// once.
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
			
			
			
			Integer calcTxtColorColors;
			// Codes 1 to 11 each pick their own colour. Code 0 and any value outside 0 to 11 both
			// give green.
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
			

			
			
			
			
			// The separator lines below exist only in some layouts. findViewById returns null for
			// the absent ones, and the NullPointerException is swallowed per view so the remaining
			// lines and the font step still run.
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
			
			
			
			
			// Same per-view guard as the separator lines above. Each lookup is independent, so one
			// missing view does not block the others.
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
			
			Typeface against = null;		
			Typeface displayIndentSpace = null;
			// Style 0 gives the main display a thin face and everything else light. Any other
			// value moves both one weight heavier, to light and regular. The main display always
			// stays one step lighter than the keys.
			if(fontStyle==0){
				against = Typeface.create("sans-serif-thin", Typeface.NORMAL);
				displayIndentSpace = Typeface.create("sans-serif-light", Typeface.NORMAL);
			}else{
				against = Typeface.create("sans-serif-light", Typeface.NORMAL);
				displayIndentSpace = Typeface.create("sans-serif", Typeface.NORMAL);
			}			
			
			
			((TextView) findViewById(R.id.textView1)).setTypeface(against);
			((TextView) findViewById(R.id.textView2)).setTypeface(displayIndentSpace);
			((TextView) findViewById(R.id.textViewDEGRAD)).setTypeface(displayIndentSpace);
			((TextView) findViewById(R.id.textViewOper)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button2)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button3)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button4)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button5)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button6)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button7)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button8)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.button9)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button0)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonPlusMinus)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonDot)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonDivide)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMultiply)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonPlus)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMinus)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonEqual)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMemClear)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMemRecall)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMemPlus)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonMemMinus)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonPercentage)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonRAD)).setTypeface(displayIndentSpace);	
			((Button) findViewById(R.id.ButtonOnePerX)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonX2)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonXY)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonLn)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonSin)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonCos)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonTan)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonXfact)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonX3)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.Button10x)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonLog10)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonSinh)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonCosh)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonTanh)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonSinhMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonSinMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonCosMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonCoshMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonTanMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonTanhMinus1)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonRAD3)).setTypeface(displayIndentSpace);		
			((Button) findViewById(R.id.ButtonDEGRAD)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonPOpened)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.buttonPClosed)).setTypeface(displayIndentSpace);
			((Button) findViewById(R.id.ButtonPI)).setTypeface(displayIndentSpace);	
			((Button) findViewById(R.id.ButtonE)).setTypeface(displayIndentSpace);
			
		}
		catch (Exception e) {
			// Any failure lands here and is only printed. The activity keeps running with whatever
			// settings were applied before the throw.
			e.printStackTrace();
		}

	}
	
}
