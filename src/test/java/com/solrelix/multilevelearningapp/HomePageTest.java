/*
 * Drives a real Home_Activity under Robolectric against a small registered network and checks what
 * the first pager page shows. Before each test, setUp registers users through TestSupport, signs
 * in as me and keeps the Home page's root view. Page data arrives asynchronously. Assertions on
 * fetched values therefore first poll with waitFor until the expected text appears.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Home page: the network after TestClass's refresh, the refer code, banners and top earners. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * me is the signed-in email, and code is the refer code its registration returned.
     */
    String me, code;
    Home_Activity activity;
    View page;

    /** me has two direct referrals, one active, and the active one has an active referral. */
    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        me = TestSupport.newEmail();
        // me is registered first, with "none" in place of a referrer email; the next three
        // registrations name an email as referrer.
        code = TestSupport.register(me, "none", false);
        String a = TestSupport.newEmail();
        TestSupport.register(a, me, true);
        TestSupport.register(TestSupport.newEmail(), me, false);
        // Registered under a, this user sits on me's second level, so the network has three
        // members over two levels.
        TestSupport.register(TestSupport.newEmail(), a, true);
        // Signing in before building the activity makes it start as me.
        TestSupport.signIn(me, code);
        activity = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Page 0 of the pager is the Home fragment, and its view is where every test looks.
        page = TestSupport.page(activity, 0).getView();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNetworkAfterTheRefresh() {
        // The level text and the member count must both match before the test goes on, so the
        // whole refreshed network has been applied.
        waitFor(() -> text(R.id.home_level_status).contains("Level 2") && text(R.id.totalmember).equals("3"));
        assertEquals("2", text(R.id.activemember));
        assertEquals("₹ 7.5", text(R.id.totalmoney));
        assertEquals("₹ 0.26", text(R.id.expectedmoney));
        assertEquals("₹ 0", text(R.id.withdrawablemoney));
        // Only the shape of the last-update stamp is checked (two-digit day and month, four-digit
        // year), since its value depends on the clock.
        assertTrue(text(R.id.home_lastupdate).matches("\\d\\d/\\d\\d/\\d{4} .*"));
        assertEquals("Your Refer Code is " + code, text(R.id.home_refer_code_txt));
    }

    @Test
    public void refreshFetchesAgainAtMostOnceInFourSeconds() throws Exception {
        View progress = page.findViewById(R.id.homerefreshprogress);
        // Waiting for the spinner to hide means the first load has finished before the new member
        // is added.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        TestSupport.register(TestSupport.newEmail(), me, true);

        // Moves the clock forward so the next tap falls outside the four-second window.
        TestSupport.advanceClock();
        page.findViewById(R.id.homerefreshlayout).performClick();
        // The spinner shows at once on the tap, before any response arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The count rising from 3 to 4 proves the tap fetched again and picked up the new member.
        waitFor(() -> text(R.id.totalmember).equals("4"));
        assertEquals(View.INVISIBLE, progress.getVisibility());

        page.findViewById(R.id.homerefreshlayout).performClick();
        // A second tap within four seconds leaves the spinner hidden, meaning no new fetch
        // started.
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void tappingTheReferCodeCopiesIt() {
        page.findViewById(R.id.home_refer_code_txt).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Refer Code Copied", ShadowToast.getTextOfLatestToast());
    }

    /** The pager holds one Home, whose receiver goes with its view when the pager drops it. */
    @Test
    public void oneHomeListensForRefreshesAcrossPaging() {
        // Counts Home fragments among all the fragments held by the activity's manager.
        long homes = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Home).count();
        assertEquals(1, homes);
        activity.viewPager.setCurrentItem(3);
        // Idling the main looper lets the pager's queued fragment transactions run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent refreshed = new Intent(Home.MyBroadcastReceiver.ACTION);
        // Exactly one receiver after paging away and back means the dropped view's receiver was
        // removed when the new one registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refreshed).size());
    }

    @Test
    public void bannersJoinTheFlipperAndTopEarnersAreListedBestFirst() {
        ViewFlipper flipper = page.findViewById(R.id.flipper);
        RecyclerView earners = page.findViewById(R.id.home_recycler_top);
        // Waits for both banner views and the adapter, which appear only after their data arrives.
        waitFor(() -> flipper.getChildCount() == 2 && earners.getAdapter() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.topearnerlay).getVisibility());

        RecyclerView.Adapter adapter = earners.getAdapter();
        // Four rows: me and the three users registered in setUp.
        assertEquals(4, adapter.getItemCount());
        // The row is created and bound by hand, so reading it doesn't depend on a layout pass.
        RecyclerView.ViewHolder best = adapter.createViewHolder(earners, 0);
        adapter.bindViewHolder(best, 0);
        // Row 0 is me, with the same total as the network panel, which shows the list is ordered
        // best first.
        assertEquals("User " + me, ((TextView) best.itemView.findViewById(R.id.topearner_name)).getText().toString());
        assertEquals("₹ 7.5", ((TextView) best.itemView.findViewById(R.id.topearner_money)).getText().toString());
        assertEquals("Level 2", ((TextView) best.itemView.findViewById(R.id.topearner_level)).getText().toString());
    }

    @Test
    public void networkPanelOpensTheNetworkPage() {
        page.findViewById(R.id.home_network_layout).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals(R.id.net_btn, ((BottomNavigationView) activity.findViewById(R.id.bottom_menu_bar)).getSelectedItemId());
    }
}
