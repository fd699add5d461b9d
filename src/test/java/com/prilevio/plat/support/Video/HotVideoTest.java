/*
 * Exercises the hot-video list in VideoFragmentActivity against answers from the StandInServer:
 * paging by scrolling to the end, pull-to-refresh, playing a video, and failed or empty refreshes.
 * Requests are answered off the main thread, so waitFor alternates between running the main looper
 * and short real sleeps until its condition holds or ten seconds pass. Each test opens the screen
 * fresh and waits for the first page of ten videos; the requests are then read back from the
 * server by path, and the paging test checks the offsets that the screen sends as currentPage.
 */
package com.prilevio.plat.support.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilevio.plat.support.PlatWebViewActivity;
import com.prilevio.plat.support.Video.adapter.HotVideoAdapter;
import com.prilevio.plat.support.widget.EEESwipeRefreshLayout;
import com.prilevio.sdk.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Recorded;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotVideoTest {

    private static final String LIST = "/getVideoList.app";

    private VideoFragmentActivity activity;
    private EEESwipeRefreshLayout swipe;
    private RecyclerView list;

    @BeforeClass
    public static void server() {
        // The server is started once for the class, and each test clears what it recorded in
        // openScreen.
        StandInServer.start();
    }

    @Before
    public void openScreen() {
        StandInServer.clear();
        activity = Robolectric.buildActivity(VideoFragmentActivity.class).setup().get();
        swipe = activity.findViewById(R.id.eee_swipelayout_recycler_view_id);
        // The RecyclerView is found among the swipe layout's children by type, and if there are
        // several the last one wins.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) swipe.getChildAt(i);
            }
        }
        // The screen asks for its first page on opening, so every test starts with ten rows.
        waitFor(() -> count() == 10);
    }

    /** Glide outlives the test's app; a fresh one asks the server for the images again. */
    @After
    public void forgetImages() {
        Glide.tearDown();
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time because idleFor advances only the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper by 50 ms runs messages posted with short delays, and the real
            // sleep after it gives the worker thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private int listRequests() {
        return StandInServer.requests(LIST).size();
    }

    /** Scrolls to the last video and waits for the request that asks for the videos after it. */
    private Recorded scrollToEnd() {
        // The first request sent after this point sits at index before in the recorded list, which
        // is the one returned.
        int before = listRequests();
        list.scrollToPosition(count() - 1);
        waitFor(() -> listRequests() > before);
        return StandInServer.requests(LIST).get(before);
    }

    /** Pulls the list down from its top and lets go; the spinner turns on at once. */
    private Recorded pullToRefresh() {
        int before = listRequests();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Down at y 10 and moves to 60 and then 600, well past any pull distance, so the release
        // starts a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 60, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 600, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's move into place never ends by itself: end it
        // as the last frame would (the refresh listener is told then).
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getAnimation() != null) {
                try {
                    // onAnimationEnd is not public on View, so it is reached by reflection and the
                    // animation is ended as its last frame would end it.
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        waitFor(() -> listRequests() > before);
        return StandInServer.requests(LIST).get(before);
    }

    private HotVideoAdapter.HotVideoAdapterHolder row(int position) {
        list.scrollToPosition(position);
        // Idling after the scroll lets the row be laid out and bound; the holder is null if it was
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (HotVideoAdapter.HotVideoAdapterHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsVideosRefreshesAndPagesUntilNoMore() {
        assertEquals("Hot videos", activity.plat_titleLayout.getText().toString());
        assertEquals("platform.example", StandInServer.requests(LIST).get(0).host);
        assertEquals("0", StandInServer.requests(LIST).get(0).param("currentPage"));
        HotVideoAdapter.HotVideoAdapterHolder first = row(0);
        assertEquals("Video 1", first.titleTextView.getText().toString());
        assertEquals(View.VISIBLE, first.playImageView.getVisibility());
        // its cover loads: the image the stand-in made for video 1
        waitFor(() -> !StandInServer.requests("/video/pic/1.png").isEmpty());
        waitFor(() -> first.bgImageView.getDrawable() instanceof BitmapDrawable);

        // currentPage is the number of videos already loaded, not a page index: 10 after the first
        // page, 20 after the second, 25 after a short page of five.
        assertEquals("10", scrollToEnd().param("currentPage"));
        waitFor(() -> count() == 20);
        assertEquals("Video 11", row(10).titleTextView.getText().toString());

        // A refresh asks again from offset 0 and replaces the list, which goes back to ten rows.
        assertEquals("0", pullToRefresh().param("currentPage"));
        waitFor(() -> count() == 10 && !swipe.isRefreshing());

        assertEquals("10", scrollToEnd().param("currentPage"));
        waitFor(() -> count() == 20);
        assertEquals("20", scrollToEnd().param("currentPage"));
        waitFor(() -> count() == 25);
        assertEquals("25", scrollToEnd().param("currentPage"));
        // The request at offset 25 brings no more videos, so the screen shows this toast and keeps
        // 25 rows.
        waitFor(() -> ShadowToast.showedToast("no data any more"));
        assertEquals(25, count());

        // Once the end is reached, scrolling to the bottom again sends no request, so the count
        // stays as it was.
        int asked = listRequests();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(count() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(asked, listRequests());
    }

    @Test
    public void playOpensTheVideoUrlInThePlatformWebView() {
        // Row 1 holds the second video, so its play URL and title are the ones for video 2.
        row(1).playImageView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://platform.example/video/play/2.mp4", opened.getStringExtra(PlatWebViewActivity.EXTRA_URL));
        assertEquals("Video 2", opened.getStringExtra(PlatWebViewActivity.EXTRA_TITLE));
    }

    @Test
    public void failedOrEmptyRefreshShowsItsMessageEndsTheRefreshAndKeepsTheList() {
        // The next list request is answered with status 500 once; the refresh must stop its
        // spinner, show the failure text and keep the ten rows it had.
        StandInServer.refuse(LIST, 500, 1);
        pullToRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(activity.getString(R.string.plat_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(10, count());

        // An answer with status 200 but no videos shows the empty message instead, and the list
        // again stays at ten.
        StandInServer.refuse(LIST, 200, 1);
        pullToRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("No videos yet", ShadowToast.getTextOfLatestToast());
        assertEquals(10, count());
    }
}
