/*
 * Drives the floating button and its circular menu through the FloatingWindowManager singleton on
 * a Robolectric GameActivity, and reads the results back from the windows that the shadow window
 * manager holds. Each test puts the button up with show, or with initFloatingView directly. It
 * then feeds taps and drags into the button and idles the main looper so that posted work runs
 * before the asserts. Placement comes from the button window's WindowManager.LayoutParams, where x
 * is the button's left edge, so a button centred on pointer x sits at x minus half its width.
 * tearDown finishes the manager so the next test starts with no windows and a new instance.
 */
package com.prilevio.floatview.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;
import com.prilevio.floatview.window.bean.FloatItemBean;
import com.prilevio.floatview.window.view.FloatImageView;
import com.prilevio.plat.entrance.PlatformManager;
import com.prilevio.plat.support.widget.EEEBaseRelativeLayout;
import com.prilevio.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Recorded;
import standin.StandInServer;

/**
 * The floating button and its circular menu on the game's activity, as the game calls them
 * (README: Floating menu); the red dot is answered by the stand-in platform (standin.FloatAnswers).
 * The default screen is 320 x 470 px.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    private GameActivity activity;
    /**
     * Receives every item that the listener passed by show is handed, in order, so tests can
     * compare it with the items they tapped.
     */
    private final List<FloatItemBean> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        // Cleared before the activity is built, so that request counts asserted later come only
        // from this test.
        StandInServer.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PlatformManager.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        // Removes the button and menu windows and drops the singleton, as the last test checks
        // with assertNull and assertNotSame, so no window or manager leaks into the next test.
        FloatingWindowManager.getInstance().windowManagerFinish();
    }

    /**
     * Items are set before initFloatingView so that the first tap already has a menu to open, and
     * the looper is idled so that anything the init posts has run before the caller looks at the
     * windows.
     */
    private FloatingWindowManager show(int x, int y, FloatItemBean... items) {
        FloatingWindowManager manager = FloatingWindowManager.getInstance();
        // Arrays.asList is fixed-size, so it is copied into an ArrayList, the same list type the
        // other tests hand to setFloatItems.
        manager.setFloatItems(new ArrayList<>(Arrays.asList(items)));
        manager.initFloatingView(activity, x, y, clicked::add);
        idle();
        return manager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // Robolectric's shadow lists the views currently added through the activity's window
        // manager, and a removed window drops out of this list, which is how the tests see a
        // window closed.
        ShadowWindowManagerImpl shadow = Shadow.extract(activity.getWindowManager());
        return shadow.getViews();
    }

    private EEEBaseRelativeLayout buttonWindow() {
        // Returns the first EEEBaseRelativeLayout found, or null when none is attached, which
        // tests assert after windowManagerFinish.
        for (View view : windows()) {
            if (view instanceof EEEBaseRelativeLayout) {
                return (EEEBaseRelativeLayout) view;
            }
        }
        return null;
    }

    private View menuWindow() {
        for (View view : windows()) {
            // The menu window is recognised by containing circle_layout rather than by its type,
            // and null means that the menu is not attached.
            if (view.findViewById(R.id.circle_layout) != null) {
                return view;
            }
        }
        return null;
    }

    private FloatImageView button() {
        // Child 0 of the button window is taken to be the FloatImageView and child 1 the red dot,
        // and every helper below relies on this order.
        return (FloatImageView) buttonWindow().getChildAt(0);
    }

    private View redPoint() {
        return buttonWindow().getChildAt(1);
    }

    private WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) buttonWindow().getLayoutParams();
    }

    private int half() {
        // Integer division, so for example a width of 45 gives 22, and every expected x below uses
        // this same rounded value.
        return button().getLayoutParams().width / 2;
    }

    private int colorOf(Drawable drawable) {
        // Throws ClassCastException unless the drawable is a GradientDrawable, and reads the fill
        // colour from its ColorStateList's default state.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private void assertImage(int colorRes) {
        // The button's state is only observed through this fill colour: float_hide_left or
        // float_hide_right while docked half hidden at an edge, and float_logo while it is being
        // dragged.
        assertEquals(activity.getColor(colorRes), colorOf(button().getDrawable()));
    }

    private static int systemDimen(String name) {
        // Reads framework dimensions by name, so that the expected vertical bounds follow the
        // status and navigation bar heights of whichever SDK Robolectric runs.
        Resources system = Resources.getSystem();
        return system.getDimensionPixelSize(system.getIdentifier(name, "dimen", "android"));
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0, and the event goes straight
        // to the button rather than through the window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button().dispatchTouchEvent(event);
        // Recycled after dispatch returns, then the looper is idled so any work the touch posted
        // has run before the next assert.
        event.recycle();
        idle();
    }

    /** A drag through the given points (x, y pairs), lifted at the last one. */
    private void drag(int... points) {
        // At least one x, y pair is needed; with only one pair this becomes a down and an up at
        // the same point, which is a tap rather than a drag.
        touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        // Pairs start at index 2 because the first pair is the down event.
        for (int i = 2; i < points.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        // The up event repeats the last pair, so the button is released where the final move left
        // it.
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    private static FloatItemBean item(String type, String name) {
        return new FloatItemBean(type, name, "");
    }

    @Test
    public void showsAtThePlaceAndSetFloatBtnVisibleOpensTheMenu() {
        // The button is centred on x 300, so its left edge is 300 - half, and y is used as given.
        FloatingWindowManager manager = show(300, 200, item("cs", "Service"));
        assertTrue(buttonWindow().isAttachedToWindow());
        assertEquals(300 - half(), place().x);
        assertEquals(200, place().y);
        assertImage(R.color.float_hide_left);
        assertEquals(View.GONE, redPoint().getVisibility());

        // Opening the menu dims the button to alpha 0.6, and the drag below checks that the button
        // is also locked in place while the menu is open.
        manager.setFloatBtnVisible();
        idle();
        assertTrue(menuWindow().isAttachedToWindow());
        assertEquals(View.VISIBLE, menuWindow().getVisibility());
        assertEquals(0.6f, button().getAlpha(), 0.001f);
        // While the menu is open the button stays where it is and cannot be dragged.
        drag(300, 200, 100, 300);
        assertEquals(300 - half(), place().x);
        assertEquals(200, place().y);

        // Hiding removes the menu window entirely rather than making it invisible, and restores
        // full alpha.
        manager.setFloatBtnHide();
        idle();
        assertNull(menuWindow());
        assertEquals(1f, button().getAlpha(), 0.001f);
    }

    @Test
    public void dragMovesTheButtonAndEndsHalfHiddenAtTheNearerEdge() {
        show(100, 200, item("cs", "Service"));
        // While the button is held, x follows the pointer's movement from the down point (100 →
        // 130 gives 100 - half + 30), while y takes the pointer's y as it is (260).
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 260);
        assertEquals(100 - half() + 30, place().x);
        assertEquals(260, place().y);
        assertImage(R.color.float_logo);
        touch(MotionEvent.ACTION_MOVE, 140, 300);
        assertEquals(100 - half() + 40, place().x);
        assertEquals(300, place().y);
        // Released at x 140, which is left of the middle (160) of the 320 px wide screen, so the
        // button docks at -half; y keeps the release point of 310.
        touch(MotionEvent.ACTION_UP, 140, 310);
        assertEquals(-half(), place().x);
        assertEquals(310, place().y);
        assertImage(R.color.float_hide_left);
        // The button moved, so releasing it counts as the end of a drag and opens no menu.
        assertNull("a drag is no tap", menuWindow());

        // Released at x 200, right of 160, so it docks at 320 - half with the right-hand image.
        drag(0, 310, 200, 300);
        assertEquals(320 - half(), place().x);
        assertEquals(300, place().y);
        assertImage(R.color.float_hide_right);
    }

    @Test
    public void dragKeepsTheButtonOnThePortraitScreen() {
        show(100, 200, item("cs", "Service"));
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // A move far off screen is clamped: x to 320 - half and y to the screen height less the
        // navigation bar.
        touch(MotionEvent.ACTION_MOVE, 1100, 1200);
        assertEquals(320 - half(), place().x);
        assertEquals(470 - systemDimen("navigation_bar_height"), place().y);
        // The opposite overshoot clamps x to -half and y to the status bar height.
        touch(MotionEvent.ACTION_MOVE, -1100, -1200);
        assertEquals(-half(), place().x);
        assertEquals(systemDimen("status_bar_height"), place().y);
        touch(MotionEvent.ACTION_UP, -1100, -1200);
        assertEquals(-half(), place().x);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeADragEndsAtTheLeftEdgeAndKeepsTheWholeButtonOnScreen() {
        show(100, 100, item("cs", "Service"));
        // The pointer is lifted at x 400 and the button still docks at the left edge, while y is
        // clamped so that the whole button stays above the bottom (320 - button height).
        drag(100, 100, 400, 1100);
        assertEquals(-half(), place().x);
        assertEquals(320 - button().getLayoutParams().height, place().y);
        assertImage(R.color.float_hide_left);

        // Upward overshoot in landscape stops at the status bar height, as in portrait.
        drag(100, 100, 400, -1100);
        assertEquals(-half(), place().x);
        assertEquals(systemDimen("status_bar_height"), place().y);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheButtonStepsAsideOfANotchItOverlaps() {
        ShadowDisplay display = Shadow.extract(activity.getWindowManager().getDefaultDisplay());
        // A 60 px left safe inset with a cutout spanning y 100 to 220 at the left edge.
        display.setDisplayCutout(new DisplayCutout(Insets.of(60, 0, 0, 0), new Rect(0, 100, 60, 220), null, null, null));
        // The button at y 120 lies within the cutout's band, so its placement is shifted right by
        // the 60 px inset: 29 - half + 60.
        show(29, 120, item("cs", "Service"));
        assertEquals(29 - half() + 60, place().x);

        drag(29, 120, 200, 130);
        // Docking at the left edge while inside the band lands at 60 - half instead of -half.
        assertEquals(60 - half(), place().x);
        assertEquals(130, place().y);
        // Dragged to the bottom, the button leaves the band, so docking returns to -half.
        drag(200, 130, 200, 1130);
        assertEquals(-half(), place().x);
        assertEquals(320 - button().getLayoutParams().height, place().y);
    }

    @Test
    public void tapOpensTheCircularMenuAndAnItemTapReachesTheGame() {
        // Shown with no items, and the nine items are set only afterwards, so the menu must use
        // the items present at tap time.
        FloatingWindowManager manager = show(100, 200);
        ArrayList<FloatItemBean> items = new ArrayList<>();
        // The unknown type "other" is expected in the same colour as "newsandactivity", as the
        // last entry of colors shows.
        String[] types = {"cs", "fhide", "person", "newsandactivity", "fb", "video", "game", "gif", "other"};
        for (String type : types) {
            items.add(item(type, "Item " + type));
        }
        manager.setFloatItems(items);

        // A down and an up at the same point with no move in between count as a tap and open the
        // menu.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        View menu = menuWindow();
        assertNotNull(menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup circle = menu.findViewById(R.id.circle_layout);
        assertEquals(types.length, circle.getChildCount());
        int[] colors = {R.color.float_item_cs, R.color.float_item_hide, R.color.float_item_person,
                R.color.float_item_news, R.color.float_item_fb, R.color.float_item_video,
                R.color.float_item_game, R.color.float_item_gif, R.color.float_item_news};
        for (int i = 0; i < types.length; i++) {
            View entry = circle.getChildAt(i);
            ImageView icon = entry.findViewById(R.id.gs_float_item_icon);
            assertEquals(types[i], activity.getColor(colors[i]), colorOf(icon.getBackground()));
            assertEquals("Item " + types[i], ((TextView) entry.findViewById(R.id.gs_float_item_lable)).getText().toString());
        }
        // The items sit on a circle around the menu's centre.
        int radius = -1;
        // Each item's centre is measured from the circle's centre, and consecutive radii may
        // differ by 1 px because they are rounded.
        for (int i = 0; i < types.length; i++) {
            View entry = circle.getChildAt(i);
            double dx = entry.getLeft() + entry.getWidth() / 2.0 - circle.getWidth() / 2.0;
            double dy = entry.getTop() + entry.getHeight() / 2.0 - circle.getHeight() / 2.0;
            int r = (int) Math.round(Math.hypot(dx, dy));
            assertTrue(r > 0 && (radius < 0 || Math.abs(r - radius) <= 1));
            radius = r;
        }

        // A click on an item's icon and a click on its label both deliver that item to the
        // listener.
        circle.getChildAt(0).findViewById(R.id.gs_float_item_icon).performClick();
        circle.getChildAt(6).findViewById(R.id.gs_float_item_lable).performClick();
        idle();
        assertEquals(Arrays.asList(items.get(0), items.get(6)), clicked);

        // The centre button closes the menu by removing its window.
        menuWindow().findViewById(R.id.circle_center_btn).performClick();
        idle();
        assertNull(menuWindow());
    }

    @Test
    public void withoutItemsATapOpensNothingAndWithoutListenerItWarns() {
        FloatingWindowManager manager = FloatingWindowManager.getInstance();
        // A null listener is allowed here, and no items have been set yet.
        manager.initFloatingView(activity, 100, 200, null);
        idle();
        // finished before any items were set, the button still comes back on the next init
        manager.windowManagerFinish();
        assertNull(buttonWindow());
        manager = FloatingWindowManager.getInstance();
        manager.initFloatingView(activity, 100, 200, null);
        idle();
        // With no items, a click on the button opens no menu.
        button().performClick();
        idle();
        assertNull(menuWindow());

        // Once items exist the menu opens, but with no listener the manager shows a warning toast,
        // and item clicks reach nobody, so clicked stays empty.
        manager.setFloatItems(new ArrayList<>(Arrays.asList(item("game", "Games"))));
        button().performClick();
        idle();
        assertEquals("please call setPopItemClickListener method first!", ShadowToast.getTextOfLatestToast());
        ViewGroup circle = menuWindow().findViewById(R.id.circle_layout);
        circle.getChildAt(0).findViewById(R.id.gs_float_item_icon).performClick();
        idle();
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void redPointFollowsThePlatformAnswerUntilTheButtonIsTapped() throws Exception {
        FloatingWindowManager manager = show(100, 200, item("cs", "Service"));
        manager.requestRedPoint();
        idle();
        // Waits up to 1000 ms for the StandInServer to record the red-dot request, then checks
        // that it carried a language and a timestamp.
        Recorded asked = StandInServer.await("getNewRedDot.app", 1000);
        assertEquals("platform.example", asked.host);
        assertEquals("/getNewRedDot.app", asked.path);
        assertNotNull(asked.param("language"));
        assertNotNull(asked.param("timestamp"));
        assertEquals(View.VISIBLE, redPoint().getVisibility());

        // Nothing new: the dot stays until the player taps the button.
        manager.requestRedPoint();
        idle();
        // The second call does send a request; only the dot's state stays as it was.
        assertEquals(2, StandInServer.requests("getNewRedDot.app").size());
        assertEquals(View.VISIBLE, redPoint().getVisibility());

        // Tapping the button hides the dot, and a later answer does not show it again.
        button().performClick();
        idle();
        assertEquals(View.GONE, redPoint().getVisibility());
        manager.requestRedPoint();
        idle();
        assertEquals(View.GONE, redPoint().getVisibility());
    }

    @Test
    public void stopKeepsFinishRemovesAndRestartLetsTheGameRestoreTheWindow() {
        FloatingWindowManager manager = show(100, 200, item("cs", "Service"));
        manager.setFloatBtnVisible();
        idle();
        final EEEBaseRelativeLayout first = buttonWindow();
        // The callback set here runs during windowManagerRestart, and it finishes the manager and
        // shows the button again at 150, 250, so y 250 afterwards proves it ran.
        manager.setFloatCallBackListener(() -> {
            FloatingWindowManager.getInstance().windowManagerFinish();
            show(150, 250, item("video", "Videos"));
        });

        // Stopping keeps both the button and menu windows attached.
        manager.windowManagerStop();
        assertTrue(first.isAttachedToWindow());
        assertNotNull(menuWindow());

        // Restart removes the old windows before the callback builds new ones, so the old button
        // is detached and a different one is attached.
        manager.windowManagerRestart(activity);
        idle();
        assertFalse(first.isAttachedToWindow());
        assertNull(menuWindow());
        assertNotSame(first, buttonWindow());
        assertTrue(buttonWindow().isAttachedToWindow());
        assertEquals(250, place().y);
        FloatingWindowManager restored = FloatingWindowManager.getInstance();
        // windowManagerFinish inside the callback dropped the singleton, so getInstance now
        // returns a new manager.
        assertNotSame(manager, restored);

        View second = buttonWindow();
        // Finishing the restored manager removes its window and drops that instance as well.
        restored.windowManagerFinish();
        idle();
        assertFalse(second.isAttachedToWindow());
        assertNull(buttonWindow());
        assertNotSame(restored, FloatingWindowManager.getInstance());
    }
}
