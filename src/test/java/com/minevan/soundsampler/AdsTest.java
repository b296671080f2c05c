/*
 * Exercises AdManager's banner, menu and consent behaviour through MainActivity when no ad can
 * load. A launch counter in preferences keeps ads off for the first two starts. The two ad menu
 * items each open a confirmation dialog. A consent status that denies ads trims the pad limit to
 * 20 and blocks importing files. The statics fullScreenMode, AdManager.adsHidden and the test
 * consent status are reset around every test, because they outlive a single activity.
 */
package com.minevan.soundsampler;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: AdManager's own logic on the stand-ins (a device that cannot reach the ad services). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    @After
    public void reset() {
        MainActivity.fullScreenMode = false;
        AdManager.adsHidden = false;
        ConsentInformation.setConsentStatusForTests(0);
    }

    /** The options menu as the framework builds and prepares it before showing it. */
    private static Menu shownMenu(MainActivity a) {
        // The menu is built and then prepared by hand, because visibility set in
        // onPrepareOptionsMenu is what the assertions read; creating it alone would leave the
        // items as inflated.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String latestDialogMessage() {
        // Reads the message of the newest AlertDialog; it throws a NullPointerException if no
        // dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchCounterKeepsAdsOffForTwoStartsThenShowsAnEmptyBanner() {
        // Each launch increments numstartwithoutads, giving 1 after the first and 2 after the
        // second, with the banner GONE and the remove-ads item hidden both times; the third start
        // is the first to show the banner, VISIBLE even though nothing loads into it.
        for (int launch = 1; launch <= 2; launch++) {
            MainActivity a = Loop.start();
            assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
            assertFalse(shownMenu(a).findItem(R.id.menuMain_WatchVideoToRemoveAds).isVisible());
            assertEquals(launch, prefs.getInt("numstartwithoutads", 0));
        }
        MainActivity third = Loop.start();
        assertEquals(View.VISIBLE, third.findViewById(R.id.adView).getVisibility());
        assertTrue(shownMenu(third).findItem(R.id.menuMain_WatchVideoToRemoveAds).isVisible());
    }

    @Test
    public void theTwoAdItemsShownInTheMenuOpenTheirDialogs() {
        // Seeding the counter at 2 makes the very first launch behave like the third, so both ad
        // items are visible at once.
        prefs.edit().putInt("numstartwithoutads", 2).commit();
        ConsentInformation.setConsentStatusForTests(2); // consent required: preferences can be edited
        MainActivity a = Loop.start();
        Menu menu = shownMenu(a);

        assertTrue(menu.findItem(R.id.menuMain_WatchVideoToRemoveAds).isVisible());
        // Confirming the REMOVE ADS? dialog attempts a rewarded ad; idling the main looper lets
        // that attempt finish before adsHidden is checked.
        shadowOf(a).clickMenuItem(R.id.menuMain_WatchVideoToRemoveAds);
        assertTrue(latestDialogMessage().startsWith("REMOVE ADS?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AdManager.adsHidden); // the rewarded ad never loads, so no reward

        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        // The settings item opens the ads-preferences question rather than a settings screen.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertTrue(latestDialogMessage().endsWith("Do you want to edit your ads preferences?"));
    }

    @Test
    public void deniedConsentCapsPadsAtTwentyAndBlocksAddingFiles() {
        // 30 saved pads exceed the 20 allowed when ads are denied, so launch must trim both the
        // static maxButtons and the live buttonList to 20 and show the 48-pad offer as a toast.
        prefs.edit().putString("numberbuttons", "30")
                .putString("IABTCF_PurposeConsents", "0000000000")
                .putString("IABTCF_PurposeLegitimateInterests", "0000000000")
                .putString("IABTCF_VendorConsents", "")
                .putString("IABTCF_VendorLegitimateInterests", "").commit();
        ConsentInformation.setConsentStatusForTests(3); // obtained, and it denies ads
        MainActivity a = Loop.start();
        assertTrue(ShadowToast.showedToast("Allow ads in [Menu - Ads preferences] to use up to 48 buttons."));
        assertEquals(20, MainActivity.maxButtons);
        assertEquals(20, MainActivity.buttonList.size());

        // The add-pads item is then refused outright: only a toast, with neither a permission
        // request nor any started activity.
        shadowOf(a).clickMenuItem(R.id.menu_delete_all_audio_files);
        assertEquals("Allow ads in [MENU - Ads preferences] to use this feature.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
