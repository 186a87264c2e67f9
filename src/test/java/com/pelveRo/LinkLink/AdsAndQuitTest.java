/*
 * Robolectric tests of LinkLink's banner placement, interstitial cooldown and back-key quit flow.
 * Each test starts a fresh activity, sends it game messages through onEvent and idles the main
 * looper so posted work has run before asserting. Shown ads are counted from the "onAdOpened()"
 * lines under log tag "message". What reached the Unity player is read from tag "Unity".
 */
package com.pelveRo.LinkLink;

import static com.pelveRo.LinkLink.MessagesTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AdsAndQuitTest {
    private ActivityController<LinkLink> controller;
    private LinkLink activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(LinkLink.class).setup();
        activity = controller.get();
        // Runs what was posted during launch, such as the stub ads' load answers, so every test
        // starts from a loaded state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after onEvent lets the effects of each message show before the caller asserts.
     */
    private void send(String name, String message) {
        activity.onEvent(name, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout layout(int id) {
        return activity.findViewById(id);
    }

    /**
     * Counts over the whole test's log, so relaunches inside one test add to the same total.
     */
    private int adsOpened() {
        return Collections.frequency(logs("message"), "onAdOpened()");
    }

    private boolean back() {
        // Returns onKeyDown's own result; the first-launch test expects false even though a dialog
        // opens.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void bannerFollowsTheGameAndHidesWithoutFocus() {
        // After launch the banner is the first child of the bottom ad layout, as LaunchTest also
        // checks.
        View banner = layout(R.id.butttonadlayout).getChildAt(0);
        controller.windowFocusChanged(false);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        controller.windowFocusChanged(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        send("HideAds", "");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // After HideAds, regaining focus must not bring the banner back; only ShowAds does.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        send("ShowAds", "");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void showAdPostionOneMovesTheBannerToTheTopAndOtherValuesToTheBottom() {
        View banner = layout(R.id.butttonadlayout).getChildAt(0);
        // Position "1" moves the banner view itself into the top layout and hides the bottom one.
        send("showAdPostion", "1");
        assertSame(layout(R.id.topadlayout), banner.getParent());
        assertEquals(View.VISIBLE, layout(R.id.topadlayout).getVisibility());
        assertEquals(View.INVISIBLE, layout(R.id.butttonadlayout).getVisibility());
        // Any other value, here "3", puts it back at the bottom and hides the top layout.
        send("showAdPostion", "3");
        assertSame(layout(R.id.butttonadlayout), banner.getParent());
        assertEquals(View.VISIBLE, layout(R.id.butttonadlayout).getVisibility());
        assertEquals(View.INVISIBLE, layout(R.id.topadlayout).getVisibility());
    }

    @Test
    public void interstitialShowsOncePerCooldownAndTheNextOneLoadsAfterClosing() throws Exception {
        // The stub opens the loaded ad and posts onAdClosed, which runs during send's idle; the
        // second call falls within the cooldown and opens nothing.
        send("Interstitial", "");
        send("Interstitial", "");
        assertEquals(1, adsOpened());
        // adTask is private, so reflection runs it 21 times by hand instead of waiting on a real
        // timer; that many ticks end the cooldown.
        Field adTask = LinkLink.class.getDeclaredField("adTask");
        adTask.setAccessible(true);
        for (int tick = 0; tick < 21; tick++) {
            ((TimerTask) adTask.get(activity)).run();
        }
        send("Interstitial", "");
        assertEquals(2, adsOpened());
    }

    @Test
    public void backOnTheFirstLaunchAsksToQuitWithoutAnAd() {
        // On the first launch, back opens the quit dialog straight away and no exit ad is tried.
        assertFalse(back());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LinkLink", shadowOf(dialog).getTitle());
        assertEquals("Are you sure Quit Program?", shadowOf(dialog).getMessage());
        // The negative button leaves the activity running; the neutral one at the second back
        // finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, adsOpened());
    }

    @Test
    public void backFromTheSecondLaunchMayShowTheExitAdAndItsCloseAsksToQuit() {
        // The exit ad does not appear on every back, so the test keeps relaunching until one opens
        // and fails at 80 launches. Each launch also adds one to the stored launch count.
        for (int launches = 2; adsOpened() == 0; launches++) {
            assertTrue("no exit ad in 80 launches", launches < 80);
            launch();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            back();
            // When no ad opened, back must have produced a new dialog at once. When one opened,
            // the dialog must still be absent.
            assertEquals(adsOpened() == 0, ShadowAlertDialog.getLatestAlertDialog() != before);
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the stub's posted onAdClosed has run, so in both cases a new quit
            // dialog now exists.
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void lifecycleAndInputReachTheGameButBackAndMenuKeysDoNot() {
        // Drives lifecycle, configuration, focus, touch, hover and key input that should all be
        // forwarded to the Unity player.
        controller.pause().resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // MENU is not consumed, and like BACK it must never reach the player.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        back();
        controller.pause().stop().destroy();
        // Joined into one string so each expected MotionEvent or KeyEvent toString fragment can be
        // found as a substring.
        String unity = String.join("\n", logs("Unity"));
        for (String part : new String[] {"pause", "resume", "configurationChanged", "windowFocusChanged false",
                "action=ACTION_DOWN, actionButton=0, id[0]=0, x[0]=1.0", "action=ACTION_HOVER_MOVE",
                "action=ACTION_DOWN, keyCode=24,", "action=ACTION_UP, keyCode=24,", "quit"}) {
            assertTrue(part, unity.contains(part));
        }
        // Key codes 82 and 4 are Android's MENU and BACK; volume up (24) is expected above.
        assertFalse(unity.contains("keyCode=82,"));
        assertFalse(unity.contains("keyCode=4,"));
    }
}
