/*
 * Wires a navigation drawer and toolbar menu for any activity that hands over its views. The
 * constructor reads the saved user name and password-changed flag from the default shared
 * preferences once. navigationViewActions maps each drawer item to an activity launch, and
 * drawerAction links the toolbar's toggle icon to the drawer. Most items start SitePageView with
 * PageName and PageTitle extras and clear the task, so Back does not return to earlier screens.
 * The flag is captured at construction, so a caller that changes it in preferences must create a
 * new manager to pass the new value on, as ChangePassword does.
 */
package com.lorrevio.ilc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/*This file will provice Navigation view functionality
1. User will be able go to home page of the app
2. User will be able to go to other activities
Ex. Home, postquestion, All questions, Changepassword logout
 */
public class ActionToolbarManager {

    /**
     * Default preferences of the context given to the constructor; the logout case also uses them
     * and empties them.
     */
    SharedPreferences sharedPreferences;
    String loginName;
    /**
     * Snapshot of IsPwdChanged taken at construction, false when the key is absent; it is
     * forwarded to ChangePassword, where it picks drawer mode or back-arrow mode.
     */
    Boolean isPwdChanged;

    /**
     * Preference key names; the constructor reads the same keys through matching string literals.
     */
    public static final String UserName = "UserName";
    public static final String IsPwdChanged = "IsPwdChanged";

    /**
     * Returned from every navigation item selection; under NavigationView's listener contract,
     * false means the tapped item is not shown as the selected one.
     */
    public final boolean ON_NAV_ITEM_SELECTED = false;
    /**
     * Reads the session values once, so later preference writes are not seen by this instance; an
     * unset user name yields "" and an unset flag yields false.
     */
    public ActionToolbarManager(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loginName = sharedPreferences.getString("UserName", "");
        isPwdChanged = sharedPreferences.getBoolean("IsPwdChanged",false);
    }

    /**
     * Fills the activity's options menu from menu_main, then empties the toolbar's own menu;
     * returning true tells the framework to display the options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu, Toolbar toolbar, Activity activity) {

        activity.getMenuInflater().inflate(R.menu.menu_main, menu);

       /*Clear the items of the toolbar menu*/
        toolbar.getMenu().clear();

        return true;

    }

    /**
     * Registers one listener on the drawer's menu; the activity passed in starts each target and
     * is finished only on logout. Item IDs without a case do nothing beyond closing the drawer.
     */
    public void navigationViewActions(final NavigationView navigationView, final DrawerLayout drawerLayout, final Activity activity){

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Close the drawer before navigating
                drawerLayout.closeDrawers();

                // Each case builds a fresh intent; combined with FLAG_ACTIVITY_CLEAR_TASK the
                // target becomes the only activity in its task. For example, the agenda item
                // starts SitePageView with PageName agenda and PageTitle Agenda, and Back then
                // leaves the app instead of returning here.
                switch (menuItem.getItemId()) {
                    case R.id.home:
                        Intent siteIntent = new Intent(activity.getApplicationContext(), SitePageView.class);
                        siteIntent.putExtra("PageName", "Home");
                        // Home takes its title from a string resource, while the other pages use
                        // literal titles.
                        siteIntent.putExtra("PageTitle",activity.getResources().getString(R.string.siteview_page_title));
                        // FLAG_ACTIVITY_CLEAR_TASK has an effect only together with
                        // FLAG_ACTIVITY_NEW_TASK, so both are set.
                        siteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(siteIntent);
                        break;
                    case R.id.agenda:

                        Intent agendaIntent = new Intent(activity.getApplicationContext(), SitePageView.class);
                        agendaIntent.putExtra("PageName", "agenda");
                        agendaIntent.putExtra("PageTitle", "Agenda");
                        agendaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(agendaIntent);
                        break;
                    case R.id.tandt:

                        Intent tandt = new Intent(activity.getApplicationContext(), SitePageView.class);
                        tandt.putExtra("PageName", "tandt");
                        tandt.putExtra("PageTitle", "Travel and Transportation");
                        tandt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(tandt);
                        break;
                    case R.id.accommodation:

                        Intent acco = new Intent(activity.getApplicationContext(), SitePageView.class);
                        acco.putExtra("PageName", "accommodation");
                        acco.putExtra("PageTitle", "Accommodation");
                        acco.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(acco);
                        break;
                    case R.id.usefulInfo:

                        Intent usefulInfoIntent = new Intent(activity.getApplicationContext(), SitePageView.class);
                        usefulInfoIntent.putExtra("PageName", "usefulInfo");
                        usefulInfoIntent.putExtra("PageTitle", "Useful Information");
                        usefulInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(usefulInfoIntent);
                        break;

                    case R.id.dressCode:

                        Intent dCode = new Intent(activity.getApplicationContext(), SitePageView.class);
                        dCode.putExtra("PageName", "dressCode");
                        dCode.putExtra("PageTitle", "Dress Code");
                        dCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(dCode);
                        break;

                    case R.id.codeOfConduct:

                        Intent coc = new Intent(activity.getApplicationContext(), SitePageView.class);
                        coc.putExtra("PageName", "codeOfConduct");
                        coc.putExtra("PageTitle", "Code of Conduct");
                        coc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(coc);
                        break;

                    case R.id.locSiteMap:

                        // The site map opens ConferenceLocationMap instead of SitePageView;
                        // setting the flags before the extras changes nothing, because the intent
                        // is only read when started.
                        Intent intent = new Intent(activity.getApplicationContext(), ConferenceLocationMap.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("PageName", "locSiteMap");
                        intent.putExtra("PageTitle", "Location with Sitemap");
                        activity.startActivity(intent);
                        break;

                    case R.id.emc:

                        Intent emergencyContact = new Intent(activity.getApplicationContext(), SitePageView.class);
                        emergencyContact.putExtra("PageName", "emc");
                        emergencyContact.putExtra("PageTitle", "Emergency Contact Numbers");
                        emergencyContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(emergencyContact);
                        break;

                    case R.id.safety:

                        Intent safety = new Intent(activity.getApplicationContext(), SitePageView.class);
                        safety.putExtra("PageName", "safety");
                        safety.putExtra("PageTitle", "Safety");
                        safety.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(safety);
                        break;

                    case R.id.postaquestion:

                        Intent postAQuestion = new Intent(activity.getApplicationContext(), PostQuestion.class);
                        postAQuestion.putExtra("UserName", "UserName");
                        postAQuestion.putExtra("PageTitle", "Post a Question");
                        postAQuestion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(postAQuestion);
                        break;

                    case R.id.allQuestions:

                        Intent allQuestions = new Intent(activity.getApplicationContext(), PostedQuestions.class);
                        allQuestions.putExtra("UserName", "UserName");
                        allQuestions.putExtra("PageTitle", "All Questions");
                        allQuestions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(allQuestions);
                        break;
                    case R.id.ilcPhotos:

                        Intent ilcPhotos = new Intent(activity.getApplicationContext(), SitePageView.class);
                        ilcPhotos.putExtra("PageName", "ilcPhotos");
                        ilcPhotos.putExtra("PageTitle", "ILC Photos");
                        ilcPhotos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(ilcPhotos);
                        break;

                    case R.id.ilcQuiz:

                        // The quiz uses the activity itself as context and FLAG_ACTIVITY_CLEAR_TOP
                        // rather than CLEAR_TASK. An existing QuizActivity is brought forward with
                        // the activities above it removed, and the activities below it stay.
                        Intent quizIntent = new Intent(activity, QuizActivity.class);
                        quizIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(quizIntent);

                        break;

                    case R.id.changePwd:

                        Intent changePwd = new Intent(activity.getApplicationContext(), ChangePassword.class);
                        changePwd.putExtra("UserName", "UserName");
                        changePwd.putExtra("PageTitle", "Change Password");
                        // Passes the flag captured at construction, so ChangePassword shows the
                        // drawer when it is true and only a back arrow to Login when it is false.
                        changePwd.putExtra("IsPwdChanged", isPwdChanged);
                        changePwd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(changePwd);
                        break;
                    case R.id.logout:

                        Intent logout = new Intent(activity.getApplicationContext(), Login.class);
                        logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Writes an empty User Id, then clear() removes every key from the default
                        // preferences, including UserName and IsPwdChanged, so managers created
                        // afterwards read "" and false; commit() writes synchronously before Login
                        // starts.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("User Id", "");
                        editor.commit();

                        sharedPreferences.edit().clear().commit();
                        activity.startActivity(logout);
                        // Finishing the current activity after starting Login keeps it from
                        // remaining behind the new task.
                        activity.finish();

                        break;
                }
                return ON_NAV_ITEM_SELECTED;

            }
        });
    }

    /**
     * Creates a toggle bound to this drawer and toolbar; the two string resources are the
     * accessibility descriptions for the open and close actions.
     */
    public void drawerAction(DrawerLayout drawerLayout, Toolbar toolbar, final Activity activity){

        /*Make sure we have a toggle button on top left corner of the
         * screen, to support navigation drawer.
         * */
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle( activity, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer)
        {
            // Both overrides only call super, so the toggle keeps its default icon animation and
            // state handling.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState() follows registration so the icon matches whether the drawer is currently
        // open or closed, for example when the activity is recreated with the drawer open.
        drawerToggle.syncState();
    }

}
