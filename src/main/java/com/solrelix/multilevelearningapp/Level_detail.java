/*
 * Shows the level detail list for the signed-in user. onCreate loads a banner ad and then POSTs
 * the saved email as "user_id" to Connection.first. When the response comes back, each element of
 * its "server_response" array is turned into a row string for LevelDetailAdapter. The progress bar
 * is hidden on success, parse failure or network error alike.
 */
package com.solrelix.multilevelearningapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Level_detail extends AppCompatActivity {
    private AdView mAdView;

    ProgressBar progressBar;
    ArrayList root,child;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_detail);
        getSupportActionBar().hide();

         progressBar=findViewById(R.id.prgress_level_dtl);
        mAdView=findViewById(R.id.adView_level);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The callbacks run later on the main thread, so the RecyclerView stays without an adapter
        // and the progress bar stays visible until one of them fires.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Connection.first, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // A new list is built for each response, so rows from an earlier response never
                // carry over.
                root=new ArrayList();
                // If "server_response" is missing, optJSONArray returns null and the loop throws.
                // The catch hides the progress bar and says so; no list appears.
                if(response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        JSONArray jsonArray=jsonObject.optJSONArray("server_response");
                        for(int i=0;i<jsonArray.length();i++){
                            // Strings in the array are kept as they are, and objects or numbers
                            // become their JSON text.
                            root.add(""+jsonArray.get(i).toString());
                        }
                        // An empty array gives one "No Current Users" row; because it contains
                        // spaces, LevelDetailAdapter labels it Inactive and shows the text
                        // unchanged.
                        if(jsonArray.length()==0){
                            root.add("No Current Users");
                        }
                        RecyclerView recyclerView=findViewById(R.id.level_detail_recycler);
                        LevelDetailAdapter adapter = new LevelDetailAdapter(root,getApplicationContext());
                        recyclerView.setAdapter(adapter);
                        // The adapter and layout manager are set only here, after a parse that
                        // succeeds.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the progress bar; no message appears and the list
                // stays empty.
                progressBar.setVisibility(View.GONE);

            }
        }){



            @Override
            protected Map getParams(){
                Map params=new HashMap();



                params.put("user_id",""+getUserEmail());

                return params;

            }

        };
        Connection.queue(getApplicationContext()).add(stringRequest);



    }

    public void back(View view) {
        // Has the same effect as the system back action, which by default closes this screen.
        super.onBackPressed();
    }
    String getUserEmail(){
        SharedPreferences sharedPreferences=getSharedPreferences("userdataa",MODE_PRIVATE);
        // Reads the same "userdataa" preferences file that Home_Activity uses.
        return sharedPreferences.getString("email","none");
    }
}
