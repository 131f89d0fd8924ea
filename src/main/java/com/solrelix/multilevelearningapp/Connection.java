/*
 * Every endpoint constant is base followed by one fixed path name, so all fifteen move together if
 * base changes. The queue is built on the first call to queue(Context) and the same instance is
 * returned afterwards. The two dialogs are stateless static helpers, and each call builds and
 * shows a new dialog.
 */
package com.solrelix.multilevelearningapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The backend's addresses, the one request queue every screen sends through, and the two dialogs
 * the screens show when they can't reach it.
 */
public class Connection {

    /**
     * base ends with a slash, so each name below joins as its own path segment; for example, login
     * is base followed by "login".
     */
    static final String base = "http://backend.example/app/index.php/";
    static final String login = base + "login";
    static final String checkparent = base + "checkparent";
    static final String logic = base + "logic";
    static final String first = base + "first";
    static final String topearn = base + "topearn";
    static final String walletDetail = base + "walletDetail";
    static final String authorize = base + "authorize";
    static final String authenticate = base + "authenticate";
    static final String addbene = base + "addbene";
    static final String paypal = base + "paypal";
    static final String transfer = base + "transfer";
    static final String transactions = base + "transactions";
    static final String gameurl = base + "gameurl";
    static final String bannerurl1 = base + "bannerurl1";
    static final String bannerurl2 = base + "bannerurl2";

    /**
     * Null until the first queue call, and shared by all callers after that. The synchronized
     * accessor keeps two threads from building two queues.
     */
    private static RequestQueue queue;

    /**
     * Made once, on the application context, so its worker threads start once and hold no screen.
     */
    static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog. The context must be
     * able to show a window, such as an Activity.
     */
    static void showConnectionError(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Check your connection and Try Again !!")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Asks again for the permissions ReferCode asks for, under the same request code 7.
     */
    static void showPermBox(final Activity activity) {
        // The dialog is not cancelable, so neither back nor an outside tap closes it. The only way
        // out is Allow, which dismisses it and asks for the four permissions again.
        new AlertDialog.Builder(activity)
                .setTitle("Permission Required")
                .setMessage("Allow phone and storage access to register this device !!")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user's answer comes back to the activity's
                        // onRequestPermissionsResult under request code 7.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
                    }
                })
                .show();
    }
}
