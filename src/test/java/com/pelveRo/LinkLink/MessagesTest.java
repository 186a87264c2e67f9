/*
 * Tests the game messages LinkLink handles outside ads and sign-in: toasts, store and social
 * links, sharing, the package check, encrypted saves and the launch counter. Each test sends
 * messages through onEvent to a freshly launched activity and idles the main looper. opened()
 * takes the data of the next started Intent. The static logs helper, also used by the other test
 * classes, lists the messages logged under one tag.
 */
package com.pelveRo.LinkLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private LinkLink activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LinkLink.class).setup().get();
    }

    private void send(String name, String message) {
        activity.onEvent(name, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which lets a test check that no link opened.
        return intent == null ? null : intent.getDataString();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void toastShowsTheTextLongAndEmptyTextShowsNone() {
        // Empty text shows no toast at all.
        send("TostMessage", "");
        assertEquals(0, ShadowToast.shownToastCount());
        // The name with an underscore and trailing space is handled like "TostMessage";
        // stringFilter, tested below, strips exactly those characters.
        send("Tost_Message ", "Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void moreGameOpensTheDeveloperSearchOrAmazonsShowAll() {
        send("MoreGame", "");
        assertEquals("https://play.google.com/store/search?q=pub:ExampleStudio", opened());
        // ChannelName is static and is read by a newly launched activity, so the test relaunches
        // after setting it. The finally block restores Google Play for the other tests.
        LinkLink.ChannelName = "Amazon";
        try {
            launch();
            send("MoreGame", "");
            assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.pelveRo.LinkLink&showAll=1", opened());
        } finally {
            LinkLink.ChannelName = "GooglePlay";
        }
    }

    @Test
    public void feedBackOpensTheFeedbackPage() {
        send("FeedBack", "");
        assertEquals(LinkLink.FeedBack_url, opened());
    }

    @Test
    public void socialLinksOpenExceptInChina() {
        send("FaceBook", "");
        assertEquals(LinkLink.Facebook_url, opened());
        send("Twitter", "");
        assertEquals(LinkLink.twitter_url, opened());
        Locale before = Locale.getDefault();
        // With the default locale set to China, neither social link opens anything; the old locale
        // is restored afterwards.
        Locale.setDefault(Locale.CHINA);
        try {
            send("FaceBook", "");
            send("Twitter", "");
            assertNull(opened());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void shareOffersTextEndingWithTheStoreLink() {
        send("Share", "");
        // Share starts a chooser titled with the activity's title and wrapping a plain-text SEND
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getTitle(), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pelveRo.LinkLink"));
    }

    @Test
    public void openGooglePlayOpensTheGivenPackagesPage() {
        send("OpenGooglePlay", "com.example.other");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", opened());
    }

    @Test
    public void verifyPackageIdSendsThePackageName() {
        send("VerifyPackageId", "");
        // The package name goes back to the game as the argument of AndroidManager.LoadVerifyInfo.
        assertTrue(logs("Unity").contains("AndroidManager.LoadVerifyInfo(com.pelveRo.LinkLink)"));
    }

    @Test
    public void savedDataIsEncryptedKeptOverEmptySavesAndSentBackAfterRelaunch() throws Exception {
        // Before anything has been saved, RequestGameData sends no callback.
        send("RequestGameData", "");
        assertTrue(logs("Unity").stream().noneMatch(line -> line.contains("DataCallBack")));
        send("SaveStarString", "3|2|1");
        send("SaveScoreString", "120|80");
        // The empty save must not overwrite "3|2|1", as the file contents below show.
        send("SaveStarString", "");
        // Each save file is named by the MD5 of studio name, game name and data kind, inside the
        // app's files folder.
        File star = new File(TApplication.FilePath, MD5.getMD5("ExampleStudio" + "LinkLink" + "Star"));
        String stored = new String(Files.readAllBytes(star.toPath()), StandardCharsets.UTF_8);
        assertEquals(activity.jiaMi("3|2|1", LinkLink.KeyStr), stored);
        // A new activity reads the files back and decrypts them before the callbacks.
        launch();
        send("RequestGameData", "");
        assertTrue(logs("Unity").contains("AndroidManager.LoadStarDataCallBack(3|2|1)"));
        assertTrue(logs("Unity").contains("AndroidManager.LoadScoreDataCallBack(120|80)"));
    }

    @Test
    public void savedTextWithoutBarIsNotSentBack() {
        // Saved text without a '|' is never sent back to the game.
        send("SaveScoreString", "120");
        send("RequestGameData", "");
        assertTrue(logs("Unity").stream().noneMatch(line -> line.contains("DataCallBack")));
    }

    @Test
    public void jiaMiAndJieMiRoundTripPastTheLastChar() {
        String text = "Lv|9\uFFF0";
        String hidden = activity.jiaMi(text, "\u0100K");
        assertNotEquals(text, hidden);
        assertEquals((char) ((0xFFF0 + 0x100) % 65535), hidden.charAt(4));
        assertEquals(text, activity.jieMi(hidden, "\u0100K"));
        // An empty key leaves the text unchanged in both directions.
        assertEquals(text, activity.jiaMi(text, ""));
        assertEquals(text, activity.jieMi(text, ""));
    }

    @Test
    public void launchCountTreatsBadValuesAsZeroAndAddsOnePerLaunch() {
        // Only digit strings count; leading zeros pass, while a sign, empty text or null fail.
        assertTrue(LinkLink.isNumeric("0123"));
        assertFalse(LinkLink.isNumeric("-1"));
        assertFalse(LinkLink.isNumeric(""));
        assertFalse(LinkLink.isNumeric(null));
        assertEquals("SubmitScore", LinkLink.stringFilter("Submit_Score "));
        for (String stored : new String[] {"", "two"}) {
            // commit writes synchronously, so readLogTime sees the bad value at once; a stored ""
            // or "two" reads as 0, and the next launch stores 1.
            activity.getSharedPreferences("logTime", Context.MODE_PRIVATE).edit().putString("Times", stored).commit();
            assertEquals(0, activity.readLogTime());
            launch();
            assertEquals(1, activity.readLogTime());
        }
    }
}
