/*
 * After a launch, the sign-in screen is answered if one opened, then the messages file is
 * replayed. After each step, report idles the main looper and prints only what is new since the
 * previous report: log lines, the latest toast and dialog if either changed, and every started
 * Intent.
 */
package com.pelveRo.LinkLink;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The run example, not a test: plays the device's and the Unity game's part for LinkLink.
 * Run it with: mvn -q test -Dtest=UnityHost -Dmessages=FILE
 * The device has Play services; the player signs in when the sign-in screen opens; then each line
 * of FILE, Name=Message, goes to onEvent as the game's scripts send it, and what came back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private LinkLink activity;
    /**
     * Index into ShadowLog's list of logs, so each line is printed once across reports.
     */
    private int logsShown;
    /**
     * Toast and dialog are compared by identity, so a new one with the same text is still printed.
     */
    private Toast lastToast;
    private AlertDialog lastDialog;

    @Test
    public void run() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        ActivityController<LinkLink> controller = Robolectric.buildActivity(LinkLink.class).setup();
        activity = controller.get();
        // Real time lets the sign-in timer fire; idling then runs its posted work.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the Intent queued, so the first report also prints it as started.
        Intent signIn = shadowOf(activity).peekNextStartedActivity();
        // The stub sign-in client's Intent action ends with GOOGLE_SIGN_IN.
        if (signIn != null && signIn.getAction().endsWith("GOOGLE_SIGN_IN")) {
            report("launch, sign-in screen open");
            controller.pause();
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
            controller.resume();
            report("signed in as player@example.com");
        } else {
            report("launch");
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            // Splits at the first '=' only. "OpenGooglePlay=com.example.other" gives name
            // OpenGooglePlay and message com.example.other, and lines without '=' are skipped.
            int equals = line.indexOf('=');
            if (equals >= 0) {
                activity.onEvent(line.substring(0, equals), line.substring(equals + 1));
                report(line);
            }
        }
    }

    private void report(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + title);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            System.out.println("log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
            lastDialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(lastDialog).getTitle() + " / " + shadowOf(lastDialog).getMessage());
        }
        // Drains every Intent started since the last report. A chooser also shows the Intent it
        // wraps.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started: " + intent.toUri(0) + (inner == null ? "" : " over " + inner.toUri(0)));
        }
    }
}
