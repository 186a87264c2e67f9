/*
 * Tests Play Games sign-in and score submission against the sign-in and ad stubs.
 * installPlayServices makes the Play services package look installed. launch waits for the sign-in
 * timer. returnFrom hands the sign-in screen's result back between pause and resume, as on a
 * device. Submissions are read from log tag "Games" and connection events from tag "LinkLink". The
 * sign-in stub keeps the account in SharedPreferences, so a second launch within one test signs in
 * silently.
 */
package com.pelveRo.LinkLink;

import static com.pelveRo.LinkLink.MessagesTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Each submission logs this prefix, with the board id, followed by the score.
     */
    private static final String SUBMIT = "submitScore leaderboard-easy-placeholder ";
    private ActivityController<LinkLink> controller;
    private LinkLink activity;

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Launches LinkLink, lets its one-second sign-in timer fire, and gives the screen it opened for a result. */
    private ShadowActivity.IntentForResult launch() throws InterruptedException {
        controller = Robolectric.buildActivity(LinkLink.class).setup();
        activity = controller.get();
        // Nothing is opened during setup; only the timer opens the sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Idling the looper does not advance the timer, so real time must pass first. Idling then
        // runs what it posted to the main thread.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void send(String name, String message) {
        activity.onEvent(name, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void returnFrom(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        controller.pause();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() throws InterruptedException {
        installPlayServices();
        ShadowActivity.IntentForResult screen = launch();
        // Request code 9001 marks the sign-in screen, and 5001 below marks the leaderboard screen.
        assertEquals(9001, screen.requestCode);
        // The sign-in stub takes the chosen account from KEY_ACCOUNT_NAME.
        returnFrom(screen, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
    }

    @Test
    public void firstSignInOpensTheScreenThenConnectsAndShowsTheLeaderboard() throws Exception {
        signIn();
        assertTrue(logs("LinkLink").contains("onConnected(): connected to Google APIs"));
        // A first sign-in sends no leaderboard score back to the game.
        assertTrue(logs("Unity").stream().noneMatch(line -> line.contains("LeaderBoardScoreCallback")));
        send("ShowLeaderBoard", "");
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, board.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_easy), board.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void cancelledSignInLeavesThePlayerSignedOut() throws Exception {
        installPlayServices();
        returnFrom(launch(), Activity.RESULT_CANCELED, null);
        // The stub answers a result without an account with status CANCELED, whose code is 16.
        assertTrue(logs("LinkLink").contains("signInResult:failed code=16"));
        assertTrue(logs("LinkLink").contains("onDisconnected()"));
        send("ShowLeaderBoard", "");
        assertEquals(activity.getString(R.string.wait1_msg), ShadowToast.getTextOfLatestToast());
        // While signed out, scores are not submitted at all.
        send("SubmitScore", "100");
        assertTrue(logs("Games").isEmpty());
    }

    @Test
    public void submitScorePushesTheBestScoreSeen() throws Exception {
        signIn();
        // The automatic 100 after 300 still submits 300, the best score seen so far.
        send("SubmitScore", "300");
        send("Submit_Score_Auto", "100");
        assertEquals(2, Collections.frequency(logs("Games"), SUBMIT + "300"));
    }

    @Test
    public void returningPlayerConnectsSilentlyAndGetsTheBoardsScoreOnce() throws Exception {
        signIn();
        send("SubmitScore", "500");
        // The stored account signs in silently, so this launch opens no screen. The best score of
        // 500 also outlives the relaunch.
        assertNull(launch());
        send("SubmitScore", "100");
        assertEquals(2, Collections.frequency(logs("Games"), SUBMIT + "500"));
        // After a pause and resume, the board's score reaches the game exactly once.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(logs("Unity"), "AndroidManager.LeaderBoardScoreCallback(500)"));
    }

    @Test
    public void withoutPlayServicesNoSignInAndNoScores() throws Exception {
        // Without Play services, no sign-in screen opens, no score is sent, and the leaderboard
        // answers with the account_noexist toast.
        assertNull(launch());
        send("SubmitScore", "100");
        assertTrue(logs("Games").isEmpty());
        send("ShowLeaderBoard", "");
        assertEquals(activity.getString(R.string.account_noexist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkAtLaunchNoSignInAndAdsFailWithNetworkError() throws Exception {
        installPlayServices();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the stub ads fail with a network error, and launch then
        // opens no sign-in screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(launch());
        assertTrue(logs("message").contains("onAdFailedToLoad=Network Error"));
    }
}
