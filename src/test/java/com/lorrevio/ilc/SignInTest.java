/*
 * Tests signing in against the running service. The cases are a saved session taking Splash
 * straight to Home and the session values Login stores after an accepted sign-in. Also covered are
 * the first-sign-in detour through ChangePassword, a refused sign-in and the order of
 * Login.validation's checks. The last two tests cover the offline case and the toasts
 * ServiceFailureHandler shows for HTTP statuses.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: a returning user and signing in, with the rules that Login rests on. */
public class SignInTest extends AppTestSupport {

    @Test
    public void returningUserGoesFromSplashToHome() {
        // signIn leaves a session in the default shared preferences, which Splash is expected to
        // find on its next start.
        signIn("aditi", "welcome1");

        Intent next = nextStarted(open(Splash.class));

        assertEquals(SitePageView.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", next.getStringExtra("PageName"));
        assertEquals(string(R.string.siteview_page_title), next.getStringExtra("PageTitle"));
    }

    @Test
    public void acceptedSignInSavesTheSessionAndOpensHome() {
        Intent home = signIn("admin", "admin123");

        assertEquals(SitePageView.class.getName(), home.getComponent().getClassName());
        assertEquals("Home", home.getStringExtra("PageName"));
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context());
        // These values come from the service's login reply for admin: UserID 4, with IsPwdChanged
        // and IsAdmin both true. KEY_QUIZ is read with a default of true, so the false seen must
        // have been stored.
        assertEquals(4, session.getInt("UserId", -1));
        assertEquals("admin", session.getString("UserName", ""));
        assertTrue(session.getBoolean("IsPwdChanged", false));
        assertTrue(session.getBoolean("IsAdmin", false));
        assertFalse(session.getBoolean("KEY_QUIZ", true));
        // The Cyrillic name and password check that the sign-in request keeps non-ASCII text
        // intact end to end.
        assertEquals(SitePageView.class.getName(), signIn("Дмитрий", "пароль26").getComponent().getClassName());
    }

    @Test
    public void firstSignInChangesThePasswordWhichThenSignsIn() {
        // bruno has not changed his password yet, so Login sends him to ChangePassword with his
        // user id, 2, instead of to Home.
        Intent change = signIn("bruno", "first123");
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("UserId", -1));

        ChangePassword screen = open(change);
        type(screen, R.id.etCurrentPwd, "first123");
        type(screen, R.id.etNewPwd, "secret99");
        type(screen, R.id.etConfPwd, "secret99");
        click(screen, R.id.btnUpdatePassword);

        Intent home = nextStarted(screen);
        assertEquals("Home", home.getStringExtra("PageName"));
        // NEW_TASK together with CLEAR_TASK starts Home in a cleared task, so Back can't return to
        // ChangePassword or Login. The mask checks that both flags are set and allows others.
        int clearsTheTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearsTheTask, home.getFlags() & clearsTheTask);
        // The toast is the service's success message, and IsPwdChanged is saved as true in the
        // session.
        waitForToast("Your password has been changed.");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("IsPwdChanged", false));
        // The service now holds secret99, so signing in with it leads to Home.
        assertEquals(SitePageView.class.getName(), signIn("bruno", "secret99").getComponent().getClassName());
    }

    @Test
    public void refusedSignInClearsThePasswordAndKeepsTheName() {
        Login login = open(Login.class);
        type(login, R.id.etUserName, "aditi");
        type(login, R.id.etUserPwd, "wrong99");
        click(login, R.id.btnLogin);

        // After a refused sign-in, only the password field is cleared; the user name stays, and no
        // screen starts.
        waitForToast(string(R.string.invalidUser));
        assertEquals("", login.etUserPwd.getText().toString());
        assertEquals("aditi", login.etUserName.getText().toString());
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void validationStopsAtTheFirstFailureInOrder() {
        Login login = open(Login.class);

        // Checks run in order: a user name, then a password (a single space counts as none), then
        // a length of 6 to 10. The first failure's toast shows: 5 and 11 characters fail, 6 and 10
        // pass.
        assertFalse(login.validation("", ""));
        assertEquals(string(R.string.mUserName), ShadowToast.getTextOfLatestToast());
        assertFalse(login.validation("aditi", " "));
        assertEquals(string(R.string.mUserPwd), ShadowToast.getTextOfLatestToast());
        assertFalse(login.validation("aditi", "12345"));
        assertEquals(string(R.string.mPasswordMaxLength), ShadowToast.getTextOfLatestToast());
        // A length failure also moves focus to the password field.
        assertTrue(login.etUserPwd.hasFocus());
        assertFalse(login.validation("aditi", "12345678901"));
        assertTrue(login.validation("aditi", "123456"));
        assertTrue(login.validation("aditi", "1234567890"));
    }

    @Test
    public void offlineSignInShowsTheNetworkToastAndSendsNothing() {
        Login login = open(Login.class);
        // Going offline after the screen opens, a click gives the no-network toast at once, and no
        // progress dialog is left showing.
        offline();
        type(login, R.id.etUserName, "aditi");
        type(login, R.id.etUserPwd, "welcome1");
        click(login, R.id.btnLogin);

        assertEquals(string(R.string.mNoNetwork), ShadowToast.getTextOfLatestToast());
        assertFalse(login.prgDialog.isShowing());
    }

    @Test
    public void serviceFailureHandlerNamesTheStatus() {
        // The handler shows its toast from the constructor: 404 and 500 get their own texts, and
        // 503 gets the general service-failure text. Both constructor forms are covered.
        new ServiceFailureHandler(context(), 404, null, "");
        assertEquals(string(R.string.mResNotFound404), ShadowToast.getTextOfLatestToast());
        new ServiceFailureHandler(context(), 500, "");
        assertEquals(string(R.string.mErr500), ShadowToast.getTextOfLatestToast());
        new ServiceFailureHandler(context(), 503, null, "");
        assertEquals(string(R.string.mServiceFailure), ShadowToast.getTextOfLatestToast());
    }
}
