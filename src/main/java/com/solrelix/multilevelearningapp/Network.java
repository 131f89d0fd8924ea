/*
 * Shows eight rows of per-level counts, each a level value and an active value, and keeps them in
 * the "networkdata" preferences. At view creation it fires a POST through `loadit`, then at once
 * fills the rows from the cached preferences, so stored or zero values show until the server
 * answers. A successful response is parsed into a flat list of sixteen strings in level/active
 * pairs. That list is written to the preference editor with a timestamp and passed to
 * `setNetworkData`, the single method that updates the rows. The refresh layout stays disabled
 * until `setNetworkData` first runs, and after that taps on it are throttled to one per four
 * seconds.
 */
package com.solrelix.multilevelearningapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Network extends Fragment {


    public Network() {
        // Required empty public constructor
    }

    /**
     * Row widgets for levels 1 to 8: `tvt` shows the level value, `tva` the active value, and
     * `tvm` is the row title whose left icon reflects whether the level value is above zero.
     */
    TextView tva1, tva2, tva3, tva4, tva5, tva6, tva7, tva8;
    TextView tvt1, tvt2, tvt3, tvt4, tvt5, tvt6, tvt7, tvt8;
    TextView tvm1, tvm2, tvm3, tvm4, tvm5, tvm6, tvm7, tvm8;
    LinearLayout detail, netrefreshlay;
    ProgressBar progressBar, netprogress;
    TextView lastupdatetext;
    String email;
    /**
     * `child` is the flat list of sixteen strings in level/active order consumed by
     * `setNetworkData`; every load builds a new list instead of appending to the old one.
     */
    ArrayList child, root;
    SharedPreferences sharedPreferences4;
    /**
     * A single editor is created once and reused by every response; its `putString` calls are only
     * persisted when `commit` runs after a successful parse.
     */
    SharedPreferences.Editor netsp;

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.prgress_network);
        // The main spinner stays visible until the first response or error hides it; it is never
        // shown again, so later refreshes use `netprogress` instead.
        progressBar.setVisibility(View.VISIBLE);
        netprogress = view.findViewById(R.id.networkrefreshprogress);
        lastupdatetext = view.findViewById(R.id.network_lastupdate);
        netrefreshlay = view.findViewById(R.id.networkrefreshlayout);

        detail = view.findViewById(R.id.level_dummy_layout11);
        tvt1 = view.findViewById(R.id.level_user1);
        tvt2 = view.findViewById(R.id.level_user2);
        tvt3 = view.findViewById(R.id.level_user3);
        tvt4 = view.findViewById(R.id.level_user4);
        tvt5 = view.findViewById(R.id.level_user5);
        tvt6 = view.findViewById(R.id.level_user6);
        tvt7 = view.findViewById(R.id.level_user7);
        tvt8 = view.findViewById(R.id.level_user8);

        tva1 = view.findViewById(R.id.level_active1);
        tva2 = view.findViewById(R.id.level_active2);
        tva3 = view.findViewById(R.id.level_active3);
        tva4 = view.findViewById(R.id.level_active4);
        tva5 = view.findViewById(R.id.level_active5);
        tva6 = view.findViewById(R.id.level_active6);
        tva7 = view.findViewById(R.id.level_active7);
        tva8 = view.findViewById(R.id.level_active8);

        tvm1 = view.findViewById(R.id.level_title1);
        tvm2 = view.findViewById(R.id.level_title2);
        tvm3 = view.findViewById(R.id.level_title3);
        tvm4 = view.findViewById(R.id.level_title4);
        tvm5 = view.findViewById(R.id.level_title5);
        tvm6 = view.findViewById(R.id.level_title6);
        tvm7 = view.findViewById(R.id.level_title7);
        tvm8 = view.findViewById(R.id.level_title8);

        // Disabled until `setNetworkData` runs, which re-enables it at its end, so refresh cannot
        // be tapped before the rows hold values.
        netrefreshlay.setEnabled(false);

        // `netsp` is only assigned further down, but Volley delivers the callbacks later on the
        // main thread, after this method has returned, so the editor exists by the time a response
        // is handled.
        loadit();

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Level_detail.class);
                getActivity().startActivity(intent);
            }
        });
        netrefreshlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps within 4000 ms of the last accepted one; for example, a tap at
                // 12500 ms after an accepted one at 10000 ms gives 2500, which is under 4000 and
                // is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 4000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                netprogress.setVisibility(View.VISIBLE);
                loadit();
            }
        });
        sharedPreferences4 = getActivity().getSharedPreferences("networkdata", Context.MODE_PRIVATE);
        // Shows the stored timestamp of the last successful update, or "N/A" when no update has
        // ever been committed.
        lastupdatetext.setText(sharedPreferences4.getString("networklastupdate", "N/A"));

        netsp = sharedPreferences4.edit();
        netprogress.setVisibility(View.VISIBLE);
        // Fills the rows from the cache, or "0" for missing keys, before the network answers, and
        // this also enables the refresh layout. `netprogress` stays visible until a response or
        // error callback hides it.
        loadnetsp(sharedPreferences4);

        // The completion callback is empty, and the ad request below does not wait for
        // initialization to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = view.findViewById(R.id.adView_net);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Elapsed-realtime stamp of the last accepted refresh tap. Starting at 0 lets the first tap
     * through once the device has been up longer than four seconds.
     */
    private long mLastClickTime = 0;

    /**
     * Posts the stored email as `user_id` and, on success, refreshes the rows, the cache and the
     * timestamp. On an error or parse failure the rows keep their current values and only the
     * spinners are hidden.
     */
    void loadit() {
        SharedPreferences sp = getActivity().getSharedPreferences("userdataa", Context.MODE_PRIVATE);
        email = sp.getString("email", "");
        RequestQueue requestQueue = Connection.queue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.logic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both spinners are hidden before parsing, so they also go away when parsing
                // fails.
                progressBar.setVisibility(View.GONE);
                netprogress.setVisibility(View.INVISIBLE);
                child = new ArrayList();
                root = new ArrayList();
                if (response != null) {
                    try {

                        JSONObject jsonObject1 = new JSONObject(response);
                        // Only the first object of `server_response` is read. If the array is
                        // missing, `optJSONArray` returns null and the next call throws, which
                        // lands in the catch below.
                        JSONArray jsonArray = jsonObject1.optJSONArray("server_response");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        // Pairs are added in order level1, active1 … level8, active8, which is the
                        // index layout `setNetworkData` expects (level N at index 2N−2, active N
                        // at 2N−1). A missing key throws a `JSONException`, so a partial response
                        // never reaches the rows.
                        child = new ArrayList();
                        child.add(jsonObject.getString("level1"));
                        child.add(jsonObject.getString("active1"));
                        netsp.putString("level1", "" + jsonObject.getString("level1"));
                        netsp.putString("active1", "" + jsonObject.getString("active1"));
                        child.add(jsonObject.getString("level2"));
                        child.add(jsonObject.getString("active2"));
                        netsp.putString("level2", "" + jsonObject.getString("level2"));
                        netsp.putString("active2", "" + jsonObject.getString("active2"));
                        child.add(jsonObject.getString("level3"));
                        child.add(jsonObject.getString("active3"));
                        netsp.putString("level3", "" + jsonObject.getString("level3"));
                        netsp.putString("active3", "" + jsonObject.getString("active3"));
                        child.add(jsonObject.getString("level4"));
                        child.add(jsonObject.getString("active4"));
                        netsp.putString("level4", "" + jsonObject.getString("level4"));
                        netsp.putString("active4", "" + jsonObject.getString("active4"));
                        child.add(jsonObject.getString("level5"));
                        child.add(jsonObject.getString("active5"));
                        netsp.putString("level5", "" + jsonObject.getString("level5"));
                        netsp.putString("active5", "" + jsonObject.getString("active5"));
                        child.add(jsonObject.getString("level6"));
                        child.add(jsonObject.getString("active6"));
                        netsp.putString("level6", "" + jsonObject.getString("level6"));
                        netsp.putString("active6", "" + jsonObject.getString("active6"));
                        child.add(jsonObject.getString("level7"));
                        child.add(jsonObject.getString("active7"));
                        netsp.putString("level7", "" + jsonObject.getString("level7"));
                        netsp.putString("active7", "" + jsonObject.getString("active7"));
                        child.add(jsonObject.getString("level8"));
                        child.add(jsonObject.getString("active8"));
                        netsp.putString("level8", "" + jsonObject.getString("level8"));
                        netsp.putString("active8", "" + jsonObject.getString("active8"));

                        // Runs before the commit, so a level value that is not an integer throws
                        // here and the new values are not committed in this call.
                        setNetworkData(child);

                        String currentDateTimeString = getDateTime();
                        netsp.putString("networklastupdate", "" + currentDateTimeString);
                        lastupdatetext.setText("" + currentDateTimeString);
                        // `commit` writes synchronously on the main thread and persists the counts
                        // and timestamp together.
                        netsp.commit();

                    } catch (Exception e) {
                        // Parse or format failures only hide the refresh spinner; the rows, the
                        // label and the committed cache keep their previous values.
                        netprogress.setVisibility(View.INVISIBLE);

                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                netprogress.setVisibility(View.INVISIBLE);


            }
        }

        ) {
            @Override
            protected Map getParams() {
                // Sent as a form field; if no email is stored, the value is an empty string.
                Map params = new HashMap();
                params.put("user_id", email);
                return params;
            }
        };
        requestQueue.add(stringRequest);

        // Each attempt waits up to 30000 ms for the socket, using Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    String getDateTime() {
        // A 12-hour clock with an AM/PM marker, formatted in the device's default locale and time
        // zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Expects at least sixteen entries in level/active pairs. For row k, the level is at index
     * 2k−2 and the active value at 2k−1. Entries are parsed with `Integer.parseInt`, so a
     * non-integer level value throws `NumberFormatException` and fewer entries throw
     * `IndexOutOfBoundsException`.
     */
    void setNetworkData(ArrayList child) {
        // Picks the active icon only when the level value is above zero. For example, "3" gives
        // the active icon and "0" or "-1" the inactive one; the active value never affects the
        // icon.
        if (Integer.parseInt("" + child.get(0)) > 0) {
            tvm1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);

        tvt1.setText("" + child.get(0));
        tva1.setText("" + child.get(1));


        if (Integer.parseInt("" + child.get(2)) > 0) {
            tvm2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt2.setText("" + child.get(2));
        tva2.setText("" + child.get(3));

        if (Integer.parseInt("" + child.get(4)) > 0) {
            tvm3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt3.setText("" + child.get(4));
        tva3.setText("" + child.get(5));

        if (Integer.parseInt("" + child.get(6)) > 0) {
            tvm4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt4.setText("" + child.get(6));
        tva4.setText("" + child.get(7));
        if (Integer.parseInt("" + child.get(8)) > 0) {
            tvm5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt5.setText("" + child.get(8));
        tva5.setText("" + child.get(9));
        if (Integer.parseInt("" + child.get(10)) > 0) {
            tvm6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt6.setText("" + child.get(10));
        tva6.setText("" + child.get(11));
        if (Integer.parseInt("" + child.get(12)) > 0) {
            tvm7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt7.setText("" + child.get(12));
        tva7.setText("" + child.get(13));
        if (Integer.parseInt("" + child.get(14)) > 0) {
            tvm8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        } else tvm8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        tvt8.setText("" + child.get(14));
        tva8.setText("" + child.get(15));
        // Enabling happens only after all eight rows have been set, so a failure part-way leaves
        // refresh disabled if it was not already enabled.
        netrefreshlay.setEnabled(true);
    }

    /**
     * Reads the sixteen cached values in the same order as the response handler writes them,
     * defaulting each to "0". The display then starts from the last committed counts, or zeros on
     * first run.
     */
    void loadnetsp(SharedPreferences sp1) {
        root = new ArrayList();
        child = new ArrayList();

        child.add(sp1.getString("level1", "0"));
        child.add(sp1.getString("active1", "0"));
        child.add(sp1.getString("level2", "0"));
        child.add(sp1.getString("active2", "0"));
        child.add(sp1.getString("level3", "0"));
        child.add(sp1.getString("active3", "0"));
        child.add(sp1.getString("level4", "0"));
        child.add(sp1.getString("active4", "0"));
        child.add(sp1.getString("level5", "0"));
        child.add(sp1.getString("active5", "0"));
        child.add(sp1.getString("level6", "0"));
        child.add(sp1.getString("active6", "0"));
        child.add(sp1.getString("level7", "0"));
        child.add(sp1.getString("active7", "0"));
        child.add(sp1.getString("level8", "0"));
        child.add(sp1.getString("active8", "0"));


        setNetworkData(child);


    }


}
