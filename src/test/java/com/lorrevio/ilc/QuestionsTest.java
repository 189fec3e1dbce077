/*
 * Tests posting questions and the All Questions list against the running service. post signs a
 * user in, posts through PostQuestion and waits for the service's success toast. rows opens
 * PostedQuestions, waits for its request to end and renders every list row as "id)question|", so a
 * whole list is compared as one string. Question ids come from the service's count, so they start
 * at 1 with each test's new service.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: posting a question and the list of all questions. */
public class QuestionsTest extends AppTestSupport {

    private static void post(String userName, String password, String question) {
        signIn(userName, password);
        PostQuestion screen = open(PostQuestion.class);
        type(screen, R.id.etQuestion, question);
        click(screen, R.id.btnPostQn);
        // A successful post is expected to move on to PostedQuestions.
        assertEquals(PostedQuestions.class.getName(), nextStarted(screen).getComponent().getClassName());
        waitForToast("Your question has been posted.");
    }

    /** Opens All Questions and returns its rows as shown, "QuesID)" and the question. */
    private static String rows() {
        PostedQuestions screen = open(PostedQuestions.class);
        // The progress dialog closes when the request ends; read before that, the list would still
        // be empty.
        waitUntil(() -> !screen.prgDialog.isShowing());
        ListView list = screen.findViewById(R.id.allQuestionsList);
        StringBuilder rows = new StringBuilder();
        // The null check allows a list that was never given an adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row view as the adapter does for the list, to read its id and question
            // text views.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tvQuestionId)).getText())
                    .append(((TextView) row.findViewById(R.id.tvQuestion)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void postedQuestionAppearsInAllQuestions() {
        PostQuestion screen = open(PostQuestion.class);
        // An empty question is refused on the screen with a toast, and nothing opens.
        click(screen, R.id.btnPostQn);
        assertEquals(string(R.string.mQuestion), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        post("chen", "chen2026", "Where is lunch served? Где обед?");

        // The Cyrillic text checks that the question comes back intact through the UTF-8 request
        // and reply.
        assertEquals("1)Where is lunch served? Где обед?|", rows());
    }

    @Test
    public void usersSeeTheirOwnNewestFirstAndAdminsEveryone() {
        post("chen", "chen2026", "First from chen");
        post("aditi", "welcome1", "From aditi");
        post("chen", "chen2026", "Second from chen");

        // chen sees only his own questions, 3 before 1. The service orders newest first only when
        // isAscendingFlag is false, so the list request must send that flag.
        assertEquals("3)Second from chen|1)First from chen|", rows());
        signIn("admin", "admin123");
        // admin's IsAdmin removes the user-name filter, so aditi's question 2 appears between
        // chen's.
        assertEquals("3)Second from chen|2)From aditi|1)First from chen|", rows());
    }

    @Test
    public void noQuestionsShowsTheNoticeAndOfflineTheReloadMessage() {
        signIn("chen", "chen2026");
        PostedQuestions empty = open(PostedQuestions.class);
        // The toast begins with the service's empty-list ErrorMessage, and the notice view shows
        // the app's own text.
        waitForToast("No questions found.(or) There are no questions posted yet.");
        assertEquals("No questions posted yet.", empty.tvNoQestions.getText().toString());
        assertShown(empty, R.id.tvNoQestions, true);

        // Offline, the screen puts the page-reload text in the same notice view.
        offline();
        PostedQuestions offline = open(PostedQuestions.class);
        assertEquals(string(R.string.pageReloadMsg), offline.tvNoQestions.getText().toString());
    }
}
