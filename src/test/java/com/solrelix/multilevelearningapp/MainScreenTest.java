/*
 * Builds a signed-in Home_Activity for each test and drives its controls by tapping views found by
 * id or by visible text. Started screens are read back from the shadow activity's queue in launch
 * order, so each tap is checked before the next one. The drawer's slide has to be stepped by hand,
 * which openDrawer and settle do with the clock and the looper. The controller is kept so one test
 * can push configuration changes.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.resourceOf;
import static com.solrelix.multilevelearningapp.TestSupport.waitFor;
import static com.solrelix.multilevelearningapp.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Home_Activity: the pager and bottom bar, the drawer, the Profile page and the handlers they share. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so the orientation test can deliver configuration changes to the live activity.
     */
    ActivityController<Home_Activity> controller;
    Home_Activity activity;
    DrawerLayout drawer;
    View profile;

    @Before
    public void setUp() {
        TestSupport.start();
        // The profile and share checks below expect this email and the code 10042.
        TestSupport.signIn("kiran@mail.example", "10042");
        controller = Robolectric.buildActivity(Home_Activity.class).setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.home_drawer);
        // Page 4 is Profile, and its view holds the buttons tested below.
        profile = TestSupport.page(activity, 4).getView();
    }

    String started() {
        // Each call pops the next started intent, so calls consume launches in order. Explicit
        // intents give their short class name, such as ".OfferWall"; implicit ones give their
        // action.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /** Taps the drawer button and runs the frames of the drawer's slide (Robolectric draws none). */
    void openDrawer() {
        activity.findViewById(R.id.menu_options).performClick();
        settle();
    }

    void settle() {
        // Sixty steps of 16 ms move the clock about a second, and computeScroll applies each step
        // of the drawer's scroller.
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Then runs the tasks posted to the main looper during the slide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerAndBottomBarStayInStep() {
        BottomNavigationView bar = activity.findViewById(R.id.bottom_menu_bar);
        // Bottom bar ids map to pager indexes: news 1, games 2, profile 4. Setting either side
        // must move the other.
        bar.setSelectedItemId(R.id.news_btn);
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(4);
        assertEquals(R.id.profile_btn, bar.getSelectedItemId());
        bar.setSelectedItemId(R.id.games_btn);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void drawerButtonOpensAndClosesTheDrawerWithThePhoto() {
        openDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The same button closes the drawer when it is already open.
        openDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The saved photo url is not served: the drawer shows the people placeholder.
        ImageView photo = activity.findViewById(R.id.nav_menu_profile_pic);
        // Picasso loads off the main thread, so the drawable is polled until the placeholder
        // appears.
        waitFor(() -> resourceOf(photo.getDrawable()) == R.drawable.ic_people);
    }

    @Test
    public void profilePageShowsTheUser() {
        // Name and email come from the saved user, and the name is "User " followed by the email.
        assertEquals("User kiran@mail.example", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("kiran@mail.example", ((TextView) profile.findViewById(R.id.profile_email)).getText().toString());
        // Only the end is checked, because the text begins with a label.
        assertTrue(((TextView) profile.findViewById(R.id.profile_refer)).getText().toString().endsWith("10042"));
        ImageView photo = profile.findViewById(R.id.profile_image);
        waitFor(() -> resourceOf(photo.getDrawable()) == R.drawable.ic_people);
    }

    @Test
    public void profileButtonsReachTheirScreens() {
        withText(profile, "Share Refer Code").performClick();
        // Share goes through a chooser, and the actual send intent travels inside its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Install app using this code 10042"));

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        // Makes a mail activity resolve the mailto intent, so Contact Us has a target to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:care@sampleco.example")), mail);
        withText(profile, "Contact Us").performClick();
        assertEquals("mailto:care@sampleco.example", shadowOf(activity).getNextStartedActivity().getDataString());

        withText(profile, "Join Telegram").performClick();
        // Telegram opens through an implicit view intent, so started returns its action.
        assertEquals(Intent.ACTION_VIEW, started());
        withText(profile, "Offer Wall").performClick();
        assertEquals(".OfferWall", started());
        withText(profile, "Wallet").performClick();
        assertEquals(".ViewWallet", started());
        withText(profile, "Transactions").performClick();
        assertEquals(".HistoryActivity", started());
        // My Network switches the pager to index 3 instead of starting a screen.
        withText(profile, "My Network").performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
    }

    @Test
    public void telegramWithoutAnAppSaysSo() {
        // With activity checking on, starting an intent that no app resolves throws. That drives
        // the handler's not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        withText(profile, "Join Telegram").performClick();
        assertEquals("Telegram not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsActAndCloseTheDrawer() {
        // Each row pairs a drawer label with what started should return. null means the item
        // starts nothing; for My Network, the pager index after the loop checks it instead.
        String[][] items = {{"Share Refer Code", Intent.ACTION_CHOOSER}, {"Offer Wall", ".OfferWall"}, {"My Network", null}};
        for (String[] item : items) {
            openDrawer();
            withText(activity.findViewById(R.id.left_drawer), item[0]).performClick();
            settle();
            // Every item must also close the drawer after acting.
            assertFalse(item[0], drawer.isDrawerOpen(GravityCompat.START));
            if (item[1] != null) {
                assertEquals(item[1], started());
            }
        }
        assertEquals(3, activity.viewPager.getCurrentItem());
        openDrawer();
        // Contact Us is checked only for closing the drawer.
        withText(activity.findViewById(R.id.left_drawer), "Contact Us").performClick();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void offerWallShowsItsBannerAndGoesBack() {
        OfferWall offers = Robolectric.buildActivity(OfferWall.class).setup().get();
        // The one child is the banner AdView that onCreate adds.
        assertEquals(1, ((LinearLayout) offers.findViewById(R.id.banner_container_offer)).getChildCount());
        // The back label is found by its text anywhere in the window.
        withText(offers.getWindow().getDecorView(), "← Back").performClick();
        assertTrue(offers.isFinishing());
    }

    @Test
    public void landscapeHidesBothCardsAndPortraitShowsThem() {
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers changes the resources, and configurationChange delivers the new
        // configuration to the running activity.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.GONE, activity.findViewById(R.id.hometopcard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homebottomcard).getVisibility());
        // Switching back restores both cards, so the hiding follows orientation both ways.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hometopcard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homebottomcard).getVisibility());
    }
}
