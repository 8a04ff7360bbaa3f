/*
 * Shows the timer preference screen from R.xml.timeset: an enable checkbox, a time entry and seven
 * weekday checkboxes. The time is kept as an "HH:mm" string under KEYTIME. Clicking the time entry
 * opens a TimePickerDialog seeded from that string, and onTimeSet writes the new string back and
 * updates the summary. Pressing back checks that the enabled timer has at least one weekday,
 * unchecks it when none is chosen, and finishes with RESULT_OK for the caller.
 */
package com.valdelio.wifimusic;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.TimePicker;
import android.widget.Toast;

public class TimeSetActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener,TimePickerDialog.OnTimeSetListener{
	 public static final String KEYSTART = "TimeStart";
	 public static final String KEYTIME = "Hour";
	 public static final String KEYWeek0 = "Week0";
	 public static final String KEYWeek1 = "Week1";
	 public static final String KEYWeek2 = "Week2";
	 public static final String KEYWeek3 = "Week3";
	 public static final String KEYWeek4 = "Week4";
	 public static final String KEYWeek5 = "Week5";
	 public static final String KEYWeek6 = "Week6";
	 static final String TAG = "PreferenceActivityDemoActivity";
	 SharedPreferences preference = null;
	 CheckBoxPreference prestartTime = null;
	 Preference pretime = null;
	 /**
	  * Index i holds the checkbox for key "Week" + i, from 0 to 6.
	  */
	 CheckBoxPreference preweek[] = new CheckBoxPreference[7];
	 
	
	
	@Override  
	    protected void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.timeset);
           
            preference = PreferenceManager.getDefaultSharedPreferences(this);
            prestartTime =(CheckBoxPreference) this.findPreference(KEYSTART);
            pretime =  this.findPreference(KEYTIME);
            preweek[0]=(CheckBoxPreference)this.findPreference(KEYWeek0);
            preweek[1]=(CheckBoxPreference)this.findPreference(KEYWeek1);
            preweek[2]=(CheckBoxPreference)this.findPreference(KEYWeek2);
            preweek[3]=(CheckBoxPreference)this.findPreference(KEYWeek3);
            preweek[4]=(CheckBoxPreference)this.findPreference(KEYWeek4);
            preweek[5]=(CheckBoxPreference)this.findPreference(KEYWeek5);
            preweek[6]=(CheckBoxPreference)this.findPreference(KEYWeek6);
            pretime.setOnPreferenceClickListener(this);
            prestartTime.setOnPreferenceChangeListener(this);
              for(int i=0;i<7;i++){
            	   preweek[i].setOnPreferenceChangeListener(this);
              }
            
            // Shows 08:30 when no time has been stored yet.
            pretime.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString(KEYTIME, "08:30"));
	  		 
    }	


	@Override
	public  boolean onPreferenceClick(Preference preference)
	{
	     String[] date = PreferenceManager.getDefaultSharedPreferences(this).getString(KEYTIME, "08:30").split(":");
	     
	     // Any stored value without exactly one colon falls back to 8:30.
	     if(date.length!=2)
	     {
	    	 new TimePickerDialog(this,this, 8,30, DateFormat.is24HourFormat(this)).show();
	    	 
	     }
	     else{
	    	try
	    	{
	    		// A non-numeric part such as "ab:cd" throws NumberFormatException, which is
	    		// caught, so the picker still opens at 8:30.
	    		new TimePickerDialog(this,this, Integer.parseInt(date[0]), Integer.parseInt(date[1]), DateFormat.is24HourFormat(this)).show();
	    	 }catch(Exception e)
	    	 {
	    		 new TimePickerDialog(this,this, 8, 30, DateFormat.is24HourFormat(this)).show();
	    	 }
	     }
	     return true;
		
	}
	

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Zero-pads both fields. For example, 7 and 5 give "07:05", and 14 and 30 give "14:30",
		// matching the format that onPreferenceClick splits.
		String t = (hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "";
		t = (minute < 10) ? t + ":0" + minute : t + ":" + minute;

		pretime.setSummary(t);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so a click right afterwards reads the new value.
		sp.edit().putString(KEYTIME, t).commit();
		
	}



	/**
	 * Every change is accepted; the only check on the settings happens on back in onKeyDown.
	 */
	@Override
	 public boolean onPreferenceChange(Preference preference, Object newValue) {
		 return true;
	 }
	 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode) {
            	case KeyEvent.KEYCODE_MENU:
            		break;
    			case KeyEvent.KEYCODE_BACK:
    				// Only the first down event of a back press is handled; held-key repeats go to
    				// default handling.
    				if(event.getRepeatCount() == 0){
    					if( prestartTime.isChecked() && 
    						!preweek[0].isChecked()&&
    						!preweek[1].isChecked()&&
    						!preweek[2].isChecked()&&
    						!preweek[3].isChecked()&&
    						!preweek[4].isChecked()&&
    						!preweek[5].isChecked()&&
    						!preweek[6].isChecked()
    						)
  					{
  						//开启了定时但未选择星期
  						Toast.makeText(this, getString(R.string.errorWeek), Toast.LENGTH_SHORT).show();
  						prestartTime.setChecked(false);
  					}
   					// The result is RESULT_OK whether or not the enable box was just cleared.
   					setResult(RESULT_OK,null);

                    finish();
                    rv = true;
                }
            	break;
            }
        }
        // Menu, other keys and repeats all fall through to the default handling.
        if(!rv){
            rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }
  

    
 
}
