/*
 * Tests the forgot-password and change-password screens against the running service. The cases are
 * a known and an unknown user name, a wrong current password and the back arrow after a first
 * sign-in. One test walks ChangePassword.validation through each of its failures in order, calling
 * it directly and reading each message from the latest toast.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: forgot password and change password, with ChangePassword's validation chain. */
public class PasswordTest extends AppTestSupport {

    @Test
    public void forgotPasswordForAKnownUserReturnsToLoginWithTheMessage() {
        Login login = open(Login.class);
        login.findViewById(R.id.forgotPwd).performClick();
        ForgotPassword screen = open(nextStarted(login));

        // An empty user name is refused before any request is sent, so the name-required toast is
        // already there and needs no wait.
        click(screen, R.id.btnSubmit);
        assertEquals(string(R.string.mUserName), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etUserName, "chen");
        click(screen, R.id.btnSubmit);

        assertEquals(Login.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The service sends this text in its reply, so the toast appears only after the request
        // ends; hence the wait rather than a direct read.
        waitForToast("A temporary password has been sent to your e-mail address.");
    }

    @Test
    public void forgotPasswordForAnUnknownUserShowsTheErrorAndUpCloses() {
        ForgotPassword screen = open(ForgotPassword.class);
        type(screen, R.id.etUserName, "nobody");
        click(screen, R.id.btnSubmit);

        waitForToast(string(R.string.mForgotPwdErrMsg));
        // An unknown name gives the error toast, and no screen is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // android.R.id.home is the action bar's up arrow, which is expected to finish this screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCurrentPasswordShowsTheServiceMessage() {
        signIn("aditi", "welcome1");
        // The IsPwdChanged extra set to true is what the drawer's change-password item passes (see
        // SitePagesTest), as opposed to the first-sign-in route.
        Intent fromDrawer = new Intent(context(), ChangePassword.class).putExtra("IsPwdChanged", true);
        ChangePassword screen = open(fromDrawer);
        type(screen, R.id.etCurrentPwd, "notmine1");
        type(screen, R.id.etNewPwd, "newpass1");
        type(screen, R.id.etConfPwd, "newpass1");
        click(screen, R.id.btnUpdatePassword);

        // The service gives this message when OldPassword doesn't match the stored password.
        waitForToast("The current password is not correct.");
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backArrowOfAFirstSignInReturnsToLogin() {
        // bruno has not yet changed his password, so his sign-in opens ChangePassword (see
        // SignInTest). The up arrow on that screen is expected to start Login rather than just
        // close.
        ChangePassword screen = open(signIn("bruno", "first123"));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Login.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void validationChainReportsTheFirstFailure() {
        // Only validation is called here, so no sign-in or request is involved.
        ChangePassword screen = open(new Intent(context(), ChangePassword.class).putExtra("IsPwdChanged", true));
        String length = string(R.string.mPasswordMaxLength);

        // Each row cures the previous failure and breaks the next rule. Empty current password; 5
        // characters, too short; empty new password; 11 characters, too long; new equal to
        // current; empty confirmation; a confirmation that differs.
        assertInvalid(screen, "", "", "", string(R.string.mOldPassword));
        assertInvalid(screen, "12345", "", "", "Current " + length);
        assertInvalid(screen, "123456", "", "", string(R.string.mNewPassword));
        assertInvalid(screen, "123456", "12345678901", "", "New " + length);
        assertInvalid(screen, "123456", "123456", "", string(R.string.mOldPasswordNewPassword));
        assertInvalid(screen, "123456", "abcdef", "", string(R.string.mConfirmPassword));
        assertInvalid(screen, "123456", "abcdef", "abcdeg", string(R.string.mNewandConfirmPass));
        // Six characters for both passwords, a different new one and a matching confirmation pass
        // every check.
        assertTrue(screen.validation("123456", "abcdef", "abcdef"));
    }

    private static void assertInvalid(ChangePassword screen, String old, String neu, String confirm, String message) {
        // validation reports its failure as a toast, so the latest toast names which rule failed.
        assertFalse(screen.validation(old, neu, confirm));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
