/*
 * Checks one plain launch: the Unity player is first in the game layout, a banner AdView is first
 * in the bottom ad layout, and the launch count reads 1.
 */
package com.pelveRo.LinkLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchPutsTheGameAndBannerInTheirLayoutsAndCountsTheLaunch() {
        LinkLink activity = Robolectric.buildActivity(LinkLink.class).setup().get();
        LinearLayout game = activity.findViewById(R.id.gamelayout);
        LinearLayout bottom = activity.findViewById(R.id.butttonadlayout);
        assertTrue(game.getChildAt(0) instanceof UnityPlayer);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        // Robolectric starts each test with empty preferences, so this setup is the first counted
        // launch.
        assertEquals(1, activity.readLogTime());
    }
}
