/*
 * Robolectric tests that start GameActivity and check the platform's dialogs through what is on
 * screen and what is logged. They cover the agreement dialog at first start and the flags it
 * persists, the refusal confirmation flow, the links in the agreement text, the queue countdown
 * dialog and the loading dialog. Helpers search a dialog's view tree depth-first for a TextView by
 * text prefix or for the first view of a type. Platform init is detected by an exact Game log
 * line, and consent delivery by an exact BCore line.
 */
package com.mellerel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;
import com.elvano.bcore.view.SimpleLoading;
import com.mellerel.framework.queue.QueueUtil;
import com.mellerel.framework.userAgreement.PACheckDialog;
import com.mellerel.framework.userAgreement.UserAgreementDialog;
import com.mellerel.framework.userAgreement.web.WebDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The platform's dialogs on screen: the privacy-agreement gate at start, refusal, the agreement
 * links, the queue dialog and the loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDialogsTest {

    /**
     * Tests count how often this exact line appears, to tell whether init ran once for each start.
     */
    private static final String INIT_OK = "module result elvano.init: {\"code\":1,\"msg\":\"init success\"}";
    /** the collect module got the consent (its own log of the callback) */
    private static final String PA_OK = "DeviceInfo onModuleCallback funcName:checkPAStatus,result:{\"code\":1}";

    /**
     * The message text of every log item for the tag, in logged order.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Holds isRead and hasNewPA, which decide whether the agreement dialog is shown at start.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mellerel_framework", Context.MODE_PRIVATE);
    }

    /** The TextView whose text starts with the given text, anywhere under root. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        // The root is checked before its children, and children are searched in index order. The
        // first match wins and null means none.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(Dialog dialog, String text) {
        // Asserts the view exists, with the searched text as the failure message.
        TextView view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    /**
     * The same depth-first search as find, matched by type instead of text.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Only the latest dialog is checked, so an older dialog still showing does not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksForTheAgreementAndAcceptingInitsThePlatform() {
        Robolectric.buildActivity(GameActivity.class).setup();
        Dialog agreement = shown(UserAgreementDialog.class);
        find(agreement, "用户协议及隐私政策指引");
        assertTrue(find(agreement, "感谢您信任").getText().toString().contains("《用户服务协议》《用户隐私条款》"));
        find(agreement, "拒绝");
        // Before any answer, neither the consent nor the init success has been logged.
        assertFalse(log("BCore").contains(PA_OK));
        assertFalse(log("Game").contains(INIT_OK));

        // Clicking this button accepts.
        find(agreement, "同意").performClick();
        assertFalse(agreement.isShowing());
        // Accepting stores isRead as true and hasNewPA as false.
        assertTrue(prefs().getBoolean("isRead", false));
        assertFalse(prefs().getBoolean("hasNewPA", true));
        List<String> core = log("BCore");
        assertTrue(core.toString(), core.stream().anyMatch(l -> l.startsWith("funnel privacy-accept 同意隐私政策和用户协议 2 {")));
        assertTrue(core.contains(PA_OK));
        assertEquals(1, log("Game").stream().filter(INIT_OK::equals).count());

        // next start: no dialog, the platform inits right away
        Robolectric.buildActivity(GameActivity.class).setup();
        // No new dialog was created on the second start, yet init was logged a second time.
        assertSame(agreement, ShadowDialog.getLatestDialog());
        assertEquals(2, log("Game").stream().filter(INIT_OK::equals).count());
    }

    @Test
    public void aNewerAgreementIsAskedForAgainEvenWhenTheOldOneWasRead() {
        // isRead alone is not enough: hasNewPA set to true brings the dialog back.
        prefs().edit().putBoolean("isRead", true).putBoolean("hasNewPA", true).commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        shown(UserAgreementDialog.class);
        assertFalse(log("Game").contains(INIT_OK));
    }

    @Test
    public void refusingTwiceFailsInitAndThinkingAgainReopensTheAgreement() {
        Robolectric.buildActivity(GameActivity.class).setup();
        Dialog agreement = shown(UserAgreementDialog.class);
        find(agreement, "拒绝").performClick();
        assertFalse(agreement.isShowing());
        // A first refusal closes the agreement and opens a confirmation dialog.
        Dialog check = shown(PACheckDialog.class);
        find(check, "温馨提示");
        find(check, "您确定要拒绝");

        find(check, "我再想想").performClick();
        assertFalse(check.isShowing());
        Dialog again = shown(UserAgreementDialog.class);
        // Choosing to think again opens a new agreement dialog rather than reshowing the old one.
        assertNotSame(agreement, again);

        find(again, "拒绝").performClick();
        find(shown(PACheckDialog.class), "残忍拒绝").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A confirmed refusal writes isRead as false, reports init with code -1 and never delivers
        // consent.
        assertTrue(prefs().contains("isRead"));
        assertFalse(prefs().getBoolean("isRead", true));
        assertTrue(log("Game").contains("module result elvano.init: {\"code\":-1,\"msg\":\"拒绝隐私协议，初始化失败\"}"));
        assertFalse(log("BCore").contains(PA_OK));
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheWebDialogOrInABrowser() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog agreement = shown(UserAgreementDialog.class);
        TextView text = find(agreement, "感谢您信任");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The link spans are in the same order as the pages array below.
        assertEquals(5, links.length);
        String[] pages = {
            "https://m.studio.example/about/services.html?noheader=1",
            "https://m.studio.example/about/privacy.html?noheader=1&cid=1001_1",
            "https://m.studio.example/about/child.html?noheader=1",
            "https://m.studio.example/about/sdk.html?noheader=1",
            "https://m.studio.example/about/personal.html?noheader=1"};

        // no browser: the page loads in the web dialog, which closes on its close button
        links[1].onClick(text);
        Dialog web = shown(WebDialog.class);
        assertEquals(pages[1], shadowOf(first(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertTrue(agreement.isShowing());
        find(web, "关闭").performClick();
        assertFalse(web.isShowing());
        assertTrue(agreement.isShowing());

        // a browser resolves VIEW: each link goes to it through the chooser
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getData().toString());
        }
        // No link opened a second web dialog.
        assertSame(web, ShadowDialog.getLatestDialog());
    }

    @Test
    public void queueDialogCountsSecondsDownAndClosesAtZero() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        QueueUtil queue = new QueueUtil(activity);
        queue.shows();
        // QueueUtil is itself a dialog. The idle lets the work posted by shows() run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(queue, shown(QueueUtil.class));
        TextView seconds = (TextView) ((ViewGroup) find(queue, "当前排队人数较多").getParent()).getChildAt(1);
        // The label reads as the number of seconds followed by "s ", and it starts between 4 and
        // 19.
        int start = Integer.parseInt(seconds.getText().toString().replace("s ", ""));
        assertTrue(String.valueOf(start), start >= 4 && start <= 19);

        // Each second of looper time takes one off the label. Running another start seconds takes
        // it past zero and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((start - 1) + "s ", seconds.getText().toString());
        assertTrue(queue.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(start));
        assertFalse(queue.isShowing());
    }

    @Test
    public void loadingShowsItsTextUpdatesItAndHides() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SimpleLoading.show(activity, "正在加载");
        Dialog loading = shown(SimpleLoading.class);
        find(loading, "正在加载");
        // A second show reuses the open dialog and only replaces its text.
        SimpleLoading.show(activity, "登录中");
        assertSame(loading, ShadowDialog.getLatestDialog());
        find(loading, "登录中");
        SimpleLoading.dissmiss();
        assertFalse(loading.isShowing());
    }
}
