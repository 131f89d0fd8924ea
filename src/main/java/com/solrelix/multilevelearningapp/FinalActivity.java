/*
 * Runs a wallet withdrawal as a chain of three POST requests and shows the outcome on one screen.
 * onCreate reads the mode and amount extras, starts getToken and shows a progress dialog that
 * cannot be cancelled. getToken's success hands the token to VerifyToken, and VerifyToken's
 * success hands it to transfer, so each step starts only inside the previous step's response
 * listener. Every exit from the chain dismisses the dialog, reveals the button and writes a result
 * message; the background turns green on success, red on most errors and yellow when the transfer
 * request itself fails. After a success an interstitial ad loads and is shown ten seconds later if
 * it is still valid.
 */
package com.solrelix.multilevelearningapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FinalActivity extends AppCompatActivity {

    TextView textView;
    Button btn;
    /**
     * Both are set from the intent extras in onCreate and sent by transfer; mode is first
     * normalized to lower-case keys.
     */
    String amount,mode;
    ImageView imageView;
    ProgressDialog progressDialog;
    /**
     * Holds the token from the authorize response; the chain passes it on as an argument rather
     * than rereading this field.
     */
    String Token;
    int flag=0;
    LinearLayout finallayout;
    /**
     * Created only after a successful transfer; onDestroy destroys and clears it, and the delayed
     * show checks for that.
     */
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        getSupportActionBar().hide();
        // On API 21 and above the layout extends under a transparent status bar; the flag to draw
        // system bar backgrounds is what lets setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

         // Both extras must be present: getString returns null for a missing key and the toString
         // call then throws, so the screen fails before any request is sent.
         mode=getIntent().getExtras().getString("mode").toString();
         amount=getIntent().getExtras().getString("amount").toString();

        // Matching ignores case: "Bank Transfer" becomes "banktransfer", "PAYTM" becomes "paytm"
        // and "UPI" becomes "upi"; any other value is sent as given, case included.
        if(mode.toLowerCase().equals("paytm"))
        {
            mode="paytm";
        }
        if(mode.toLowerCase().equals("bank transfer"))
        {
            mode="banktransfer";
        }
        if(mode.toLowerCase().equals("upi"))
        {
            mode="upi";
        }


        textView=findViewById(R.id.finaltext);
        btn=findViewById(R.id.finalbtn);
        imageView=findViewById(R.id.finalimage);
        // Stays hidden until the chain reaches a result, when every listener reveals it.
        btn.setVisibility(View.INVISIBLE);
        finallayout=findViewById(R.id.finallayout);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wallet and finishes this screen, so back does not return to a
                // completed transaction.
                Intent i=new Intent(getApplicationContext(),ViewWallet.class);
                startActivity(i);
                finish();
            }
        });


        // Only enqueues the first request; its result arrives later through a listener, which
        // dismisses the dialog created below.
        getToken(Connection.authorize);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Executing ...");
        // Neither back nor taps outside can close the dialog, so the screen stays blocked until a
        // listener dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Asks Connection.authorize for a token with an empty POST body. It goes on only when the JSON
     * reply has status "success" and message "token generated", both compared in lower case, and
     * reads the token from data.token; a missing key throws a JSONException that lands in the
     * catch, so every failure path ends on the same red error screen.
     */
    public void getToken(String url)
    {
        RequestQueue queue= Connection.queue(getApplicationContext());
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("status").toLowerCase().equals("success"))
                    {
                        if(jsonObject.getString("message").toLowerCase().equals("token generated"))
                        {
                            JSONObject object=jsonObject.getJSONObject("data");
                            Token=object.getString("token");
                            VerifyToken(Token);
                        }

                        else{

                            // The red error screen shared by every failure path of this step:
                            // error icon, red background, visible button, closed dialog and a
                            // connection hint.
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                            finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                            btn.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                        }
                    }
                    else{
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                        finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                    }

                }
                catch (Exception e)
                {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                    finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
            }
        }){
            @Override
            protected Map getParams() {
                Map<String,String> map=new HashMap<>();

                return  map;

            }
        };
        queue.add(request);

    }

    /**
     * Posts the token as "key" to Connection.authenticate and, only on status "success" with
     * message "token is valid", hands the same token to transfer; any other reply, a parse failure
     * or a network error shows the red error screen. tok is final because the anonymous listener
     * and getParams capture it.
     */
    void VerifyToken(final String tok)
    {
        RequestQueue queue= Connection.queue(getApplicationContext());
        StringRequest request=new StringRequest(Request.Method.POST, Connection.authenticate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("status").toLowerCase().equals("success"))
                    {
                        if(jsonObject.getString("message").toLowerCase().equals("token is valid"))
                        {
                            transfer(tok);

                        }
                        else{
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                            finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                            btn.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");

                        }

                    }

                    else{
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                        finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                    }

                }
                catch (Exception e)
                {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                    finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sets the same error screen as the other branches, only in a different order,
                // which does not change what is shown.
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");

            }
        }){
            @Override
            protected Map getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("key",tok);

                return  map;

            }
        };
        queue.add(request);

    }
    /**
     * Posts the withdrawal to Connection.transfer. Unlike the earlier steps the reply is plain
     * text, not JSON, compared in lower case against "success", "limit" and "money"; anything else
     * or an exception shows the red error screen.
     */
    void transfer(final String tok)
    {
        RequestQueue queue=Connection.queue(getApplicationContext());

        StringRequest request=new StringRequest(Request.Method.POST, Connection.transfer, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    if(response.toLowerCase().equals("success"))
                    {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_verified));
                        finallayout.setBackgroundColor(getResources().getColor(R.color.colorgreen));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Transaction Successful.!!");

                        // The ad SDK is initialized only once a transfer succeeds, and test mode
                        // is switched on when the ad library's BuildConfig reports a debug build.
                        AudienceNetworkAds.initialize(getApplicationContext());
                        if (com.facebook.ads.BuildConfig.DEBUG) {
                            AdSettings.setTestMode(true);
                        }


                        // Kept in a field so onDestroy can release it and the delayed show can
                        // find it.
                        interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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

                            // A finished load only schedules the show; the other callbacks do
                            // nothing, so a load error simply means no ad appears.
                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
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
                        };
                        interstitialAd.setAdListener(interstitialAdListener);
                        interstitialAd.loadAd();
                    }
                    else if(response.toLowerCase().equals("limit"))
                    {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Sorry.!!\n \nYour daily withdrawal limit is Full !!");

                    }
                    else if(response.toLowerCase().equals("money"))
                    {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Sorry.!!\n \n Your wallet does not have enough Money !!");
                    }

                    else{
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                        finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                        btn.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");

                    }
                }
                catch (Exception e)
                {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_final));
                    finallayout.setBackgroundColor(getResources().getColor(R.color.colorred));
                    btn.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    textView.setText("Something went wrong.!!\n Check your connection and Try Again !!");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Here a failed request does not mean the withdrawal failed, so the background
                // turns yellow instead of red and the icon is left unchanged.
                finallayout.setBackgroundColor(Color.YELLOW);
                btn.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                textView.setText("Slow Connection..!!\n Transaction pending !!\n Check your Transactions for current status.");

            }
        })
        {

            // Builds the form fields when the request is sent: the token, a "baneid" built from
            // the referral code, the amount and mode from onCreate, the stored email as user_id
            // and a transfer id.
            @Override
            public Map getParams() {

                Map<String,String> data=new HashMap<String, String>();

                // The pattern yields 14 digits running from year down to second, so transferid is
                // "cashior" followed by that stamp and changes only once per second.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();



                data.put("key",tok);
                data.put("baneid","cashior_ahriman_"+getUserRefer());
                // String concatenation turns a null amount or mode into the text "null" instead of
                // throwing.
                data.put("amount",""+amount);
                data.put("mode",""+mode);
                data.put("user_id",""+getUserEmail());
                data.put("transferid","cashior"+dateFormat.format(date));

                return data;
            }
        };
        // A transfer that times out is not sent again; the error listener reports it pending.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Reads the referral code from the "userdataa" preferences and returns "none" when it was
     * never stored, so that literal text is then sent.
     */
    String getUserRefer()
    {
        SharedPreferences sp=getSharedPreferences("userdataa",MODE_PRIVATE);
        return sp.getString("refercode","none");
    }
    /**
     * Reads from the same preferences file; the email serves as user_id here and in
     * HistoryActivity, with "none" as the fallback.
     */
    String getUserEmail()
    {
        SharedPreferences sp=getSharedPreferences("userdataa",MODE_PRIVATE);
        return sp.getString("email","none");
    }



    /**
     * Releases the interstitial; the delayed show then finds no ad, so a closed screen shows none.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Waits 10000 ms, that is ten seconds, before showing. The Handler binds to the looper of the
     * calling thread, and the checks run at show time because the ad may have been destroyed or
     * invalidated in between.
     */
    private void showAdWithDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if interstitialAd has been loaded successfully
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }
        }, 10000);
    }



}
