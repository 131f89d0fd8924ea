/*
 * Registers a payout mode for the current user, based on the "mode" extra and the detail extras in
 * the launching intent. For most modes it runs three POSTs in a strict chain: getToken fetches a
 * token, VerifyToken checks it, and sendBeneficialDetails submits the stored profile and the
 * intent's account details with that token. Each step starts only from the previous step's success
 * callback. The "paypal/bitcoin" mode instead posts to a separate endpoint through load(). A
 * non-cancelable progress dialog covers the whole flow, and each ending path dismisses it, reveals
 * the button and sets the notice text, except that a successful submission opens ViewWallet, loads
 * an interstitial ad shown 10 seconds after it loads, and finishes.
 */
package com.solrelix.multilevelearningapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    TextView textView;
    Button btn;
    String TAG = "";
    /**
     * Holds the token from the last successful getToken reply. VerifyToken and
     * sendBeneficialDetails use the value passed to them rather than this field.
     */
    String Token = "";
    /**
     * Made non-cancelable below, so only the request callbacks can close it; any new outcome path
     * must dismiss it or the screen stays blocked.
     */
    ProgressDialog progressDialog;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        getSupportActionBar().hide();

        textView = findViewById(R.id.walletnotice);
        btn = findViewById(R.id.walletactbtn);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding User ...Wait !!");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Shown before any request starts, so the user cannot interact with the screen until a
        // callback dismisses it.
        progressDialog.show();
        // The launching intent must carry extras with a "mode" string, otherwise this line throws.
        // The comparison is exact and case-sensitive, so only "paypal/bitcoin" takes the separate
        // route and every other value goes through the token chain.
        if (getIntent().getExtras().getString("mode").equals("paypal/bitcoin")) {
            load();
        } else {
            getToken(Connection.authorize);
        }
    }

    /**
     * First link of the chain: posts an empty form to the given URL, which onCreate sets to
     * Connection.authorize. Both fields are lowercased before comparing, so a reply with status
     * "SUCCESS" and message "Token Generated" still passes and the token under "data" moves on to
     * VerifyToken.
     */
    public void getToken(final String URL) {
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getString("status").toLowerCase().equals("success")) {
                        if (res.getString("message").toLowerCase().equals("token generated")) {
                            JSONObject data = res.getJSONObject("data");
                            Token = data.getString("token");
                            VerifyToken(Token);
                        } else {
                            // A success status with any other message is treated as a failure too.
                            btn.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                        }
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                    }
                } catch (Exception e) {
                    // JSON parse errors and missing "status", "message", "data" or "token" keys
                    // are reported by throwing and end here with the generic message.
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No form fields are sent; the override only returns an empty map.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second link: posts the token as "key" to Connection.authenticate. It goes on to
     * sendBeneficialDetails only when status is "success" and message is "token is valid", both
     * compared without regard to case; any other outcome ends with the generic message and the
     * button shown.
     */
    void VerifyToken(final String tok) {
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.authenticate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getString("status").toLowerCase().equals("success")) {
                        if (res.getString("message").toLowerCase().equals("token is valid")) {
                            sendBeneficialDetails(tok);
                        } else {
                            btn.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                        }
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                    }
                } catch (Exception e) {
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", tok);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the token and the same prefixed refer code that sendBeneficialDetails sends. Both
     * callbacks are empty, so the outcome is never shown to the user and the dialog is not
     * touched.
     */
    void removeBeneficiary(final String toke) {
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://backend.example/app/index.php/removebane", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", toke);
                params.put("baneid", "cashior_ahriman_" + getUserRefer());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Final link: posts the token, the stored name, email and refer code, and the intent's
     * contact, account number, IFSC, address, UPI id, pin and mode to Connection.addbene. The
     * reply is plain text, not JSON, and is matched without regard to case against "success",
     * "invalid" and "overwrite"; anything else gets the "double check your details" notice.
     */
    void sendBeneficialDetails(final String toke) {
        // The dialog is still open from onCreate; only its text changes to mark the last step.
        progressDialog.setMessage("Almost done ...");
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.addbene, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Order on success: dismiss the dialog, open ViewWallet, set up the
                    // interstitial and start loading it, and finally call finish() so this screen
                    // is not kept behind the wallet.
                    if (response.toLowerCase().equals("success")) {
                        progressDialog.dismiss();
                        Intent next = new Intent(getApplicationContext(), ViewWallet.class);
                        startActivity(next);
                        AudienceNetworkAds.initialize(getApplicationContext());
                        // Test ads are turned on only when the ads library's own BuildConfig
                        // reports a debug build, not this app's.
                        if (com.facebook.ads.BuildConfig.DEBUG) {
                            AdSettings.setTestMode(true);
                        }
                        // Built on the application context rather than this activity, which
                        // finishes right after loadAd() is called.
                        interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_INTERSTITIAL_PLACEMENT_ID");
                        // Set listeners for the Interstitial Ad
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Showing is deferred through showAdWithDelay() rather than done
                                // inside this callback.
                                showAdWithDelay();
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
                        interstitialAd.loadAd();
                        finish();
                    } else if (response.toLowerCase().equals("invalid")) {
                        // The server's "invalid" and "overwrite" answers each get their own
                        // notice, and the user stays on this screen with the button shown.
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Sorry !! Credentials already exist !!");
                    } else if (response.toLowerCase().equals("overwrite")) {
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Sorry !! You have already registered \nfor this mode  !!");
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Please double check your details !!\nor\nCheck your connection and Try Again !!");
                    }
                } catch (Exception e) {
                    // Exceptions raised anywhere in the success branch, ad setup included, also
                    // land here, and in that case finish() is not reached.
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the earlier steps, this notice asks the user to check the wallet status
                // or the credentials rather than simply retrying.
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Slow Connection.!!\n Check your current status in Wallet or check credentials !!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The "" + prefix turns a missing extra into the text "null", so a missing "ifsc"
                // extra sends ifsc=null. "phone" has no prefix and passes the extra's value, or
                // null, unchanged. Volley calls this method when it builds the request body, so
                // the extras are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("key", toke);
                params.put("baneid", "cashior_ahriman_" + getUserRefer());
                params.put("name", "" + getUsername());
                params.put("email", "" + getUserEmail());
                params.put("phone", getIntent().getExtras().getString("contact"));
                params.put("bankacc", "" + getIntent().getExtras().getString("accno"));
                params.put("ifsc", "" + getIntent().getExtras().getString("ifsc"));
                params.put("address", "" + getIntent().getExtras().getString("address"));
                params.put("upi", "" + getIntent().getExtras().getString("upi"));
                params.put("pincode", "" + getIntent().getExtras().getString("pin"));
                params.put("mode", "" + getIntent().getExtras().getString("mode"));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The profile getters share the "userdataa" preferences and default to "none", so a missing
     * profile submits the literal "none" for name and email and "cashior_ahriman_none" as the id.
     */
    String getUserEmail() {
        SharedPreferences pref = getSharedPreferences("userdataa", MODE_PRIVATE);
        return pref.getString("email", "none");
    }

    String getUsername() {
        SharedPreferences pref = getSharedPreferences("userdataa", MODE_PRIVATE);
        return pref.getString("name", "none");
    }

    String getUserRefer() {
        SharedPreferences pref = getSharedPreferences("userdataa", MODE_PRIVATE);
        return pref.getString("refercode", "none");
    }

    /**
     * Its View parameter fits a layout click handler; it only closes this screen and sends no
     * request.
     */
    public void retu(View view) {
        finish();
    }

    void load() {
        RequestQueue requestQueue = Connection.queue(getApplicationContext());
        // Alternative route for "paypal/bitcoin": posts the email, contact, address and PayPal
        // email to Connection.paypal. The reply is compared exactly, without lowercasing;
        // "success" and any other answer both end with the dialog dismissed and the button shown,
        // and differ only in the notice text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.paypal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("success")) {
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Sorry.!!\n This mode is not available yet !!");
                } else {
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + getUserEmail());
                params.put("contact", "" + getIntent().getExtras().getString("contact"));
                // Address and pin are joined with a slash into one field; a missing extra appears
                // as "null" on its side of the slash, because string concatenation renders null
                // that way.
                params.put("address", getIntent().getExtras().getString("address") + "/" + getIntent().getExtras().getString("pin"));
                params.put("paypal_email", "" + getIntent().getExtras().getString("paypal"));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    // This method should be called after the Interstitial Ad is loaded
    private void showAdWithDelay() {
        // Ad is ready to be shown, show it with a delay
        new Handler().postDelayed(new Runnable() {
            // Runs about 10 seconds after onAdLoaded on the Looper of the thread that created the
            // Handler; the no-argument Handler constructor requires that thread to have one.
            @Override
            public void run() {
                // Check if interstitialAd has been loaded successfully
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Do not show the ad if it is expired or invalidated
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }
        }, 10 * 1000); // Show the ad after 10 seconds
    }
}
