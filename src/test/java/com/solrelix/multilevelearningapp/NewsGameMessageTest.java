/*
 * Covers the News page, the Game page, a push message and the instance-id toast inside a signed-in
 * Home_Activity. Each test builds its own activity in setUp. The expected news rows are computed
 * independently from the stub service's article file by expectedRows and then compared row by row
 * after assertRows forces a layout. The Game test rotates the device through rotate, which
 * delivers a configuration change to the same activity. The push test drives
 * FirebaseMessagesService directly and reads the notifications it posts.
 */
package com.solrelix.multilevelearningapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServices;

/** The News and Game pages, a push message, and the instance id toast. */
@RunWith(RobolectricTestRunner.class)
public class NewsGameMessageTest {

    private ActivityController<Home_Activity> controller;

    @Before
    public void setUp() {
        TestSupport.start();
        // A fixed user is saved as signed in, so Home_Activity opens its pages without the sign-up
        // flow.
        TestSupport.signIn("news@mail.example", "10001");
        controller = Robolectric.buildActivity(Home_Activity.class).setup();
    }

    @Test
    public void newsStartsWithTheHindiSearchAndARowTapOpensItsUrl() throws Exception {
        News news = (News) TestSupport.page(controller.get(), 1);
        // The adapter is attached only when the first news answer has been handled.
        TestSupport.waitFor(() -> news.recyclerView.getAdapter() != null);

        assertEquals("Hindi", news.category_txt.getText().toString());
        List<String[]> expected = expectedRows("Hindi");
        List<View> rows = assertRows(news, expected);

        // A tap on the newest row should send an ACTION_VIEW intent whose data is that article's
        // url, index 3 of the expected row.
        rows.get(0).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(expected.get(0)[3], opened.getDataString());
    }

    @Test
    public void eachCategoryTapLoadsTheNextOfEightAndWrapsAround() throws Exception {
        News news = (News) TestSupport.page(controller.get(), 1);
        TestSupport.waitFor(() -> news.recyclerView.getAdapter() != null);

        // Eight taps go round to Hindi; the ninth starts the round again.
        for (String category : new String[]{"business", "entertainment", "technology", "health", "science",
                "sports", "general", "Hindi", "business"}) {
            // The current adapter is kept so the wait below can tell when a new load has replaced
            // it. This assumes each load installs a fresh adapter object.
            RecyclerView.Adapter<?> before = news.recyclerView.getAdapter();
            news.catLayout.performClick();
            TestSupport.waitFor(() -> news.recyclerView.getAdapter() != before);

            assertEquals(category, news.category_txt.getText().toString());
            assertRows(news, expectedRows(category));
        }
    }

    @Test
    public void gamePageLoadsTheGameUrlAndHidesItsBottomAreaInLandscape() throws Exception {
        Game game = (Game) TestSupport.page(controller.get(), 2);
        // The URL comes from the backend's "gameurl" call with no form fields, the same call the
        // page is expected to make.
        String gameUrl = TestSupport.post("gameurl");
        TestSupport.waitFor(() -> shadowOf(game.webView).getLastLoadedUrl() != null);
        assertEquals(gameUrl, shadowOf(game.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, game.bottom_area.getVisibility());

        // Landscape hides the bottom area, and going back to portrait shows it again in the same
        // activity.
        rotate("+land");
        assertEquals(View.GONE, game.bottom_area.getVisibility());
        rotate("+port");
        assertEquals(View.VISIBLE, game.bottom_area.getVisibility());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheLauncher() {
        FirebaseMessagesService service = Robolectric.setupService(FirebaseMessagesService.class);
        // The message carries a data map with "message", a notification title and a notification
        // body.
        service.onMessageReceived(new RemoteMessage(Map.of("message", "m1"), "Level up", "Your network grew"));

        NotificationManager manager = (NotificationManager) TestSupport.context()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Level up", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your network grew", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the content PendingIntent shows where a tap leads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // A message with only a data payload has no notification part; its "message" is the text.
        service.onMessageReceived(new RemoteMessage(Map.of("message", "m2"), null, null));
        // Element 0 is read again and now holds "m2", so the second message's data text is what
        // the notification shows.
        assertEquals("m2", shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void getDeviceImeiToastsTheInstanceId() {
        controller.get().getDeviceIMEI();
        // The expected toast text is "ime1" directly followed by the instance id.
        assertEquals("ime1" + FirebaseInstanceId.getInstance().getId(), ShadowToast.getTextOfLatestToast());
    }

    /** Rotates the device as the system does for an activity that handles orientation itself. */
    private void rotate(String qualifiers) {
        // Changing the qualifiers alone does not notify the activity, so the new configuration is
        // passed to configurationChange explicitly.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    /** Lays out the list and checks each row's source, title and text; returns the rows. */
    private static List<View> assertRows(News news, List<String[]> expected) {
        RecyclerView list = news.recyclerView;
        // The exact 1080 by 5000 measure and layout make the RecyclerView create its rows, and the
        // height must fit every expected row for the child count to match.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals(expected.size(), list.getChildCount());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            View row = list.getChildAt(i);
            String[] want = expected.get(i);
            // Only source, title and text are compared here. The url is checked by the tap test.
            assertEquals(Arrays.asList(want[0], want[1], want[2]), Arrays.asList(text(row, R.id.news_source),
                    text(row, R.id.news_title), text(row, R.id.news_text)));
            rows.add(row);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The rows the news service's data file implies, newest first: [source, title, text, url]. Hindi is
     * the search for the words news, in and hindi (text from description); a category is India's
     * headlines of that category (text from content); text under 200 characters shows the title.
     */
    private static List<String[]> expectedRows(String category) throws Exception {
        JSONArray articles;
        try (InputStream in = StubServices.class.getResourceAsStream("news-articles.json")) {
            articles = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("articles");
        }
        boolean hindi = category.equals("Hindi");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            List<String> words = Arrays.asList((a.getString("title") + " " + a.getString("description") + " "
                    + a.getString("content")).toLowerCase().split("[^\\p{L}\\p{N}]+"));
            // The Hindi search needs all three words anywhere in title, description or content. A
            // category needs country "in" and an equal category.
            if (hindi ? words.containsAll(Arrays.asList("news", "in", "hindi"))
                    : a.getString("country").equals("in") && a.getString("category").equals(category)) {
                found.add(a);
            }
        }
        // The sort is newest first by comparing the publishedAt strings in reverse, and optString
        // gives "" for a missing value, so such articles sort last.
        found.sort((x, y) -> y.optString("publishedAt").compareTo(x.optString("publishedAt")));
        // An empty category would make the row checks pass vacuously, so it fails here instead.
        assertFalse(category + " has articles", found.isEmpty());
        List<String[]> rows = new ArrayList<>();
        for (JSONObject a : found) {
            String text = a.getString(hindi ? "description" : "content");
            rows.add(new String[]{a.getString("source"), a.getString("title"),
                    text.length() < 200 ? a.getString("title") : text, a.getString("url")});
        }
        return rows;
    }
}
