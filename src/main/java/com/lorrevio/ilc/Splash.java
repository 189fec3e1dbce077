package com.lorrevio.ilc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {

    private static long SPLASHTIME =1000;
    public static final String USERLOCPREFERENCES = "UserLocPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent;
                SharedPreferences sharedPreferences;
                sharedPreferences=getSharedPreferences(USERLOCPREFERENCES, Context.MODE_PRIVATE);
                //if user id saved redirect to home page
                if("".equals(sharedPreferences.getString("userId",""))){
                    Utility.enablePopUp(Splash.this);
                    mainIntent = new Intent(getBaseContext(),Login.class);
                }else {
                    mainIntent = new Intent(getBaseContext(),SitePageView.class);
                }


                // Runs on the Timer thread after SPLASHTIME (1000 ms); finish() removes the splash
                // from the back stack.
                startActivity(mainIntent);
                finish();
            }
        };
        Timer timer=new Timer();
        timer.schedule(task,SPLASHTIME);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
