/*
 * Static helpers shared by the screens: text checks, hiding the soft keyboard, preference-backed
 * flags and ids, date parsing and comparison for server timestamps, and toasts. The popup flag
 * lives in the "POPUP" preferences: Splash sets it with enablePopUp, SitePageView checks it with
 * displayPopUpOrNot and clears it with disablePopUp when the dialog's OK is pressed.
 * compareTwoDates is fed by getDateFromString and getCurrentDateInServerDateFormat, which share
 * the same pattern.
 */
package com.lorrevio.ilc;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {


    public static boolean isNotNull(String txt) {
        // Whitespace-only input counts as empty; e.g. "  " trims to length 0 and gives false.
        return txt != null && txt.trim().length() > 0;
    }

    public static boolean passwordLength(String txt) {
        // The trimmed length must be 6 to 10 inclusive; e.g. "  abc123  " trims to 6 characters
        // and passes.
        return txt != null && txt.trim().length() >= 6 && txt.trim().length() <= 10;
    }

    public static boolean comaparetwostrings(String txt1, String txt2) {
        // Only txt1 is trimmed, so (" a", "a") is true but ("a", " a") is false; a null txt1
        // throws.
        if (txt1.trim().equals(txt2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the view tree recursively: every non-EditText view gets a touch listener that hides
     * the keyboard, and every ViewGroup has its children visited.
     */
    public static void serachAndHideSoftKeybordFromView(View view, final Activity act) {
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(act);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally.
                    return false;
                }

            });
        }

        //If a layout contains EditText fields
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View nextViewInHierarchy = ((ViewGroup) view).getChildAt(i);
                serachAndHideSoftKeybordFromView(nextViewInHierarchy, act);
            }
        }

    }


    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public final static String KEY_QUIZ = "KEY_QUIZ";

    /*After Login Quiz should be visible in sidemenu*/
    public static void visibleQuizMenuItem(NavigationView navigationView) {
        // Index 13 is the quiz entry; the menu must have at least 14 items or getItem throws.
        navigationView.getMenu().getItem(13).setVisible(true);
    }


    public static boolean getQuizVisible(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(KEY_QUIZ, false);
    }

    public static int getUserId(Context ctx) {
        // -1 is the "no user stored" value that Splash checks.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getInt("UserId", -1);
    }

    //To enable alert messages in activity
    public static void enablePopUp(Context ctx) {
        ctx.getSharedPreferences("POPUP", Context.MODE_PRIVATE).edit().putBoolean("DISPLAY_ALERT_DIALOG_ONE_TIME", true).commit();
    }
    //To disable the alert messages in activity
    // /After close the alert messages (OK button click event handler should call this method
    public static void disablePopUp(Context ctx) {
        ctx.getSharedPreferences("POPUP", Context.MODE_PRIVATE).edit().putBoolean("DISPLAY_ALERT_DIALOG_ONE_TIME", false).commit();
    }
    //Get the boolean status of the alert popups
   // Returns true or false
    public static boolean displayPopUpOrNot(Context ctx) {
        // Defaults to false, so no popup shows until enablePopUp has run once.
        return ctx.getSharedPreferences("POPUP", Context.MODE_PRIVATE).getBoolean("DISPLAY_ALERT_DIALOG_ONE_TIME", false);
    }

    //Checking two date objects
    public static boolean compareTwoDates(Date date1, Date date2) {
        boolean boolean_is_currentdate_les_than_lastdate = false;

        try {
            // True when date1 is after or equal to date2, false when before. If either date is
            // null, the exception is caught and the result is false.
            if (date1.after(date2)) {
                boolean_is_currentdate_les_than_lastdate = true;
            } else if (date1.before(date2)) {
                boolean_is_currentdate_les_than_lastdate = false;
            } else if (date1.equals(date2)) {
                boolean_is_currentdate_les_than_lastdate = true;
            } else {
                boolean_is_currentdate_les_than_lastdate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
        }
        return boolean_is_currentdate_les_than_lastdate;


    }

    //parse String to Date
    public static Date getDateFromString(String serverDate) {
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date MyDate=null;

        try {
            // Any parse failure, including a null input, leaves MyDate null, so callers must
            // handle null.
            MyDate = originalDateFormat.parse(serverDate);
        } catch (ParseException error) {

        }catch(Throwable e){

        }



        return MyDate;

    }

    // to get current date in server date format
    public static Date getCurrentDateInServerDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date=null;
        // Formatting and reparsing drops the milliseconds, so a time like hh:mm:ss.500 becomes
        // hh:mm:ss.000 and compares to the second like parsed server dates.
        String currenttime = dateFormat.format(new Date()); // Find todays date
        try {
            try {
                date = dateFormat.parse(currenttime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {

        }


        return date;
    }

    public static boolean isEmpty(@Nullable CharSequence str) {
        // A String equal to "null" also counts as empty, which covers JSON values sent as that
        // text.
        return str == null || str.length() == 0 || str.equals("null");
    }

    //For Short Toast message
    public static void showToastShort(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }


    //For Long Toast message
    public static void showToastLong(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
}
