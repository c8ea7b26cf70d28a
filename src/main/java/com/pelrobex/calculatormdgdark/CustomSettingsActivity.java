/*
 * Shows the calculator's settings screen: it loads each option from the default shared preferences
 * into radio buttons and writes the user's changes back as small string codes. onCreate reads
 * every stored key and checks the matching button, with a fallback button for unknown values. Only
 * after that does it attach listeners, so restoring the screen never writes a preference or plays
 * a click. Each change is committed through one shared editor and paired with a click from
 * playClickSound, which obeys the sound flag and builds the static SoundPool when it is missing.
 * loadSound replaces that shared pool, onDestroy releases it, and goBack plays a click before
 * leaving.
 */
package com.pelrobex.calculatormdgdark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class CustomSettingsActivity extends Activity {

	/**
	 * Per-instance mirror of the "settingsSound" preference: 1 means clicks play, 0 means silent.
	 * onCreate sets it from the stored string, and the sound toggle updates it. It is an Integer,
	 * so the == 1 checks unbox it.
	 */
	public Integer soundEnabled = 1; 
	/**
	 * The pool and sound id are static, so every instance of this activity shares them. It is null
	 * until loadSound runs, and null again after onDestroy releases it.
	 */
	private static SoundPool soundPool;
	/**
	 * Sample id returned by load and passed to play. It belongs to the pool that produced it, so
	 * loadSound always reassigns it together with a new pool.
	 */
	public static int soundId;
	
	
	/**
	 * Replaces the shared pool with a fresh one holding the click sample. Callers in this class
	 * pass the application context, and any exception is printed rather than thrown to the caller.
	 */
	public static void loadSound(Context con) {
		 try {
			    // Releases the previous pool first, so repeated calls leave only one pool holding
			    // the sample instead of piling up instances.
			    if (soundPool != null) {soundPool.release();}
			    // With a maximum of one stream, at most one click sounds at a time, so a rapid
			    // second tap replaces the first click.
			    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
			    // Loading is asynchronous. The id is known at once, but the sample can only be
			    // played after the load completes.
			    soundId = soundPool.load(con, R.raw.click, 1);
			} catch (Exception ex) {
			    // Load failures are only printed, so soundPool may stay null. playClickSound then
			    // retries the load on the next click.
			    ex.printStackTrace();
			}		
	}
	
	/**
	 * Plays the click only while soundEnabled is 1. The pool is created on demand here because
	 * onDestroy releases it, and onCreate skips loading it when sound is off. Any failure, including
	 * a pool that failed to load, is caught and printed, so a click can never crash a handler.
	 */
	public void playClickSound(final Context context) {
		// The whole body is guarded, so a missing or broken pool reaches the catch below instead
		// of the listener that asked for the click.
		try{
			if (soundEnabled == 1) {
					// The pool is null here when onCreate skipped loading because sound was off,
					// or after onDestroy released it.
					if (soundPool == null) {
					  loadSound(context);
					  // The sample loads in the background, so this click plays once it is ready.
					  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						  public void onLoadComplete(SoundPool pool, int sampleId, int status) {
							  // Status 0 means the sample loaded successfully. Only then is the
							  // delayed click played with full volume on both channels and no
							  // loop.
							  if (status == 0) {pool.play(sampleId,1f,1f,1,0,1f);}
						  }
					  });
					}
					// On the usual path, onCreate has already loaded the sample, so this call
					// alone plays the click at unit rate.
					soundPool.play(soundId,1f,1f,1,0,1f);
				
			}
			} catch(Exception e){
			   e.printStackTrace();	
		    }
			
	}
	/**
	 * Plays the click before leaving. The shared pool is freed in onDestroy, so the click is not cut
	 * off.
	 */
	public void goBack(View view){
		try {
			// The click comes first so the user hears it while the screen closes.
			playClickSound(getApplicationContext());
			super.onBackPressed();
		} catch (Exception e) {
		  e.printStackTrace();
		  // Back navigation runs in the catch as well, so an error while clicking still leaves the
		  // screen.
		  super.onBackPressed();
		}
		
	}
	
    @Override
    protected void onDestroy() {
        // The pool is static, so releasing it here also affects any other live instance, which
        // then rebuilds it on demand in playClickSound. Setting it to null is what tells
        // playClickSound to do that.
        if (soundPool != null) {soundPool.release(); soundPool=null;}
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.settings_view);

        TextView btnBack = (TextView) findViewById(R.id.btn_settings_back);
        // The label is built in code from a string resource with a "< " prefix, so the layout text
        // for this view is replaced.
        btnBack.setText("< " + getString(R.string.historyBack));
        
        // All reads below and all later writes use this one default preference file.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is shared by every listener. Each put is followed by its own commit, so every
        // choice is saved at once and no listener depends on another's write.
        final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        
        //loadSound
        String sound = sharedPrefs.getString("settingsSound", "1");
        // A missing key defaults to "1", so a fresh install starts with sound on. Any other stored
        // value, such as "0", means off.
        if (sound.equals("1")) {soundEnabled = 1; ((RadioButton)findViewById(R.id.radioSound)).setChecked(true);}
  		else {soundEnabled = 0; ((RadioButton)findViewById(R.id.radioSound)).setChecked(false);}
        if (soundEnabled == 1) {
        	// The pool is only preloaded when sound is on. When it is off, playClickSound creates
        	// it on the first enabled click.
        	loadSound(getApplicationContext());
        }
        
        //loadData
        String animations = sharedPrefs.getString("animationsonoff", "1"); 
   		// Same rule as sound: only "1", which is also the default, checks the animations button.
   		if (animations.equals("1")) {((RadioButton)findViewById(R.id.radioAnimations)).setChecked(true);}
   		else {((RadioButton)findViewById(R.id.radioAnimations)).setChecked(false);}
        String font = sharedPrefs.getString("settingsFont", "0");
   		RadioButton fontRadio; 
   		// Only the exact string "1" selects the second font. For example, "0", a missing key, or
   		// "7" all check radioFont1.
   		if (font.equals("0") || font.equals("1") == false) fontRadio = ((RadioButton)findViewById(R.id.radioFont1));
   			else fontRadio = ((RadioButton)findViewById(R.id.radioFont2));
   		fontRadio.setChecked(true);
   		
   		String decNumber = sharedPrefs.getString("decimalNumber", "0");
   		RadioButton decimal; 
   		// Stored decimals map "1" to "4" and "6" to their own buttons. "0", "5" or anything else
   		// checks the "any" button; for example, "5" matches no branch and falls to
   		// radioDecNumberAny.
   		if (decNumber.equals("0") == false) {
   		
   				if (decNumber.equals("1") ) decimal = ((RadioButton)findViewById(R.id.radioDecNumber1));
   				else if (decNumber.equals("2")) decimal = ((RadioButton)findViewById(R.id.radioDecNumber2));
   				else if (decNumber.equals("3")) decimal = ((RadioButton)findViewById(R.id.radioDecNumber3));
   				else if (decNumber.equals("4")) decimal = ((RadioButton)findViewById(R.id.radioDecNumber4));
   				else if (decNumber.equals("6")) decimal = ((RadioButton)findViewById(R.id.radioDecNumber6));
   				else decimal = ((RadioButton)findViewById(R.id.radioDecNumberAny));
   			
   		}
   			else decimal = ((RadioButton)findViewById(R.id.radioDecNumberAny));
   		// Exactly one decimals button is checked here, before the group listener exists, so no
   		// write happens.
   		decimal.setChecked(true);
   		
   		String displayLine = sharedPrefs.getString("displayLines", "1");
   		RadioButton display; 
   		// Values "2" to "5" pick their buttons. "1", the default, and unknown values such as "9"
   		// check radioDisplayLine1.
   		if (displayLine.equals("1") == false) {
   		
   				if (displayLine.equals("2") ) display = ((RadioButton)findViewById(R.id.radioDisplayLine2));
   				else if (displayLine.equals("3")) display = ((RadioButton)findViewById(R.id.radioDisplayLine3));
   				else if (displayLine.equals("4")) display = ((RadioButton)findViewById(R.id.radioDisplayLine4));
   				else if (displayLine.equals("5")) display = ((RadioButton)findViewById(R.id.radioDisplayLine5));
   				else display = ((RadioButton)findViewById(R.id.radioDisplayLine1));
   			
   		}
   			else display = ((RadioButton)findViewById(R.id.radioDisplayLine1));
   		display.setChecked(true);
   		
   		String numberFormat = sharedPrefs.getString("numberFormat", "0");
   		RadioButton numberf; 
   		// Same two-way rule as the font: only "1" checks the second button, and everything else
   		// checks the first.
   		if (numberFormat.equals("0") || numberFormat.equals("1") == false) numberf = ((RadioButton)findViewById(R.id.radioNumberFormat1));
   			else numberf = ((RadioButton)findViewById(R.id.radioNumberFormat2));
   		numberf.setChecked(true);
   		
   		String errorFormat = sharedPrefs.getString("errorFormat", "0");
   		RadioButton errors; 
   		// Error format follows the same two-way rule: "1" checks radioErrorFormat2, and any other
   		// value checks radioErrorFormat1.
   		if (errorFormat.equals("0") || errorFormat.equals("1") == false) errors = ((RadioButton)findViewById(R.id.radioErrorFormat1));
   			else errors = ((RadioButton)findViewById(R.id.radioErrorFormat2));
   		errors.setChecked(true);
   		
   		String txtColor = sharedPrefs.getString("calcTxtColor", "0");
   		RadioButton textColor; 
   		// Colour codes "1" to "11" map to their own buttons. "0", a missing key, or a value such
   		// as "12" checks the green button.
   		if (txtColor.equals("0") == false) {
   		
   				if (txtColor.equals("1") ) textColor = ((RadioButton)findViewById(R.id.radioTextColorNeonBlue));
   				else if (txtColor.equals("2")) textColor = ((RadioButton)findViewById(R.id.radioTextColorWhite));
   				else if (txtColor.equals("3")) textColor = ((RadioButton)findViewById(R.id.radioTextColorOrange));
   				else if (txtColor.equals("4")) textColor = ((RadioButton)findViewById(R.id.radioTextColorYellow));
   				else if (txtColor.equals("5")) textColor = ((RadioButton)findViewById(R.id.radioTextColorTurquoise));
   				else if (txtColor.equals("6")) textColor = ((RadioButton)findViewById(R.id.radioTextColorLime));
   				else if (txtColor.equals("7")) textColor = ((RadioButton)findViewById(R.id.radioTextColorLightIndigo));
   				else if (txtColor.equals("8")) textColor = ((RadioButton)findViewById(R.id.radioTextColorRed));
   				else if (txtColor.equals("9")) textColor = ((RadioButton)findViewById(R.id.radioTextColorC9));
   				else if (txtColor.equals("10")) textColor = ((RadioButton)findViewById(R.id.radioTextColorC10));
   				else if (txtColor.equals("11")) textColor = ((RadioButton)findViewById(R.id.radioTextColorC11));
   				else textColor = ((RadioButton)findViewById(R.id.radioTextColorGreen));
   			
   		}
   			else textColor = ((RadioButton)findViewById(R.id.radioTextColorGreen));
   		// The colour listeners are attached only further down, so restoring the colour here stores
   		// nothing and plays no click.
   		textColor.setChecked(true);
   		
        //OnRadioButtonChange
        RadioGroup radioGroupFont = (RadioGroup)findViewById(R.id.radioGroupFont);
        // This group listener is attached after the restore above. Attaching it earlier would
        // commit the restored value again and play a click during startup.
        radioGroupFont.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()          {
     		
       	 @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
       		
       		// The click plays before the write, and it plays even if the checked id matches
       		// neither branch.
       		playClickSound(getApplicationContext());
      
       		// Stores "0" or "1", the same codes the read at startup understands. An unmatched id
       		// writes nothing.
       		if (group.getCheckedRadioButtonId() == R.id.radioFont1) {
       			prefsEditor.putString("settingsFont", "0"); prefsEditor.commit();
       			
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioFont2) {
       			prefsEditor.putString("settingsFont", "1"); prefsEditor.commit();
       		}
             }
          
         });
        
        RadioGroup radioGroupDisplaylines = (RadioGroup)findViewById(R.id.radioGroupDisplaylines);
        // Display-lines listener. The stored strings "1" to "5" must match the values read above.
        radioGroupDisplaylines.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()          {
     		
       	 @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
       		
       		// As with the font group, the click is played for every change in this group before
       		// the matching value is stored.
       		playClickSound(getApplicationContext());
      
       		if (group.getCheckedRadioButtonId() == R.id.radioDisplayLine1) {
       			// The first button stores "1" rather than "0", because "1" is also the default
       			// display-lines value read at startup.
       			prefsEditor.putString("displayLines", "1"); prefsEditor.commit();
       			
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDisplayLine2) {
       			prefsEditor.putString("displayLines", "2"); prefsEditor.commit();
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDisplayLine3) {
           			prefsEditor.putString("displayLines", "3"); prefsEditor.commit();
           		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDisplayLine4) {
       			prefsEditor.putString("displayLines", "4"); prefsEditor.commit();
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDisplayLine5) {
       			prefsEditor.putString("displayLines", "5"); prefsEditor.commit();
       		}
             }
          
         });
        
        
        RadioGroup radioGroupDecNumber = (RadioGroup)findViewById(R.id.radioGroupDecNumber);
        // Decimals listener. It writes "0" for any and skips "5", mirroring the mapping read
        // above.
        radioGroupDecNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()          {
     		
       	 @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
       		
       		playClickSound(getApplicationContext());
      
       		if (group.getCheckedRadioButtonId() == R.id.radioDecNumberAny) {
       			// The "any" choice is saved as "0", the default that startup maps back to
       			// radioDecNumberAny.
       			prefsEditor.putString("decimalNumber", "0"); prefsEditor.commit();
       			
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDecNumber1) {
       			prefsEditor.putString("decimalNumber", "1"); prefsEditor.commit();
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDecNumber2) {
           			prefsEditor.putString("decimalNumber", "2"); prefsEditor.commit();
           		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDecNumber3) {
       			prefsEditor.putString("decimalNumber", "3"); prefsEditor.commit();
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDecNumber4) {
       			prefsEditor.putString("decimalNumber", "4"); prefsEditor.commit();
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioDecNumber6) {
       			// Six decimals is saved as "6". No button writes "5", so a stored "5" can only
       			// come from elsewhere, and startup shows it as "any".
       			prefsEditor.putString("decimalNumber", "6"); prefsEditor.commit();
       		}
             }
          
         });
        
        RadioGroup radioGroupNumberFormat = (RadioGroup)findViewById(R.id.radioGroupNumberFormat);
        // Number-format listener. It writes "0" or "1", which matches the read rule above.
        radioGroupNumberFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()          {
     		
       	 @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
       		
       		playClickSound(getApplicationContext());
      
       		if (group.getCheckedRadioButtonId() == R.id.radioNumberFormat1) {
       			// The first button stores "0" and the second "1". Startup treats every value other
       			// than "1" as the first button.
       			prefsEditor.putString("numberFormat", "0"); prefsEditor.commit();
       			
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioNumberFormat2) {
           			prefsEditor.putString("numberFormat", "1"); prefsEditor.commit();
           		}
             }
          
         });
        
        RadioGroup radioGroupErrorFormat = (RadioGroup)findViewById(R.id.radioGroupErrorFormat);
        // Error-format listener. It writes "0" or "1", which matches the read rule above.
        radioGroupErrorFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()          {
     		
       	 @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
       		
       		playClickSound(getApplicationContext());
      
       		if (group.getCheckedRadioButtonId() == R.id.radioErrorFormat1) {
       			// As with number format, "0" selects the first error format and "1" the second.
       			prefsEditor.putString("errorFormat", "0"); prefsEditor.commit();
       			
       		}
       		else if (group.getCheckedRadioButtonId() == R.id.radioErrorFormat2) {
           			prefsEditor.putString("errorFormat", "1"); prefsEditor.commit();
           		}
             }
          
         });
        
        // Each click reads the stored value again. After commit, this same default preference file
        // returns the value just written, so the toggle always flips what was last saved.
        final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final RadioButton soundRadio = (RadioButton)findViewById(R.id.radioSound);
        // A click listener is used instead of a checked-change listener because a lone RadioButton
        // is not unchecked by tapping it. The code sets the checked state itself from the stored
        // value.
        soundRadio.setOnClickListener(new View.OnClickListener() {
    	   
           public void onClick(View v) {
               // When the stored value is "1", sound is turned off. soundEnabled is set to 0
               // before playClickSound, so turning sound off is silent.
               if (sh.getString("settingsSound", "1").equals("1")) {
               	prefsEditor.putString("settingsSound", "0");
   				prefsEditor.commit();
                  soundRadio.setChecked(false);
                  soundEnabled = 0;
                  playClickSound(getApplicationContext());
   			}
   			else {
   				// When turning sound on, soundEnabled becomes 1 first. The click then plays, and
   				// it creates the pool if onCreate skipped it because sound was off.
   				prefsEditor.putString("settingsSound", "1");
   				prefsEditor.commit();
                  soundRadio.setChecked(true);
                  soundEnabled = 1;
                  playClickSound(getApplicationContext());
   			}
           }
       });
        
        final RadioButton animationsRadio = (RadioButton)findViewById(R.id.radioAnimations);
        animationsRadio.setOnClickListener(new View.OnClickListener() {
    	   
           public void onClick(View v) {
               // Same toggle pattern as sound: the stored value, not the button state, decides the
               // direction. The click always plays here if sound is enabled.
               if (sh.getString("animationsonoff", "1").equals("1")) {
               	prefsEditor.putString("animationsonoff", "0");
   				prefsEditor.commit();
                  animationsRadio.setChecked(false);
                  playClickSound(getApplicationContext());
   			}
   			else {
   				prefsEditor.putString("animationsonoff", "1");
   				prefsEditor.commit();
                  animationsRadio.setChecked(true);
                  playClickSound(getApplicationContext());
   			}
           }
       });
        
        
        //Set Colors:
        //txtColor
        final RadioButton greenRadio = (RadioButton)findViewById(R.id.radioTextColorGreen);
        // The twelve colour buttons are kept mutually exclusive by hand: each listener clears the
        // other eleven. Each button has a listener that stores its own code, from "0" for green to
        // "11" for c11Radio.
        final RadioButton neonBlueRadio = (RadioButton)findViewById(R.id.radioTextColorNeonBlue);
        final RadioButton whiteRadio = (RadioButton)findViewById(R.id.radioTextColorWhite);
        final RadioButton orangeRadio = (RadioButton)findViewById(R.id.radioTextColorOrange);
        final RadioButton yellowRadio = (RadioButton)findViewById(R.id.radioTextColorYellow);
        final RadioButton turquoiseRadio = (RadioButton)findViewById(R.id.radioTextColorTurquoise);
        final RadioButton limeRadio = (RadioButton)findViewById(R.id.radioTextColorLime);
        final RadioButton lightIndigoRadio = (RadioButton)findViewById(R.id.radioTextColorLightIndigo);
        final RadioButton redRadio = (RadioButton)findViewById(R.id.radioTextColorRed);
        final RadioButton c9Radio = (RadioButton)findViewById(R.id.radioTextColorC9);
        final RadioButton c10Radio = (RadioButton)findViewById(R.id.radioTextColorC10);
        final RadioButton c11Radio = (RadioButton)findViewById(R.id.radioTextColorC11);
        
        // The listener acts only when a button becomes checked. Clearing the others fires their
        // listeners with false, and those return at once. Setting green checked again does not
        // fire it twice, because setChecked only notifies when the state changes. Green stores
        // "0", matching the default at startup.
        greenRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	   
    	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
    	       if (isChecked) {
    	        prefsEditor.putString("calcTxtColor", "0");
    	        prefsEditor.commit();    		       
    	        playClickSound(getApplicationContext());
    	        greenRadio.setChecked(true);
		        neonBlueRadio.setChecked(false);
		        whiteRadio.setChecked(false);
		        orangeRadio.setChecked(false);
		        yellowRadio.setChecked(false);
		        turquoiseRadio.setChecked(false);
		        limeRadio.setChecked(false);
		        lightIndigoRadio.setChecked(false);
		        redRadio.setChecked(false);
		        c9Radio.setChecked(false);
	    	    c10Radio.setChecked(false);
		        c11Radio.setChecked(false);
    	       } }});
        
        // Stores "1", matching the neon-blue case read at startup. The body follows the same
        // pattern as the green listener.
        final CompoundButton.OnCheckedChangeListener onNeonBlueCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        	   
  	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
  	       if (isChecked) {
  	        // Only the neon-blue button stores "1", so a restart checks this button again.
  	        prefsEditor.putString("calcTxtColor", "1");
  	        prefsEditor.commit();    		       
  	        playClickSound(getApplicationContext());
  	        neonBlueRadio.setChecked(true);
  	        greenRadio.setChecked(false);
	        whiteRadio.setChecked(false);
		    orangeRadio.setChecked(false);
		    yellowRadio.setChecked(false);
		    turquoiseRadio.setChecked(false);
		    limeRadio.setChecked(false);
		    lightIndigoRadio.setChecked(false);
		    redRadio.setChecked(false);
  	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
		    c11Radio.setChecked(false);
  	       } }};
  	    neonBlueRadio.setOnCheckedChangeListener(onNeonBlueCheckedChange);
        
        //white
  	   
        final CompoundButton.OnCheckedChangeListener onWhiteCheckedChange = new CompoundButton.OnCheckedChangeListener() {
 	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // White stores "2", which startup maps back to radioTextColorWhite.
	        prefsEditor.putString("calcTxtColor", "2");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        // The button that was tapped stays checked, and then every other colour button is
	        // cleared, so exactly one colour is shown as selected.
	        whiteRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
        	turquoiseRadio.setChecked(false);
        	limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
            c9Radio.setChecked(false);
	    	c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	       } }};
	  	   whiteRadio.setOnCheckedChangeListener(onWhiteCheckedChange);
     
	    //orange
	   
	    final CompoundButton.OnCheckedChangeListener onOrangeCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Orange stores "3", matching the orange case at startup.
	        prefsEditor.putString("calcTxtColor", "3");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        orangeRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	    orangeRadio.setOnCheckedChangeListener(onOrangeCheckedChange);
	    
	  //yellow
	   
	    final CompoundButton.OnCheckedChangeListener onYellowCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Yellow stores "4", matching the yellow case at startup.
	        prefsEditor.putString("calcTxtColor", "4");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        yellowRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	    yellowRadio.setOnCheckedChangeListener(onYellowCheckedChange);
	    
	  //turquoise
		   
	    final CompoundButton.OnCheckedChangeListener onTurquoiseCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Turquoise stores "5", matching the turquoise case at startup.
	        prefsEditor.putString("calcTxtColor", "5");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        turquoiseRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	    turquoiseRadio.setOnCheckedChangeListener(onTurquoiseCheckedChange);
	    
	    //lime
		   
	    final CompoundButton.OnCheckedChangeListener onLimeCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Lime stores "6", matching the lime case at startup.
	        prefsEditor.putString("calcTxtColor", "6");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        limeRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	    limeRadio.setOnCheckedChangeListener(onLimeCheckedChange);
	    
	  //lightIndigo
		   
	    final CompoundButton.OnCheckedChangeListener onLightIndigoCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Light indigo stores "7", matching the light-indigo case at startup.
	        prefsEditor.putString("calcTxtColor", "7");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        lightIndigoRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	    lightIndigoRadio.setOnCheckedChangeListener(onLightIndigoCheckedChange);
	    
	  //red
		   
	    final CompoundButton.OnCheckedChangeListener onRedCheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // Red stores "8", matching the red case at startup.
	        prefsEditor.putString("calcTxtColor", "8");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        redRadio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	      redRadio.setOnCheckedChangeListener(onRedCheckedChange);
	      
	  //c9
		   
	   	final CompoundButton.OnCheckedChangeListener onC9CheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // c9Radio stores "9", matching the radioTextColorC9 case at startup.
	        prefsEditor.putString("calcTxtColor", "9");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        c9Radio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c10Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	      c9Radio.setOnCheckedChangeListener(onC9CheckedChange);
	      
	  //c10
		   
	   	final CompoundButton.OnCheckedChangeListener onC10CheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // c10Radio stores the two-character code "10". Startup compares whole strings, so "10"
	        // is not mistaken for "1".
	        prefsEditor.putString("calcTxtColor", "10");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        c10Radio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c11Radio.setChecked(false);
	   	   
	        }
	      }};
	      c10Radio.setOnCheckedChangeListener(onC10CheckedChange);
	      
	  //c11
		   
	   	final CompoundButton.OnCheckedChangeListener onC11CheckedChange = new CompoundButton.OnCheckedChangeListener() {
	   
	      public void onCheckedChanged(CompoundButton b, boolean isChecked) {
	       if (isChecked) {
	        // c11Radio stores "11", the highest code. Anything above it is read back as green at
	        // startup.
	        prefsEditor.putString("calcTxtColor", "11");
	        prefsEditor.commit();    		       
	        playClickSound(getApplicationContext());
	        c11Radio.setChecked(true);
	        greenRadio.setChecked(false);
	        neonBlueRadio.setChecked(false);
	        whiteRadio.setChecked(false);
	        orangeRadio.setChecked(false);
	        yellowRadio.setChecked(false);
	        turquoiseRadio.setChecked(false);
	        limeRadio.setChecked(false);
	        lightIndigoRadio.setChecked(false);
	        redRadio.setChecked(false);
	        c9Radio.setChecked(false);
	        c10Radio.setChecked(false);
	   	   
	        }
	      }};
	      // This is the last colour listener attached. All twelve are set after the restore above,
	      // so none of them fired during startup.
	      c11Radio.setOnCheckedChangeListener(onC11CheckedChange);
    	
    }
}
