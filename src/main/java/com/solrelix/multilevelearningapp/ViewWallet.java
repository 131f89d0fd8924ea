/*
 * Shows the user's wallet by posting the stored referral code and email to the wallet-detail
 * endpoint, then filling the total balance, the withdrawable amount and up to three saved payout
 * rows from the JSON reply. The withdrawable amount is 3.5 percent of the "active" balance,
 * floored to two decimals by trun() and kept in topmoney. Tapping a payout row passes its mode
 * label, detail text and topmoney to the Money screen and closes this one, while adduser() opens
 * AddAccountDetails instead. Row taps and adduser() share one 2-second debounce timestamp. A
 * rectangle banner ad fills its own container and is destroyed with the activity.
 */
package com.solrelix.multilevelearningapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewWallet extends AppCompatActivity {

    TextView walletmode1, walletmode2, walletmode3, walletdetail1, walletdetail2, walletdetail3, total_money, with_money, walletnote;
    LinearLayout walletlayout1, walletlayout2, walletlayout3, splitter;
    Button adduserbtn;
    int flag = 0;
    /**
     * Time of the last accepted row tap, taken from SystemClock.elapsedRealtime(). The three row
     * listeners and adduser() compare against it, so a second tap within 2000 ms is ignored. The
     * clock is monotonic, so changing the device time does not shift the window.
     */
    private long mLastClickTime = 0;
    ProgressBar progressBar;
    /**
     * Withdrawable amount in rupees, parsed back from trun() so it has at most two decimals. It
     * stays 0 until a reply with a balance object arrives, and until then a row tap passes "0.0"
     * as the money extra.
     */
    double topmoney = 0;
    AlertDialog.Builder builder;

    String param1;
    String param2;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_wallet);

        AudienceNetworkAds.initialize(getApplicationContext());

        getSupportActionBar().hide();

        walletmode1 = findViewById(R.id.wallet_mode1);
        walletmode2 = findViewById(R.id.wallet_mode2);
        walletmode3 = findViewById(R.id.wallet_mode3);
        walletdetail1 = findViewById(R.id.wallet_detail1);
        walletdetail2 = findViewById(R.id.wallet_detail2);
        walletdetail3 = findViewById(R.id.wallet_detail3);
        splitter = findViewById(R.id.splitter);
        walletlayout1 = findViewById(R.id.walletlayout1);
        walletlayout2 = findViewById(R.id.walletlayout2);
        walletlayout3 = findViewById(R.id.walletlayout3);
        total_money = findViewById(R.id.wallet_money);
        with_money = findViewById(R.id.wallet_withdrawable);
        adduserbtn = findViewById(R.id.adduserbtn);
        walletnote = findViewById(R.id.walletnote);
        builder = new AlertDialog.Builder(this);

        progressBar = findViewById(R.id.prgress_wallet);
        // The spinner stays visible until the wallet request ends; the success, parse-failure and
        // error paths each hide it.
        progressBar.setVisibility(View.VISIBLE);

        // Fixed 250-dp rectangle banner built on the application context; onDestroy() releases it.
        adView = new AdView(getApplicationContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container_viewwallet);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // Every callback of this listener is empty, so load failures, clicks and impressions are
        // ignored without any message to the user.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Connection supplies both the shared queue and the endpoint; Volley sends this POST as a
        // form whose fields come from getParams() below.
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.walletDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first so the spinner goes away even when the reply is malformed and the
                // catch below runs.
                progressBar.setVisibility(View.GONE);
                try {
                    //convert the string to JSONObject
                    if (response != null) {
                        // Expected shape: "server_response" is an array whose index 0 is the list
                        // of payout modes and index 1 is an object holding the "active" balance.
                        // If the key is absent, optJSONArray returns null, the next call throws,
                        // and the catch shows the toast.
                        JSONArray jsonArray1 = new JSONObject(response).optJSONArray("server_response");
                        // isNull is true both for a JSON null and for an index past the end, so a
                        // one-element reply skips the balance and leaves both amount views
                        // untouched.
                        if (!jsonArray1.isNull(1)) {
                            JSONObject JA = jsonArray1.getJSONObject(1);
                            // Worked example: active "1000" gives 1000 * 3.5 / 100 = 35.0, trun
                            // returns "35.0" and topmoney becomes 35.0; active "123.456" gives
                            // 4.32096, floored to 4.32. Parsing the string back makes topmoney
                            // equal the shown value.
                            topmoney = Double.parseDouble(trun(( Double.parseDouble(""+JA.getString("active"))* 3.5)/100));
                            // The total is floored too, so 123.456 shows as "₹ 123.45"; trun drops
                            // trailing zeros, so 50 shows as "₹ 50.0".
                            total_money.setText("₹ " + trun(Double.parseDouble(""+JA.getString("active"))));
                            with_money.setText("₹ " + trun(( Double.parseDouble(""+JA.getString("active"))* 3.5)/100));
                        }
                        if (!jsonArray1.isNull(0)) {
                            JSONArray ja = jsonArray1.getJSONArray(0);
                            // An empty mode list, or a null first entry, shows the explanatory
                            // note and the add button with no rows.
                            if (ja.isNull(0)) {
                                walletnote.setVisibility(View.VISIBLE);
                                adduserbtn.setVisibility(View.VISIBLE);
                            } else {
                                // With one or two modes saved there is room for more, so the add
                                // button and splitter are shown; with three, neither is made
                                // visible here.
                                if (ja.length() <= 2) {
                                    adduserbtn.setVisibility(View.VISIBLE);
                                    splitter.setVisibility(View.VISIBLE);
                                }
                                if (ja.length() > 0)
                                    adduserbtn.setText("Add another Mode");
                            }

                            // Each of the three slots is filled the same way: "upi" shows the upi
                            // field, "bank" the account_no field and "paytm" the contact field. A
                            // mode matching none of these keeps the layout's label texts, but the
                            // row is still made visible. Entries beyond index 2 are never shown.
                            if (!ja.isNull(0)) {
                                JSONObject JA = ja.getJSONObject(0);
                                if (JA.getString("mode").toString().equals("upi")) {
                                    walletmode1.setText("UPI");
                                    walletdetail1.setText(JA.getString("upi"));
                                } else if (JA.getString("mode").toString().equals("bank")) {
                                    walletmode1.setText("Bank Transfer");
                                    walletdetail1.setText(JA.getString("account_no"));
                                } else if (JA.getString("mode").toString().equals("paytm")) {
                                    walletmode1.setText("PayTm");
                                    walletdetail1.setText(JA.getString("contact"));
                                }
                                walletlayout1.setVisibility(View.VISIBLE);
                            }

                            if (!ja.isNull(1)) {
                                JSONObject JA = ja.getJSONObject(1);
                                if (JA.getString("mode").toString().equals("upi")) {
                                    walletmode2.setText("UPI");
                                    walletdetail2.setText(JA.getString("upi"));
                                } else if (JA.getString("mode").toString().equals("bank")) {
                                    walletmode2.setText("Bank Transfer");
                                    walletdetail2.setText(JA.getString("account_no"));
                                } else if (JA.getString("mode").toString().equals("paytm")) {
                                    walletmode2.setText("PayTm");
                                    walletdetail2.setText(JA.getString("contact"));
                                }
                                walletlayout2.setVisibility(View.VISIBLE);
                            }

                            if (!ja.isNull(2)) {
                                JSONObject JA = ja.getJSONObject(2);
                                if (JA.getString("mode").toString().equals("upi")) {
                                    walletmode3.setText("UPI");
                                    walletdetail3.setText(JA.getString("upi"));
                                } else if (JA.getString("mode").toString().equals("bank")) {
                                    walletmode3.setText("Bank Transfer");
                                    walletdetail3.setText(JA.getString("account_no"));
                                } else if (JA.getString("mode").toString().equals("paytm")) {
                                    walletmode3.setText("PayTm");
                                    walletdetail3.setText(JA.getString("contact"));
                                }
                                walletlayout3.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Missing JSON keys and parseDouble on a non-numeric balance all land here;
                    // views already filled before the failure keep their values.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Something went wrong !! Try again !!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or HTTP error status leaves every wallet view as laid out and
                // only shows the toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Slow Connection !! Try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Form fields for the POST. "bane_id" is the fixed prefix followed by the stored refer
            // code, and "user_id" is the stored email. With no saved user both fall back to
            // "none", giving "cashior_ahriman_none".
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bane_id", "cashior_ahriman_" + getUserRefer());
                params.put("user_id", "" + getUserEmail());
                return params;
            }
        };
        // Queuing only schedules the request; onCreate goes on to attach the row listeners without
        // waiting for the reply.
        requestQueue.add(stringRequest);

        walletlayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap less than 2000 ms after the last accepted tap on any row is dropped, which
                // keeps a double tap from opening Money twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The extras carry exactly what the row shows, for example mode "UPI" and its
                // handle, plus topmoney as a string such as "35.0". finish() then closes this
                // screen so it is not left beneath Money in the back stack.
                Intent next = new Intent(getApplicationContext(), Money.class);
                next.putExtra("mode", walletmode1.getText().toString());
                next.putExtra("detail", walletdetail1.getText().toString());
                next.putExtra("money", "" + topmoney);
                startActivity(next);
                finish();
            }
        });

        // Same debounce and hand-off as row one, using slot two's views.
        walletlayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent next = new Intent(getApplicationContext(), Money.class);
                next.putExtra("mode", walletmode2.getText().toString());
                next.putExtra("detail", walletdetail2.getText().toString());
                next.putExtra("money", "" + topmoney);
                startActivity(next);
                finish();
            }
        });

        // Same for slot three; the extra "" + prefixes do not change the strings passed.
        walletlayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent next = new Intent(getApplicationContext(), Money.class);
                next.putExtra("mode", "" + walletmode3.getText().toString());
                next.putExtra("detail", "" + walletdetail3.getText().toString());
                next.putExtra("money", "" + topmoney);
                startActivity(next);
                finish();
            }
        });
    }

    /**
     * Its View parameter matches the signature that layout click handlers need, and it performs
     * the same action as the system Back key.
     */
    public void back(View view) {
        super.onBackPressed();
    }

    /**
     * Both profile getters read the "userdataa" preferences and return "none" when nothing was
     * saved, and the request sends that value verbatim.
     */
    String getUserRefer() {
        SharedPreferences pref = getSharedPreferences("userdataa", MODE_PRIVATE);
        return pref.getString("refercode", "none");
    }

    String getUserEmail() {
        SharedPreferences pref = getSharedPreferences("userdataa", MODE_PRIVATE);
        return pref.getString("email", "none");
    }

    /**
     * Uses the shared 2-second window, so a tap right after a row tap is ignored; otherwise it
     * opens AddAccountDetails and closes this screen.
     */
    public void adduser(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
            return;
        }
        Intent next = new Intent(getApplicationContext(), AddAccountDetails.class);
        startActivity(next);
        finish();
    }

    /**
     * Truncates toward negative infinity at two decimals and returns the double's string form, so
     * 4.32096 becomes "4.32", 35 becomes "35.0" and -1.234 becomes "-1.24". BigDecimal.valueOf
     * starts from the double's shortest decimal text, so 0.29 stays 0.29 instead of being pushed
     * down to 0.28 by binary rounding.
     */
    String trun(double n) {
        return "" + BigDecimal.valueOf(n).setScale(2, RoundingMode.FLOOR).doubleValue();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
