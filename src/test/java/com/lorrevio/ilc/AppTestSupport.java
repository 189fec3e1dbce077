/*
 * Base class for the Robolectric tests. Each test gets a new ConferenceService, started before it
 * on the fixed port and stopped after it. The service rereads its data file on construction, so
 * passwords, questions and quiz answers changed in one test never reach the next. The helpers open
 * activities from intents, type into and click views, and poll for toasts, started activities or
 * other conditions that arrive only after a request's reply. signIn chains these into the first
 * step of most tests: it fills Login, clicks it and returns the intent Login starts.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import conference.ConferenceService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the stand-in web service of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ConferenceService service;

    @Before
    public void startService() throws Exception {
        service = ConferenceService.start(ConferenceService.DATA, ConferenceService.PORT);
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, while AsyncTasks work on their threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten seconds in all; the assertion then fails the test with "timed out" rather than
        // letting it hang.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the tasks queued on the main looper, so that results posted back from worker
            // threads (toasts, started activities, list updates) take effect before the condition
            // is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    protected static Intent nextStarted(Activity activity) {
        // Peeks first, so the wait ends as soon as an intent exists, then removes it from the
        // queue, so a later call waits for the next one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is read from the intent's component, so the intent must name an
            // explicit class; setup() then takes the activity through create, start and resume.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(context(), type));
    }

    protected static void offline() {
        // Clears the active network info; the offline tests rely on this to make the screens
        // report that there is no network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static String string(int id) {
        return context().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so this also checks that
        // one is set.
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static void assertShown(Activity activity, int id, boolean shown) {
        assertEquals(shown, activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Signs in on the Login screen and returns the intent of the screen it opens. */
    protected static Intent signIn(String userName, String password) {
        Login login = open(Login.class);
        type(login, R.id.etUserName, userName);
        type(login, R.id.etUserPwd, password);
        click(login, R.id.btnLogin);
        return nextStarted(login);
    }
}
