package com.solrelix.multilevelearningapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StubServices;

/** The tests' shared steps: the stub services, form posts to them, users, and waiting for the app. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the services, and sets up what a device has before the app starts. */
    static void start() {
        StubServices.start().reset();
        // Robolectric creates no provider that the manifest declares; Picasso.get() needs its own.
        // Robolectric also quits a test's background loopers, so each test gets a new Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A real device has been up for a while; the app's double-click guards compare against 0.
        if (SystemClock.elapsedRealtime() < 10000) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        }
    }

    /** Lets time pass, as between a user's clicks. */
    static void advanceClock() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /** POSTs a form to the backend call, as the app does, and returns the answer. */
    static String post(String call, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Connection.base + call).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Registers a user under parent ("none" for none), active or not, and returns its refer code. */
    static String register(String email, String parent, boolean active) throws Exception {
        String answer = post("login", "user_id", email, "parent_id", parent, "name", "User " + email,
                "fbid", "device-" + email, "flag", "" + active, "fcm", "t", "image_url", "http://img.example/" + email,
                "4ASDFGH56jkl", "4ASDFGH56jkl");
        return new JSONObject(answer).getJSONArray("server_response").getString(1);
    }

    /** Saves the signed-up user in "userdataa", as ReferCode does after a valid login. */
    static void signIn(String email, String refercode) {
        context().getSharedPreferences("userdataa", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("name", "User " + email)
                .putString("refercode", refercode).putString("imageurl", "http://img.example/" + email).commit();
    }

    /** The pager's page at position, as HomeViewPagerAdapter made it. */
    static Fragment page(Home_Activity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_container + ":" + position);
    }

    /** The shown view under root whose text is text, as a user finds a button by its word. */
    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The resource a drawable was made from, e.g. R.drawable.ic_active. */
    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, as answers from the services arrive. The
     * clock moves with real time, so delayed messages (Picasso's batches) are delivered too.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
        fail("timed out waiting for the app");
    }
}
