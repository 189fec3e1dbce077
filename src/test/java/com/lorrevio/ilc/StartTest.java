/*
 * Tests the first launch. The package's launch intent names Splash, which with no saved session
 * starts Login and finishes itself. It also switches on the notification pop-up, whose flag is off
 * in a fresh app.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Job 1: the host starts the manifest's launcher activity; with no one signed in it opens Login. */
public class StartTest extends AppTestSupport {

    @Test
    public void launcherActivityOpensLoginAndTurnsThePopUpOn() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertFalse(Utility.displayPopUpOrNot(context()));

        // open reads the activity class from the launch intent's component, Splash here.
        Activity splash = open(launch);
        Intent next = nextStarted(splash);

        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(Utility.displayPopUpOrNot(context()));
        assertTrue(splash.isFinishing());
        Login login = open(next);
        // isShown checks that the login button is actually visible once Login has opened.
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
