/*
 * Checks the network page of the signed-in user against a referral tree that setUp registers with
 * the stub services. The page is always the fragment at pager position 3 of a freshly set-up
 * Home_Activity. The tests read each level's user count, active count and title icon into one
 * compact string. They also cover the cached rows when the service is unreachable, the refresh
 * throttle and the request threads. The Level_detail list and LevelRecyclerAdapter are exercised
 * by binding view holders by hand.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.context;
import static com.solrelix.multilevelearningapp.TestSupport.resourceOf;
import static com.solrelix.multilevelearningapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Network page's eight levels, Level_detail's direct referrals, and LevelRecyclerAdapter. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Index i holds the view id for level i + 1, and the same index is used across USERS, ACTIVE
     * and TITLES.
     */
    static final int[] USERS = {R.id.level_user1, R.id.level_user2, R.id.level_user3, R.id.level_user4,
            R.id.level_user5, R.id.level_user6, R.id.level_user7, R.id.level_user8};
    static final int[] ACTIVE = {R.id.level_active1, R.id.level_active2, R.id.level_active3, R.id.level_active4,
            R.id.level_active5, R.id.level_active6, R.id.level_active7, R.id.level_active8};
    static final int[] TITLES = {R.id.level_title1, R.id.level_title2, R.id.level_title3, R.id.level_title4,
            R.id.level_title5, R.id.level_title6, R.id.level_title7, R.id.level_title8};

    /**
     * These are the signed-in user and its two direct referrals, which the detail tests expect by
     * email.
     */
    String me, a, b;

    /** me: a (active) and b; a: c (active) and d; c: e (active); e: f. */
    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        me = TestSupport.newEmail();
        a = TestSupport.newEmail();
        b = TestSupport.newEmail();
        String c = TestSupport.newEmail();
        String e = TestSupport.newEmail();
        // The user is registered with no parent and as inactive, then signed in with the refer
        // code the service returned.
        TestSupport.signIn(me, TestSupport.register(me, "none", false));
        TestSupport.register(a, me, true);
        TestSupport.register(b, me, false);
        TestSupport.register(c, a, true);
        // This unnamed inactive user is a's second referral, which makes level 2 hold two users.
        TestSupport.register(TestSupport.newEmail(), a, false);
        TestSupport.register(e, c, true);
        // This inactive user is e's only referral and is the single member of level 4.
        TestSupport.register(TestSupport.newEmail(), e, false);
    }

    View networkPage() {
        // Each call builds and sets up a new Home_Activity, so every test triggers its own first
        // load.
        return TestSupport.page(Robolectric.buildActivity(Home_Activity.class).setup().get(), 3).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rows(View page) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Element 0 of the compound drawables is the left drawable, which is where the title's
            // active or inactive icon sits.
            boolean active = resourceOf(((TextView) page.findViewById(TITLES[i])).getCompoundDrawables()[0]) == R.drawable.ic_active;
            // Each level contributes "users/active" followed by "+" or "-" and a space, so a level
            // with 2 users and 1 active and the active icon reads "2/1+ ".
            rows.append(text(page, USERS[i])).append('/').append(text(page, ACTIVE[i])).append(active ? "+ " : "- ");
        }
        // trim drops the space after the last level.
        return rows.toString().trim();
    }

    @Test
    public void levelsComeFromTheReferralTree() {
        View page = networkPage();
        // The last-update label leaves "N/A" once the fetch has completed.
        waitFor(() -> !text(page, R.id.network_lastupdate).equals("N/A"));
        // Traced through the tree, level 1 is a and b, level 2 is c and d, level 3 is e and level
        // 4 is f. Level 4 has 1 user and 0 active yet still shows "+", so the icon follows the
        // user count, not the active count.
        assertEquals("2/1+ 2/1+ 1/1+ 1/0+ 0/0- 0/0- 0/0- 0/0-", rows(page));
        assertTrue(text(page, R.id.network_lastupdate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d .+"));
        // The fetched counts are also written to the "networkdata" preferences, which the offline
        // test relies on.
        assertEquals("2", context().getSharedPreferences("networkdata", Context.MODE_PRIVATE).getString("level1", null));
    }

    @Test
    public void cachedRowsShowWhileTheServiceCannotBeReached() throws Exception {
        // The cache is seeded before the page opens, so only these stored values can fill the
        // rows.
        context().getSharedPreferences("networkdata", Context.MODE_PRIVATE).edit().putString("level1", "7")
                .putString("active1", "3").putString("networklastupdate", "01/02/2026 10:00:00 AM").commit();
        // The socket reserves a free port and closes at the end of the try, so http.proxyPort
        // points at a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        View page = networkPage();
        waitFor(() -> page.findViewById(R.id.prgress_network).getVisibility() == View.GONE);
        // Only level 1 was cached, so the other seven fall back to 0/0 with the inactive icon.
        assertEquals("7/3+ 0/0- 0/0- 0/0- 0/0- 0/0- 0/0- 0/0-", rows(page));
        assertEquals("01/02/2026 10:00:00 AM", text(page, R.id.network_lastupdate));
    }

    @Test
    public void refreshFetchesAgainAtMostOnceInFourSeconds() throws Exception {
        View page = networkPage();
        View progress = page.findViewById(R.id.networkrefreshprogress);
        waitFor(() -> text(page, USERS[0]).equals("2") && progress.getVisibility() == View.INVISIBLE);
        // A third active referral is added under me, so a fresh fetch must change level 1 from 2/1
        // to 3/2.
        TestSupport.register(TestSupport.newEmail(), me, true);

        // The clock moves five seconds, which is past the four-second throttle, so the click below
        // counts as a new refresh.
        TestSupport.advanceClock();
        page.findViewById(R.id.networkrefreshlayout).performClick();
        // The progress indicator turns visible synchronously within the click, before any answer
        // arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> text(page, USERS[0]).equals("3") && progress.getVisibility() == View.INVISIBLE);
        assertEquals("2", text(page, ACTIVE[0]));

        page.findViewById(R.id.networkrefreshlayout).performClick();
        // The clock has not moved since the last refresh, so this click is ignored and the
        // indicator stays invisible.
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    /** Every load and refresh goes through one request queue, so no request threads pile up. */
    @Test
    public void refreshesStartNoNewRequestThreads() {
        View page = networkPage();
        View progress = page.findViewById(R.id.networkrefreshprogress);
        // The count is taken only after the first load has finished, so the dispatcher threads of
        // that load are already included.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        long threads = requestThreads();
        for (int i = 0; i < 2; i++) {
            TestSupport.advanceClock();
            page.findViewById(R.id.networkrefreshlayout).performClick();
            waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        }
        assertEquals(threads, requestThreads());
    }

    static long requestThreads() {
        // Volley runs one NetworkDispatcher thread per dispatcher of a request queue, so creating
        // a new queue on each refresh would raise this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void levelPanelListsTheDirectReferrals() {
        View page = networkPage();
        // A tap on level 1's area should start Level_detail, and its intent is captured rather
        // than followed.
        page.findViewById(R.id.level_dummy_layout11).performClick();
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Level_detail.class.getName(), next.getComponent().getClassName());

        // The captured intent is passed on, so the detail screen receives whatever extras the tap
        // attached.
        Level_detail detail = Robolectric.buildActivity(Level_detail.class, next).setup().get();
        RecyclerView list = detail.findViewById(R.id.level_detail_recycler);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList(a + " Active+", b + " Inactive-"), detailRows(list));
    }

    @Test
    public void levelDetailWithoutReferralsSaysSo() throws Exception {
        // The user is signed in as b, who has no referrals. Level_detail is then built without an
        // intent.
        TestSupport.signIn(b, "10002");
        Level_detail detail = Robolectric.buildActivity(Level_detail.class).setup().get();
        RecyclerView list = detail.findViewById(R.id.level_detail_recycler);
        waitFor(() -> list.getAdapter() != null);
        // An empty list still yields one row that carries the placeholder text and the inactive
        // state.
        assertEquals(Arrays.asList("No Current Users Inactive-"), detailRows(list));
    }

    static ArrayList<String> detailRows(RecyclerView list) {
        ArrayList<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder of view type 0 is created for each position, so nothing carries over
            // from the previous row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            TextView user = holder.itemView.findViewById(R.id.level_detail_user);
            boolean active = resourceOf(user.getCompoundDrawables()[0]) == R.drawable.ic_active;
            // Each row reads as "user status" plus "+" or "-" from the user field's left icon.
            rows.add(user.getText() + " " + text(holder.itemView, R.id.level_detail_status) + (active ? "+" : "-"));
        }
        return rows;
    }

    @Test
    public void levelRecyclerAdapterBindsEightLevelsInItsRows() {
        ArrayList root = new ArrayList();
        for (int i = 0; i < 8; i++) {
            // The counts alternate: i = 0 gives "8", i = 1 gives "0", i = 2 gives "6", and so on,
            // so even rows are non-zero and odd rows are zero.
            root.add(new ArrayList(Arrays.asList("" + (i % 2 == 0 ? 8 - i : 0), "status " + i)));
        }
        LevelRecyclerAdapter adapter = new LevelRecyclerAdapter(root, context());
        assertEquals(8, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(context());

        LevelRecyclerAdapter.ViewHolderr first = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(first, 0);
        assertEquals("Level 1", first.name.getText().toString());
        // Only the first row gets the dark background and the visible image.
        assertEquals(context().getResources().getColor(R.color.colorDark), ((ColorDrawable) first.linearLayout.getBackground()).getColor());
        assertEquals(View.VISIBLE, first.imageView.getVisibility());

        // One holder recycled through the other rows: the icon follows each row's count.
        LevelRecyclerAdapter.ViewHolderr holder = adapter.createViewHolder(parent, 0);
        // With one holder rebound through rows 1 to 7, the icon flips between active and inactive,
        // so binding must set it in both directions.
        for (int i = 1; i < 8; i++) {
            adapter.bindViewHolder(holder, i);
            assertEquals("Level " + (i + 1), holder.name.getText().toString());
            assertEquals(root.get(i), Arrays.asList(holder.count.getText().toString(), holder.status.getText().toString()));
            assertEquals(i % 2 == 0 ? R.drawable.ic_active : R.drawable.ic_inactive, resourceOf(holder.name.getCompoundDrawables()[0]));
            assertEquals(View.GONE, holder.imageView.getVisibility());
        }
    }
}
