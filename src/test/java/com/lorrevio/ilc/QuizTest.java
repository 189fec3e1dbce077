/*
 * Tests the quiz screen through the service's panels and its clock. Each answer is submitted, and
 * a refresh then asks the service for the user's next question. The screen shows one of three
 * layouts: a question, a refresh prompt or a completed message. settle waits for the latest
 * progress dialog to close, so each step reads the screen only after its reply. advanceClock on
 * the service opens a later panel, passes a panel's end, or moves back to before the first panel.
 */
package com.lorrevio.ilc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the quiz, panel by panel, and the screen states that the service's replies lead to. */
public class QuizTest extends AppTestSupport {

    /** Lets the request that the latest progress dialog stands for finish. */
    private static void settle() {
        // Taken once, when called, so the wait follows this request's dialog even if another is
        // shown later.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private static QuizActivity openQuiz(String userName, String password) {
        signIn(userName, password);
        QuizActivity quiz = open(QuizActivity.class);
        settle();
        return quiz;
    }

    private static String text(QuizActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private static void answer(QuizActivity quiz, int option) {
        quiz.findViewById(option).performClick();
        click(quiz, R.id.btn_submit);
        settle();
    }

    private static void refresh(QuizActivity quiz, int icon) {
        click(quiz, icon);
        settle();
    }

    /** Which of the quiz's state layouts shows: question, refresh or completed. */
    private static void assertState(QuizActivity quiz, boolean question, boolean refresh, boolean completed) {
        assertShown(quiz, R.id.ll_questins_list, question);
        assertShown(quiz, R.id.ll_refresh_layout, refresh);
        assertShown(quiz, R.id.ll_completed, completed);
    }

    @Test
    public void quizUserAnswersEveryPanelToTheEnd() {
        QuizActivity quiz = openQuiz("aditi", "welcome1");
        TextView title = quiz.findViewById(R.id.activity_title);
        assertEquals("Leading Change", title.getText().toString());
        assertEquals("Q1:", text(quiz, R.id.tv_question_no));
        assertEquals("What comes first in a change effort?", text(quiz, R.id.tv_question));
        assertEquals("A reorganisation", text(quiz, R.id.rb_optFour));
        assertState(quiz, true, false, false);

        // Submitting with no option chosen is refused on the screen, and no request is sent.
        click(quiz, R.id.btn_submit);
        assertEquals(string(R.string.mAnswerQustnValidation), ShadowToast.getTextOfLatestToast());

        // After an answer that doesn't end the panel, the refresh layout shows; refreshing fetches
        // the next question, here Q2.
        answer(quiz, R.id.rb_optOne);
        assertState(quiz, false, true, false);
        refresh(quiz, R.id.iv_refresh_icon);
        assertEquals("Q2:", text(quiz, R.id.tv_question_no));

        // The second answer ends the first panel. The completed layout keeps a refresh icon
        // because a later panel follows.
        answer(quiz, R.id.rb_optTwo);
        assertState(quiz, false, false, true);
        assertEquals("You have completed the panel Leading Change.", text(quiz, R.id.tv_qz_cmpltd_msg));
        assertShown(quiz, R.id.iv_refresh_icon2, true);

        // 125 minutes on the service's clock starts the panel named Teams of the Future. The
        // service's current panel is the latest one started, so the refresh loads that panel's Q1.
        service.advanceClock(125);
        refresh(quiz, R.id.iv_refresh_icon2);
        assertEquals("Teams of the Future", title.getText().toString());
        assertEquals("Q1:", text(quiz, R.id.tv_question_no));

        // That panel is the last, so its completion message ends the quiz. The title is emptied,
        // and no refresh icon is offered.
        answer(quiz, R.id.rb_optThree);
        assertState(quiz, false, false, true);
        assertEquals("You have completed the quiz. Thank you for taking part!", text(quiz, R.id.tv_qz_cmpltd_msg));
        assertEquals("", title.getText().toString());
        assertShown(quiz, R.id.iv_refresh_icon2, false);
    }

    @Test
    public void completedPanelStaysCompleteUntilTheNextOneOpens() {
        QuizActivity quiz = openQuiz("aditi", "welcome1");
        answer(quiz, R.id.rb_optOne);
        refresh(quiz, R.id.iv_refresh_icon);
        answer(quiz, R.id.rb_optOne);

        // The clock hasn't moved, so the latest panel started is still the first, and all its
        // questions are answered. The refresh gets the same completed reply, and the title keeps
        // that panel's name.
        refresh(quiz, R.id.iv_refresh_icon2);

        assertState(quiz, false, false, true);
        assertTrue(text(quiz, R.id.tv_qz_cmpltd_msg).startsWith("You have completed the panel Leading Change."));
        assertEquals("Leading Change", text(quiz, R.id.activity_title));
    }

    @Test
    public void answerAfterThePanelsEndIsRefusedAsTimeUp() {
        QuizActivity quiz = openQuiz("aditi", "welcome1");
        // 75 minutes on, the question is still the user's current one, but the service finds now
        // past the panel's end and replies IsTimeUp.
        service.advanceClock(75);

        // The time-up reply is expected to bring back the refresh layout, with the service's
        // message as the toast.
        answer(quiz, R.id.rb_optTwo);

        assertEquals("Time is up for this panel.", ShadowToast.getTextOfLatestToast());
        assertState(quiz, false, true, false);
    }

    @Test
    public void beforeTheFirstPanelOpensTheRefreshViewShows() {
        // Moving the clock back 30 minutes before the first request leaves no panel started, so
        // the screen is expected to show the refresh layout and its own refresh toast.
        service.advanceClock(-30);
        QuizActivity quiz = openQuiz("aditi", "welcome1");

        assertState(quiz, false, true, false);
        assertEquals(string(R.string.mRefreshbtnVallidation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWhoIsNotInTheQuizGetsTheServicesMessage() {
        // chen is not a quiz user, so the service's error message for non-participants reaches the
        // toast.
        QuizActivity quiz = openQuiz("chen", "chen2026");

        assertState(quiz, false, true, false);
        assertEquals("The quiz is open to quiz participants only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineQuizShowsTheReloadNotice() {
        signIn("aditi", "welcome1");
        // Going offline before the screen opens makes it show the page-reload notice.
        offline();
        assertShown(open(QuizActivity.class), R.id.rlPageReload, true);
    }
}
