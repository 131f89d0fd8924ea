/*
 * Shows the home tab: member counts and rupee amounts read from the "userdataa" preferences, a
 * refer code that can be copied, two banner images in a flipper, a rectangle ad and a horizontal
 * list of top earners fetched by a POST request. onCreateView stores the push token and registers
 * MyBroadcastReceiver. Each time that receiver gets its broadcast, it hides the progress bar,
 * makes the refresh row clickable again and redraws the figures through refreshLayout. A TestClass
 * is created at start and on each accepted refresh tap, and the row stays unclickable from then
 * until the next broadcast.
 */
package com.solrelix.multilevelearningapp;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment {

    ViewFlipper flipper;
    TextView level_status,refer_txt,lastupdatetxt;
    LinearLayout home_network,refreshlayout,topearnerlay;
    ProgressBar progressBar;
    RecyclerView recyclerView,homerecycle;
    private AdView adView;
    private AdView adView2;
    TextView totalmember,active,totalmoney,expected,withdraw;

    /**
     * root holds one four-string list per top earner; child is replaced for each array entry, so
     * no two rows share a list.
     */
    ArrayList root,child;

    ViewPager viewPager;
    /**
     * The pager is kept so the network row can switch pages; the no-argument constructor below
     * leaves it unset.
     */
    Home(ViewPager viewPager) {
        this.viewPager=viewPager;
    }
    Home(){

    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
        // Pairs with the registration in onCreateView, so each view lifetime has exactly one
        // registered receiver.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
    /**
     * Formats the current date as eight digits: four for the year, then two each for month and
     * day.
     */
    private String getDateTime() {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd");
        Date date = new Date();
       return  dateFormat.format(date);
    }
    /**
     * Shared by the refresh and refer-code listeners, so an accepted tap on either restarts both
     * debounce windows.
     */
    private long mLastClickTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved to the "demo" preferences.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("demo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("token",refreshedToken);
        editor.commit();

        // Registered on the activity while this view lives; onDestroyView unregisters it.
        receiver=new MyBroadcastReceiver();
        getActivity().registerReceiver(receiver,new IntentFilter("com.example.ACTION_SOMETHING"));
        // Keeps this fragment instance across activity recreation, so fields such as viewPager
        // survive while the view is rebuilt.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initializes the ad SDK before the AdView built later in this method loads.
        AudienceNetworkAds.initialize(getActivity());
        flipper=view.findViewById(R.id.flipper);
        level_status=view.findViewById(R.id.home_level_status);
        home_network=view.findViewById(R.id.home_network_layout);
        refer_txt=view.findViewById(R.id.home_refer_code_txt);
        recyclerView=view.findViewById(R.id.home_recycler_top);
        lastupdatetxt=view.findViewById(R.id.home_lastupdate);
        refreshlayout=view.findViewById(R.id.homerefreshlayout);
        homerecycle=view.findViewById(R.id.homerecyclenews);
        progressBar=view.findViewById(R.id.homerefreshprogress);
        totalmember=view.findViewById(R.id.totalmember);
        active=view.findViewById(R.id.activemember);
        totalmoney=view.findViewById(R.id.totalmoney);
        expected=view.findViewById(R.id.expectedmoney);
        topearnerlay=view.findViewById(R.id.topearnerlay);
        withdraw=view.findViewById(R.id.withdrawablemoney);
        new TestClass(getActivity());
        // Only MyBroadcastReceiver.onReceive makes the row clickable again, so no refresh can
        // start from it before the broadcast arrives.
        refreshlayout.setClickable(false);
        // Fills the figures from what is already stored, so the screen is not blank while the
        // refresh runs.
        refreshLayout(getActivity().getSharedPreferences("userdataa",Context.MODE_PRIVATE));

        // Stays visible until the receiver hides it.
        progressBar.setVisibility(View.VISIBLE);
        refreshlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops taps within 4000 ms of the last accepted one; elapsedRealtime is
                // unaffected by wall-clock changes. For example, last tap at 10,000 ms and a new
                // tap at 13,500 ms gives 3,500 < 4000, so the tap is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 4000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                progressBar.setVisibility(View.VISIBLE);
               refreshlayout.setClickable(false);
                new TestClass(getActivity());
            }
        });

        final SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userdataa",Context.MODE_PRIVATE);
        // With no stored code, the text ends after "is ".
        refer_txt.setText("Your Refer Code is "+sharedPreferences.getString("refercode",""));
        lastupdatetxt.setText((sharedPreferences.getString("lastupdatedhome","N/A")));
        refer_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses a 1000 ms window but the same timestamp as the refresh row, so a refresh
                // tap also blocks a copy for one second.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userdataa",Context.MODE_PRIVATE);
                ClipboardManager clipboard = (ClipboardManager) getActivity().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored refer code, as the toast says.
                ClipData clip = ClipData.newPlainText("label", sharedPreferences.getString("refercode","")+"");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Refer Code Copied", Toast.LENGTH_SHORT).show();

            }
        });

        level_status.setText("Loading ...");

        home_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 3 is the Network page in HomeViewPagerAdapter.
                viewPager.setCurrentItem(3);
            }
        });
        // Show the stored level status once the background refresh has had time to finish
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed five-second wait that is not tied to the broadcast; any exception,
                    // including an interrupt, ends the thread without updating the text.
                    Thread.sleep(5000);
                    final SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userdataa",Context.MODE_PRIVATE);
                    // post moves the update to the UI thread, since views cannot be changed from
                    // this background thread.
                    level_status.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shows level 0 when nothing is stored yet.
                            level_status.setText("      Operating Network on Level "+sharedPreferences.getString("levelstatus","0"));
                            lastupdatetxt.setText((sharedPreferences.getString("lastupdatedhome","N/A")));
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
        thread.start();

        // Children slide in from the right and out to the left as the flipper advances.
        flipper.setInAnimation(getActivity(), R.anim.enter_from_right);
        flipper.setOutAnimation(getActivity(), R.anim.exit_from_left);


       adView = new com.facebook.ads.AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = view.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        ImageView imageView=new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView imageView2=new ImageView(getActivity());
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each image is added only when its load succeeds, so the flipper can end with zero, one
        // or two children, in the order the loads complete.
        Picasso.get().load(Connection.bannerurl1).error(R.drawable.ic_error_black_24dp)
                .placeholder(R.drawable.ic_getting).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        flipper.addView(imageView);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        Picasso.get().load(Connection.bannerurl2).error(R.drawable.ic_error_black_24dp)
                .placeholder(R.drawable.ic_getting).into(imageView2, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        flipper.addView(imageView2);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        // Reset on each view creation, so a rebuilt view does not append to the previous list.
        root=new ArrayList();
        child=new ArrayList();
        RequestQueue requestQueue= Connection.queue(getActivity());
        StringRequest stringRequest2=new StringRequest(Request.Method.POST, Connection.topearn, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Shown for any successful response, even if parsing below fails.
                topearnerlay.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("server_response");
                    // Each entry must be an array of at least four values, each turned into a
                    // string by concatenation. A bad entry stops the loop there; rows already
                    // added stay and the adapter is still set.
                    for (int k=0;k<jsonArray.length();k++)
                    {
                        child=new ArrayList();
                        JSONArray pdata2=jsonArray.getJSONArray(k);
                        child.add(""+pdata2.get(0));
                        child.add(""+pdata2.get(1));
                        child.add(""+pdata2.get(2));
                        child.add(""+pdata2.get(3));
                        root.add(child);
                    }

                } catch (Exception e) {

                }
                // Set after the loop so the adapter sees every parsed row.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
                topearnerrecycler recycler=new topearnerrecycler(getActivity(),root);
                recyclerView.setAdapter(recycler);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map getParams(){
                Map params=new HashMap();
                return params;
            }
        };
        requestQueue.add(stringRequest2);

    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // registerReceiver without a handler delivers on the main thread, so views can be
            // changed directly here.
            progressBar.setVisibility(View.INVISIBLE);
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userdataa",Context.MODE_PRIVATE);
            refreshlayout.setClickable(true);
            refreshLayout(sharedPreferences);


        }
    }

    /**
     * Each missing key shows as "N/A", so an unknown amount reads "₹ N/A".
     */
    public void refreshLayout(SharedPreferences sharedPreferences){
        totalmember.setText(""+sharedPreferences.getString("totalmember","N/A"));
        active.setText(""+sharedPreferences.getString("activemember","N/A"));
        totalmoney.setText("₹ "+sharedPreferences.getString("networkmoney","N/A"));
        expected.setText("₹ "+sharedPreferences.getString("expectedpayablemoney","N/A"));
        withdraw.setText("₹ "+sharedPreferences.getString("totalwithdrawal","N/A"));
        lastupdatetxt.setText(""+sharedPreferences.getString("lastupdatedhome","N/A"));

    }
    /**
     * Kept so onDestroyView unregisters the same instance that onCreateView registered.
     */
    public MyBroadcastReceiver receiver;

}
