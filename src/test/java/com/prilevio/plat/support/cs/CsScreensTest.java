/*
 * Walks the customer-service screens of CsFragmentActivity: the new and old reply lists, a reply's
 * thread, re-asking, grading with stars, links in answers, and the FAQ and online web pages, all
 * answered by the StandInServer. open puts the player's token into PlatDataManager before building
 * the activity with the page extra, so the token decides how many tickets the list receives.
 * Answers come on a worker thread, so await idles the main looper and sleeps until a condition
 * holds. The loading dialog no longer showing is read as the sign that a request has been
 * answered, or that no further page was asked for.
 */
package com.prilevio.plat.support.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevio.plat.bean.PlatDataManager;
import com.prilevio.plat.support.PlatWebViewActivity;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.widget.RatingBarView;
import com.prilevio.plat.utils.TimeFormatUtil;
import com.prilevio.sdk.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Recorded;
import standin.StandInServer;

/**
 * The customer-service screens on CsFragmentActivity, answered by the stand-in platform
 * (standin.CsAnswers: a token ending in n gives the player n tickets).
 */
@RunWith(RobolectricTestRunner.class)
public class CsScreensTest {

    private static final String LIST = "getCsReplyList.app";

    @Before
    public void setUp() {
        StandInServer.start();
        // Cleared for each test, so request lists indexed from 0 start with this test's own
        // requests.
        StandInServer.clear();
    }

    private static CsFragmentActivity open(String token, String page) {
        // The token set here is the one each list request carries in its token parameter.
        PlatDataManager.getInstanse().setUserData(new PlatDataManager.UserData(token, new PlatDataManager.UserInfo("", "0")));
        // A null page opens the default screen, which the first test shows to be the new-replies
        // list.
        Intent intent = new Intent().putExtra(CsFragmentActivity.EXTRA_PAGE, page);
        return Robolectric.buildActivity(CsFragmentActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (requests answer on a worker thread). */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before checking, so a condition that already holds returns at once without a
            // sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ListView list(CsFragmentActivity activity) {
        return (ListView) activity.findViewById(R.id.paging_listview);
    }

    private static CsReplyItemBean item(ListView list, int position) {
        return (CsReplyItemBean) list.getAdapter().getItem(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static LinearLayout openDetail(CsFragmentActivity activity, int row, int bubbles) {
        // Waits until the list has laid out the row to click, then until the thread container
        // holds at least the given number of bubbles.
        await("rows", () -> list(activity) != null && list(activity).getChildCount() > row);
        list(activity).getChildAt(row).performClick();
        await("detail", () -> activity.findViewById(R.id.container) != null
                && ((LinearLayout) activity.findViewById(R.id.container)).getChildCount() >= bubbles);
        return (LinearLayout) activity.findViewById(R.id.container);
    }

    @Test
    public void newRepliesLoadTheFirstPageThenPageOnUntilTheLast() {
        // The token ending in 25 gives 25 tickets, served as pages of 10, 10 and 5.
        CsFragmentActivity activity = open("player-25", null);
        ListView list = list(activity);
        await("first page", () -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
        Recorded first = StandInServer.requests(LIST).get(0);
        // Here page is a page index (0, 1, 2) with a pageSize of 10, and replyType 0 selects new
        // replies.
        assertEquals("0", first.param("page"));
        assertEquals("10", first.param("pageSize"));
        assertEquals("0", first.param("replyType"));
        assertEquals("player-25", first.param("token"));
        assertFalse(first.params.containsKey("reqType"));
        assertEquals("New replies", activity.plat_titleLayout.getText().toString());
        View row = list.getChildAt(0);
        assertEquals("Answered question 1", text(row, R.id.cs_reply_content));
        assertEquals(TimeFormatUtil.StringFormatDate2(item(list, 0).getModifiedTime()), text(row, R.id.cs_reply_time));

        for (int count : new int[]{20, 25}) {
            // Selecting the last loaded row asks for the next page.
            list.setSelection(list.getAdapter().getCount() - 1);
            await(count + " rows", () -> list.getAdapter().getCount() == count);
        }
        // After the short third page, reaching row 24 asks for nothing more: the dialog stays
        // closed and the request count stays at three.
        list.setSelection(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no further page is asked for", ShadowDialog.getLatestDialog().isShowing());
        List<Recorded> pages = StandInServer.requests(LIST);
        assertEquals(3, pages.size());
        assertEquals("2", pages.get(2).param("page"));
        assertEquals("Answered question 25", text(list.getChildAt(list.getChildCount() - 1), R.id.cs_reply_content));
    }

    @Test
    public void oldRepliesShowTheirAgeTipsAndStopAfterTheOnlyPage() {
        CsFragmentActivity activity = open("player-5", CsFragmentActivity.PAGE_REPLY_OLD);
        ListView list = list(activity);
        await("rows", () -> list.getChildCount() == 5);
        // replyType 1 selects old replies.
        assertEquals("1", StandInServer.requests(LIST).get(0).param("replyType"));
        // The newest reply has no age tip, and older ones get coarser tips, with the last two both
        // over two months old.
        String[] tips = {"", "Over half a month ago", "Over a month ago", "Over two months ago", "Over two months ago"};
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            assertEquals("Solved question " + (i + 1), text(row, R.id.cs_reply_old_content));
            assertEquals(tips[i], text(row, R.id.cs_reply_old_time));
            assertEquals(TimeFormatUtil.StringFormatDate3(item(list, i).getModifiedTime()), text(row, R.id.cs_reply_history_time));
        }
        // The only page held five rows, fewer than a full page, so reaching the last row sends no
        // second request.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no further page is asked for", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, StandInServer.requests(LIST).size());
    }

    @Test
    public void aPlayerWithoutTicketsSeesAnEmptyListAndAFailedLoadSaysSoAndShowsNothing() {
        // A token without a number gives no tickets; the wait ends once the request was made and
        // its dialog has closed.
        CsFragmentActivity empty = open("player", null);
        await("answer", () -> !StandInServer.requests(LIST).isEmpty() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(empty).getAdapter().getCount());
        assertEquals(1, StandInServer.requests(LIST).size());

        // The list request is refused once with status 500, so this screen shows the failure toast
        // and stays empty.
        StandInServer.refuse(LIST, 500, 1);
        CsFragmentActivity failed = open("player-25", null);
        await("failure toast", () -> "Request failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(failed).getAdapter().getCount());

        CsFragmentActivity oneTicket = open("player-1", null);
        // Only the thread request is refused, after the list has already loaded, so opening the
        // row leaves the container with no bubbles.
        StandInServer.refuse("getCsQuestionDetail.app", 503, 1);
        await("rows", () -> list(oneTicket).getChildCount() == 1);
        list(oneTicket).getChildAt(0).performClick();
        await("thread answer", () -> !StandInServer.requests("getCsQuestionDetail.app").isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((LinearLayout) oneTicket.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aReplyOpensItsThreadAndAskingAgainAddsThePlayersBubble() {
        CsFragmentActivity activity = open("player-3", null);
        // Row 1 of three tickets has tgppid 0-1; its thread shows the player's question first,
        // with the default user icon, and the answer second.
        LinearLayout thread = openDetail(activity, 1, 2);
        assertEquals("Reply", activity.plat_titleLayout.getText().toString());
        assertEquals("0-1", StandInServer.requests("getCsQuestionDetail.app").get(0).param("tgppid"));
        assertEquals("Question 2: my item did not arrive", text(thread.getChildAt(0), R.id.cs_reply_detail_content));
        assertEquals(R.drawable.efun_pd_default_round_user_girl_icon,
                shadowOf(((ImageView) thread.getChildAt(0).findViewById(R.id.cs_reply_detail_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(text(thread.getChildAt(1), R.id.cs_reply_detail_content).startsWith("Answer 2"));
        View reAsk = activity.findViewById(R.id.cs_reply_reask_btn);
        assertEquals(View.VISIBLE, reAsk.getVisibility());

        reAsk.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("  ");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(StandInServer.requests("csReplyReAsk.app").isEmpty());

        reAsk.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("Still missing");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // A real question is sent with the ticket's tgppid, appended as a third bubble, and
        // confirmed by a toast.
        await("player bubble", () -> thread.getChildCount() == 3);
        Recorded ask = StandInServer.requests("csReplyReAsk.app").get(0);
        assertEquals("0-1", ask.param("tgppid"));
        assertEquals("Still missing", ask.param("content"));
        assertEquals("Still missing", text(thread.getChildAt(2), R.id.cs_reply_detail_content));
        assertEquals("Your question was sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSolvedReplyIsGradedWithTheChosenStarsAndThenShowsAsGraded() {
        CsFragmentActivity activity = open("player-2", CsFragmentActivity.PAGE_REPLY_OLD);
        LinearLayout thread = openDetail(activity, 0, 3);
        // Old, solved replies cannot be re-asked, and the third child of the thread is the grading
        // row.
        assertEquals(View.GONE, activity.findViewById(R.id.cs_reply_reask_btn).getVisibility());
        View gradeRow = thread.getChildAt(2);
        LinearLayout stars = (LinearLayout) gradeRow.findViewById(R.id.reply_stars_layout);
        RatingBarView rowBar = (RatingBarView) stars.getChildAt(0);

        // Submitting without a star sends 0, which the platform refuses: the row stays.
        gradeRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_grade_question).performClick();
        await("refusal", () -> "Please choose 1 to 5 stars".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", StandInServer.requests("playerScoreCsReply.app").get(0).param("score"));
        assertEquals(View.VISIBLE, stars.getVisibility());

        gradeRow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBarView bar = (RatingBarView) dialog.findViewById(R.id.ratingbar_grade_question);
        // Child index 3 is the fourth star, which selects stars up to it and is sent as score 4.
        bar.getChildAt(3).performClick();
        assertTrue(bar.getChildAt(3).isSelected() && !bar.getChildAt(4).isSelected());
        ((EditText) dialog.findViewById(R.id.cs_reply_score_des_et)).setText("Quick help");
        dialog.findViewById(R.id.txt_grade_question).performClick();
        await("graded", () -> "Graded".equals(text(gradeRow, R.id.reply_stars_tips)));
        Recorded score = StandInServer.requests("playerScoreCsReply.app").get(1);
        assertEquals("4", score.param("score"));
        assertEquals("1-0", score.param("tgppid"));
        assertEquals("Quick help", score.param("content"));
        // After grading, the row hides its stars layout and its own bar shows the same four stars.
        assertEquals(View.GONE, stars.getVisibility());
        assertTrue(rowBar.getChildAt(3).isSelected() && !rowBar.getChildAt(4).isSelected());

        // Reopening after going back loads the thread again, which now shows Graded and no stars
        // to choose from.
        activity.getSupportFragmentManager().popBackStack();
        LinearLayout again = openDetail(activity, 0, 3);
        assertEquals("Graded", text(again.getChildAt(2), R.id.reply_stars_tips));
        assertEquals(0, ((LinearLayout) again.getChildAt(2).findViewById(R.id.reply_stars_layout)).getChildCount());
    }

    @Test
    public void aLinkInAReplyOpensThePlatformWebView() {
        CsFragmentActivity activity = open("player-1", null);
        TextView answer = (TextView) openDetail(activity, 0, 2).getChildAt(1).findViewById(R.id.cs_reply_detail_content);
        URLSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Clicking the link's span opens the platform web view with the link's address as
        // EXTRA_URL.
        links[0].onClick(answer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://help.example.com/faq/1", started.getStringExtra(PlatWebViewActivity.EXTRA_URL));
        PlatWebViewActivity web = Robolectric.buildActivity(PlatWebViewActivity.class, started).setup().get();
        // The web view is taken as the first child of the content view, and it loads the address
        // it was started with.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://help.example.com/faq/1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void faqAndOnlineShowTheirPagesInTheWebFragment() {
        // Each page name opens its own web fragment with its own title and page.
        CsFragmentActivity faq = open("player", CsFragmentActivity.PAGE_FAQ);
        assertEquals("FAQ", faq.plat_titleLayout.getText().toString());
        assertEquals("https://platform.example/cs/faq.html", shadowOf((WebView) faq.findViewById(R.id.cs_faq_web)).getLastLoadedUrl());
        CsFragmentActivity online = open("player", CsFragmentActivity.PAGE_ONLINE);
        assertEquals("Online support", online.plat_titleLayout.getText().toString());
        assertEquals("https://platform.example/cs/online.html", shadowOf((WebView) online.findViewById(R.id.cs_online_web)).getLastLoadedUrl());
    }
}
