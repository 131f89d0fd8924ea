/*
 * Signs a user up either with a numeric referral code or without one, then opens the home screen.
 * The with-code button checks the code locally and posts it to Connection.checkparent, and the
 * returned user_id becomes the parent id passed to serverLogin; the without-code button calls
 * serverLogin with the parent "none". serverLogin goes ahead only when grantedPermissions is at
 * least 2 and READ_PHONE_STATE is granted. It then derives a device UUID and posts it, with the
 * profile from the "tempuserdata" preferences and the Firebase token, to Connection.login. A
 * "valid" reply copies the profile and the returned refer code into the "userdataa" preferences
 * before Home_Activity starts.
 */
package com.solrelix.multilevelearningapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferCode extends AppCompatActivity {
    ProgressDialog progressDialog;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    Button with, without;
    /**
     * Elapsed-realtime stamp of the last accepted tap. Both buttons share it, so an accepted tap
     * on one also blocks the other for one second.
     */
    private long mLastClickTime=0;
    EditText refercode;
    int refercodetxt;
    /**
     * serverLogin refuses to continue at 0 or 1. onCreate sets 2 when phone-state access is
     * already granted, and onRequestPermissionsResult recounts from 0.
     */
    int grantedPermissions=0;
    /**
     * id holds the device UUID built in serverLogin. token is filled by the asynchronous Firebase
     * callback and may still be null when the login body is built, which getParams covers by
     * sending an empty fcm value.
     */
    String id, token;
    String server_parent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_code);
        getSupportActionBar().hide();
        with=findViewById(R.id.withrefer);
        without=findViewById(R.id.withoutrefer);
        refercode=findViewById(R.id.refercodeedittext);

        // Asks only when phone-state access is denied, bundling four permissions under request
        // code 7, the code onRequestPermissionsResult matches. Otherwise the count goes straight
        // to 2, so a later serverLogin passes its check without waiting for a result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == (PackageManager.PERMISSION_DENIED) ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},7);
        }else{
            grantedPermissions=2;
        }

        // No failure listener is attached, so if the fetch fails or a button is tapped before it
        // returns, token stays null.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                    }
                });

        progressDialog=new ProgressDialog(ReferCode.this);
        progressDialog.setMessage("Loading");
        // The user cannot close the dialog, so every response, error and validation branch must
        // dismiss it itself or the screen stays blocked.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        without.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: an accepted tap at 5000 ms and another at 5600 ms give 600 < 1000, so
                // the second is ignored without moving the stamp; a tap at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (isNetworkConnected()) {
                    progressDialog.show();
                    SharedPreferences sharedPreferences = getSharedPreferences("tempuserdata", MODE_PRIVATE);
                    String personEmail = "" + sharedPreferences.getString("email", "");
                    String url = "" + sharedPreferences.getString("imageurl", "");
                    String personName = "" +sharedPreferences.getString("name", "");
                    serverLogin(personEmail, url, personName, "none");
                }else{
                    Connection.showConnectionError(ReferCode.this);
                }
            }
        });

        with.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (isNetworkConnected()) {
                    progressDialog.show();
                    // Codes shorter than five characters are rejected before any request goes out,
                    // and the dialog shown just above is dismissed again.
                    if(refercode.getText().toString().length()<5){
                        progressDialog.dismiss();
                        refercode.setError("Invalid format");
                        refercode.requestFocus();
                    }else{
                        try{
                            // The parsed value is discarded; parsing only screens out non-numeric
                            // input. Because it targets int, digit strings above 2147483647, such
                            // as "3000000000", also land in the catch with the numbers-only
                            // message.
                            Integer.parseInt(refercode.getText().toString().trim());
                            checkReferCode(refercode.getText().toString().trim());
                        }catch (Exception e){
                            progressDialog.dismiss();
                            refercode.setError("Only numbers Allowed");
                            refercode.requestFocus();
                        }
                    }
                }else{
                    Connection.showConnectionError(ReferCode.this);
                }
            }
        });
    }

    /**
     * Posts the code as form field "code". If the first entry of the reply's server_response array
     * is a non-null object, its user_id becomes the parent and serverLogin runs; the dialog is
     * kept up so that serverLogin can dismiss it. An empty array or a null first entry marks the
     * field invalid, and parse or network errors end in a toast.
     */
    void checkReferCode(final String code){

        Connection.queue(getApplicationContext()).add(new StringRequest(Request.Method.POST, Connection.checkparent, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // optJSONArray gives null when the key is missing or not an array; the isNull
                    // call then throws, and the catch shows the failure toast.
                    JSONArray jsonArray=jsonObject.optJSONArray("server_response");
                    if(!jsonArray.isNull(0)){
                        JSONObject jsonObject1=jsonArray.getJSONObject(0);
                        server_parent_id=jsonObject1.getString("user_id");
                        SharedPreferences sharedPreferences = getSharedPreferences("tempuserdata", MODE_PRIVATE);
                        String personEmail = "" + sharedPreferences.getString("email", "");
                        String url = "" + sharedPreferences.getString("imageurl", "");
                        String personName = "" +sharedPreferences.getString("name", "");
                        progressDialog.show();
                        serverLogin(personEmail, url, personName, server_parent_id);
                    }else{
                        refercode.setError("Invalid Refer Code");
                        refercode.requestFocus();
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Check failed "+e,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Check failed "+error,Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map getParams() {
                Map map=new HashMap();
                map.put("code", code);
                return map;
            }
        });

    }

    /**
     * Needs a count of 2 or more and a live READ_PHONE_STATE grant; otherwise it dismisses the
     * dialog and calls Connection.showPermBox. It stores the device UUID in the id field that
     * getParams reads, then posts the login. On a reply whose first element is "valid", element 1
     * is taken as the user's own refer code. The profile is re-read from "tempuserdata" and saved
     * through setUserData.
     */
    void serverLogin(final String email, final String image_url, final String name, final String parent_id) {

        if(grantedPermissions==0||grantedPermissions==1) {
            progressDialog.dismiss();
            Connection.showPermBox(ReferCode.this);
        }else{
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tManager = (TelephonyManager) getBaseContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String imei = "", iserial = "";
                try {
                    imei = "" + tManager.getDeviceId();
                    iserial = "" + tManager.getSimSerialNumber();
                } catch (SecurityException e) {
                    // From Android 10 apps may not read these; the Android ID still tells devices apart.
                }
                String androidId = "" + Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The high 64 bits are the Android ID hash widened to long. The low 64 bits put
                // the IMEI hash in the upper half and OR in the SIM serial hash, so the same three
                // values rebuild the same id on every launch.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | iserial.hashCode());
                id = "" + deviceUuid.toString();
                requestQueue = Connection.queue(getApplicationContext());
                stringRequest = new StringRequest(Request.Method.POST, Connection.login, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.optJSONArray("server_response");
                            // An empty array or a null first entry gives the generic error toast.
                            if (jsonArray.isNull(0)) {
                                Toast.makeText(getApplicationContext(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any first element other than "valid" is reported as an already
                                // registered device.
                                if (jsonArray.get(0).toString().equals("valid")) {
                                    String refer_code = jsonArray.get(1).toString();
                                    SharedPreferences sharedPreferences = ReferCode.this.getSharedPreferences("tempuserdata", Context.MODE_PRIVATE);
                                    String personEmail = "" + sharedPreferences.getString("email", "");
                                    String url = "" + sharedPreferences.getString("imageurl", "");
                                    String personName = "" + sharedPreferences.getString("name", "");
                                    setUserData(personEmail, url, personName, refer_code);
                                    Intent intent = new Intent(ReferCode.this.getApplicationContext(), Home_Activity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen, so pressing back from the
                                    // home screen does not return to sign-up.
                                    ReferCode.this.finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Sorry !!, This device is already registered", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(ReferCode.this.getApplicationContext(), "excep  " + e, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "err  " + error, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map getParams() {
                        Map map = new HashMap();
                        // The email goes out under user_id and the device UUID under fbid.
                        // getParams runs when Volley builds the body, which happens after id is
                        // set above.
                        map.put("user_id", email);
                        map.put("parent_id", parent_id);
                        map.put("name", name);
                        map.put("fbid", "" + ReferCode.this.id);
                        map.put("flag", "false");
                        map.put("fcm", ReferCode.this.token == null ? "" : ReferCode.this.token);
                        map.put("4ASDFGH56jkl", "4ASDFGH56jkl");
                        map.put("image_url", image_url);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);

            }else{
                progressDialog.dismiss();
                Connection.showPermBox(ReferCode.this);
            }
        }
    }

    /**
     * Writes the signed-up profile into "userdataa", where TestClass later reads the email. commit
     * writes synchronously, so the values are stored before Home_Activity starts.
     */
    void setUserData(String user_id, String image_url, String name, String refer_code){
        SharedPreferences mSharedPreference;
        SharedPreferences.Editor editor;
        mSharedPreference = getSharedPreferences("userdataa", Context.MODE_PRIVATE);
        editor = mSharedPreference.edit();
        editor.putString("name", name);
        editor.putString("email", user_id);
        editor.putString("refercode", refer_code);
        editor.putString("imageurl", image_url);
        editor.commit();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Reset first, so a repeated result recounts instead of adding to an old total. Request
        // codes other than 7 leave the count at 0.
        grantedPermissions=0;
        switch(permsRequestCode){

            case 7:
                // Reads the current grant state rather than grantResults. Both grants give 2,
                // which serverLogin requires, while either one alone gives 1 and still blocks
                // login.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) grantedPermissions++;
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) grantedPermissions++;
                break;
        }
    }


}
