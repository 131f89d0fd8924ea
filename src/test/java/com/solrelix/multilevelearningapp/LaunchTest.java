/*
 * Covers MainActivity's three launch outcomes: a fresh Google sign-in, a cancelled one and a
 * returning user. The sign-in tests click the button and take the intent MainActivity started for
 * a result. They answer it through the shadow activity, then check which screen was started and
 * what was saved. The last test goes on to open Home_Activity with the intent MainActivity
 * produced.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void newUserSignsInWithGoogleAndReachesReferCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The intent MainActivity passed to startActivityForResult. Answering it below calls
        // onActivityResult with RC_SIGN_IN.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;

        // The sign-in screen answers with the chosen account.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "asha@mail.example")
                .putExtra("displayName", "Asha").putExtra("photoUrl", "http://img.example/asha.png"));

        // After the answer, the next started screen is ReferCode, and the account fields land in
        // "tempuserdata" rather than "userdataa".
        assertEquals(ReferCode.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        SharedPreferences temp = activity.getSharedPreferences("tempuserdata", Context.MODE_PRIVATE);
        assertEquals("asha@mail.example", temp.getString("email", null));
        assertEquals("Asha", temp.getString("name", null));
        assertEquals("http://img.example/asha.png", temp.getString("imageurl", null));
    }

    @Test
    public void cancelledSignInStaysWithItsMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result with no data makes getResult throw, so the failure toast shows.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("Sign in failed !! Try again", ShadowToast.getTextOfLatestToast());
        // Drains every queued intent, and any left must be implicit, so no explicit screen such as
        // ReferCode or Home_Activity was started.
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity()) {
            assertNull(started.getComponent());
        }
        // The screen stays open so the user can tap sign-in again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returningUserGoesStraightToTheFivePages() {
        // Saving a signed-in user first makes onCreate take the early route to Home_Activity.
        TestSupport.signIn("ravi@mail.example", "10001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Builds Home_Activity from the very intent MainActivity started.
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class, next).setup().get();
        // Idling the main looper lets the pager attach its fragments before they are listed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, home.viewPager.getAdapter().getCount());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        // Each of the five page classes must have been created, not only the page on screen.
        for (Class<?> page : new Class<?>[]{Home.class, News.class, Game.class, Network.class, Profile.class}) {
            assertTrue(page + " created", pages.contains(page));
        }
    }
}
