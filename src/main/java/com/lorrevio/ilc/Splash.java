/*
 * Shows a splash layout for a fixed delay, then opens either the login screen or the Home site
 * page. The choice depends on whether a user id is stored in preferences, and the splash finishes
 * itself so it is left off the back stack.
 */
package com.lorrevio.ilc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static long SPLASHTIME =1000;
    public static final String USERLOCPREFERENCES = "UserLocPrefs";
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent;
                //if user id saved redirect to home page
                if(Utility.getUserId(Splash.this) == -1){
                    Utility.enablePopUp(Splash.this);
                    mainIntent = new Intent(getBaseContext(),Login.class);
                }else {
                    mainIntent = new Intent(getBaseContext(),SitePageView.class);
                    mainIntent.putExtra("PageName", "Home");
                    mainIntent.putExtra("PageTitle", getResources().getString(R.string.siteview_page_title));
                }


                startActivity(mainIntent);
                // Finishing here removes the splash from the back stack.
                finish();
            }
        };
        timer=new Timer();
        timer.schedule(task,SPLASHTIME);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending task if the splash is destroyed before the delay ends, so no screen is
        // opened from a destroyed activity.
        timer.cancel();
    }
}
