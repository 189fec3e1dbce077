/*
 * Tests the site-page screens, the notification pop-up, the location map, the drawer and the
 * toolbar menu against the running service. loadedHtml waits until a WebView has been given HTML
 * through loadDataWithBaseURL and returns that HTML. drawerItem fires a drawer menu item and
 * returns the intent it starts. notificationDialog picks the notification pop-up out of the alert
 * dialogs. Most tests sign in as chen, a general user, and switch to aditi only where a quiz user
 * is needed.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 to 9 and 13: site pages, the notification pop-up, the location map and the menus. */
public class SitePagesTest extends AppTestSupport {

    private static String loadedHtml(WebView webView) {
        // Robolectric records the last loadDataWithBaseURL call; it stays null until the page
        // request's reply has been loaded.
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static Intent drawerItem(android.app.Activity screen, int id) {
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item as a tap would, so the drawer's selection listener
        // starts the screen.
        drawer.getMenu().performIdentifierAction(id, 0);
        return nextStarted(screen);
    }

    /** The latest dialog if it is the notification pop-up (the progress dialogs are AlertDialogs too). */
    private static AlertDialog notificationDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Only the pop-up's layout has a tv_message view, which tells it apart from the progress
        // dialogs.
        return latest != null && latest.findViewById(R.id.tv_message) != null ? latest : null;
    }

    @Test
    public void homeShowsItsPageUnderItsTitleWithTheLogo() {
        SitePageView home = open(signIn("chen", "chen2026"));

        // Home's HTML is the service's page stored under the name Home. Only Home is expected to
        // show the conference logo, and no reload notice shows while online.
        assertTrue(loadedHtml(home.wvSitePageView).contains("<h2 style=\"color:#1a4f8b\">Welcome to ILC"));
        assertEquals("Home", home.tvPageTitle.getText().toString());
        assertShown(home, R.id.rlConfLogo, true);
        assertShown(home, R.id.rlPageReload, false);
    }

    @Test
    public void drawerPageShowsItsOwnHtmlWithoutTheLogo() {
        // A drawer item opens a new SitePageView whose PageName picks the page, here Agenda, and
        // the logo is hidden.
        SitePageView agenda = open(drawerItem(open(signIn("chen", "chen2026")), R.id.agenda));

        assertTrue(loadedHtml(agenda.wvSitePageView).contains("Opening keynote"));
        assertEquals("Agenda", agenda.tvPageTitle.getText().toString());
        assertShown(agenda, R.id.rlConfLogo, false);
    }

    @Test
    public void offlinePagesShowTheReloadNotice() {
        Intent home = signIn("chen", "chen2026");
        offline();
        SitePageView page = open(home);
        // The map's intent copies Home's extras with only the class changed.
        ConferenceLocationMap map = open(new Intent(home).setClass(context(), ConferenceLocationMap.class));

        assertShown(page, R.id.rlPageReload, true);
        assertShown(page, R.id.rlConfLogo, true);
        assertShown(map, R.id.rlPageReload, true);
        assertShown(map, R.id.locationMap, false);
        // Offline, neither screen loads any HTML; both show the reload notice, and the map view
        // stays hidden.
        assertNull(shadowOf(map.wvSitePageView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void popUpShowsTheNotificationInEffectOnceUntilOk() {
        // Turns the pop-up flag on, as a first launch does (see StartTest).
        Utility.enablePopUp(context());
        Intent home = signIn("chen", "chen2026");
        open(home);
        // The service lists only notifications whose From to To window holds the service's current
        // time.
        waitUntil(() -> notificationDialog() != null);
        AlertDialog dialog = notificationDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Welcome! Collect your badge at the registration desk.",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the pop-up and turns the flag off, so the pop-up isn't shown again.
        assertFalse(Utility.displayPopUpOrNot(context()));

        // Reset, so that the earlier pop-up can't satisfy the check below. Half a second after
        // Home's page has loaded gives a pop-up time to appear, and none is expected.
        ShadowAlertDialog.reset();
        loadedHtml(((SitePageView) open(home)).wvSitePageView);
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertNull(notificationDialog());
    }

    @Test
    public void popUpDateRuleAndEmptyContent() {
        Date now = Utility.getCurrentDateInServerDateFormat();
        // getDateFromString parses the yyyy-MM-dd'T'HH:mm:ss form the service uses. That format
        // drops milliseconds, so equality here also shows the current date carries none.
        assertEquals(now, Utility.getDateFromString(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now)));
        // compareTwoDates holds when the first date equals or is after the second: one second
        // later passes, one second earlier fails.
        assertTrue(Utility.compareTwoDates(now, now));
        assertTrue(Utility.compareTwoDates(new Date(now.getTime() + 1000), now));
        assertFalse(Utility.compareTwoDates(new Date(now.getTime() - 1000), now));
        // Any other format gives null, and a null first date compares as false.
        assertNull(Utility.getDateFromString("18/12/2026 10:00"));
        assertFalse(Utility.compareTwoDates(Utility.getDateFromString("not a date"), now));

        // isEmpty treats the text "null" like "" and null, but not HTML that merely contains the
        // word.
        assertTrue(Utility.isEmpty("null"));
        assertTrue(Utility.isEmpty(""));
        assertTrue(Utility.isEmpty(null));
        assertFalse(Utility.isEmpty("<p>null</p>"));
    }

    @Test
    public void locationMapLoadsItsPageWithJavaScript() {
        ConferenceLocationMap map = open(drawerItem(open(signIn("chen", "chen2026")), R.id.locSiteMap));

        // The map page is loaded with JavaScript enabled, and its HTML carries a link to the map
        // element inside it.
        assertTrue(map.wvSitePageView.getSettings().getJavaScriptEnabled());
        assertTrue(loadedHtml(map.wvSitePageView).contains("<a href=\"#map\">Map</a><div id=\"map\" style=\"width:100%\">Main hall"));
        assertEquals("Location with Sitemap", map.tvPageTitle.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensWithTheirExtras() {
        SitePageView home = open(signIn("chen", "chen2026"));
        // Each row holds a drawer item, the screen it should start and its PageName extra; the
        // question and quiz screens get none.
        Object[][] items = {
                {R.id.home, SitePageView.class, "Home"}, {R.id.tandt, SitePageView.class, "tandt"},
                {R.id.accommodation, SitePageView.class, "accommodation"}, {R.id.usefulInfo, SitePageView.class, "usefulInfo"},
                {R.id.dressCode, SitePageView.class, "dressCode"}, {R.id.codeOfConduct, SitePageView.class, "codeOfConduct"},
                {R.id.emc, SitePageView.class, "emc"}, {R.id.safety, SitePageView.class, "safety"},
                {R.id.ilcPhotos, SitePageView.class, "ilcPhotos"}, {R.id.postaquestion, PostQuestion.class, null},
                {R.id.allQuestions, PostedQuestions.class, null}, {R.id.ilcQuiz, QuizActivity.class, null}};
        for (Object[] item : items) {
            Intent intent = drawerItem(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertEquals(item[2], intent.getStringExtra("PageName"));
        }
        // Change password from the drawer passes IsPwdChanged true, unlike the first-sign-in
        // route.
        assertTrue(drawerItem(home, R.id.changePwd).getBooleanExtra("IsPwdChanged", false));
        // For chen, who is not a quiz user, the drawer item at index 13 is hidden. For aditi, a
        // quiz user, the quiz item is visible.
        assertFalse(((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().getItem(13).isVisible());
        assertTrue(((NavigationView) open(signIn("aditi", "welcome1")).findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.ilcQuiz).isVisible());
    }

    @Test
    public void logoutClearsTheSessionAndSplashThenOpensLogin() {
        SitePageView home = open(signIn("chen", "chen2026"));
        // Logout starts Login, finishes Home and empties all saved preferences, so Splash
        // afterwards goes to Login as on a first launch.
        Intent login = drawerItem(home, R.id.logout);

        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getAll().isEmpty());
        assertEquals(Login.class.getName(), nextStarted(open(Splash.class)).getComponent().getClassName());
    }

    @Test
    public void optionsMenuInflatesMenuMainAndEmptiesTheToolbarMenu() {
        SitePageView home = open(signIn("chen", "chen2026"));
        Toolbar toolbar = home.findViewById(R.id.sitePageToolbar);
        // A leftover item checks that onCreateOptionsMenu empties the toolbar's own menu.
        toolbar.getMenu().add("stale");
        // A PopupMenu supplies an empty Menu for menu_main to be inflated into.
        Menu menu = new PopupMenu(home, toolbar).getMenu();

        assertTrue(new ActionToolbarManager(context()).onCreateOptionsMenu(menu, toolbar, home));
        assertTrue(menu.findItem(R.id.action_settings) != null);
        assertEquals(0, toolbar.getMenu().size());
    }
}
