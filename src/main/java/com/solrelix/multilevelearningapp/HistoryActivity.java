/*
 * Lists the user's transactions. onCreate POSTs the stored email as user_id to
 * Connection.transactions, parses the "server_response" array of the JSON reply into rows and
 * hands them to a HistoryAdaptor. A progress bar shows until the reply or an error arrives, and
 * errors appear as a toast.
 */
package com.solrelix.multilevelearningapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    ProgressBar progressBar;
    ListView listView;
    /**
     * root holds one ArrayList per transaction; child is the row being built, in the order status,
     * mode, amount, date, which are the indexes HistoryAdaptor reads.
     */
    ArrayList root,child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        getSupportActionBar().hide();
        listView=findViewById(R.id.historylistview);
        progressBar=findViewById(R.id.trans_progress);

        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue=Connection.queue(getApplicationContext());
        StringRequest request=new StringRequest(Request.Method.POST, Connection.transactions, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                child = new ArrayList();
                // Reset on each reply before parsing, so a failure still leaves a list, possibly
                // empty, for the adapter.
                root = new ArrayList();

                if(response!=null)
                {

                    try {
                        JSONObject jsonObject=new JSONObject(response);

                        // optJSONArray returns null when the key is missing or not an array; the
                        // length call then throws, the catch shows a toast and an empty list is
                        // displayed. A failure part-way through keeps the rows parsed so far.
                        JSONArray jsonArray=jsonObject.optJSONArray("server_response");

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            child = new ArrayList();
                            JSONObject innerobj=jsonArray.getJSONObject(i);

                            // optString yields an empty string for a missing field, so each row
                            // has exactly four entries.
                            child.add(innerobj.optString("status"));
                            child.add(innerobj.optString("mode"));
                            child.add(innerobj.optString("amount"));
                            child.add(innerobj.optString("date"));

                            root.add(child);

                        }

                    }

                    catch (Exception e)
                    {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "err    "+e, Toast.LENGTH_SHORT).show();
                    }
                    // Placed after the try, so the list is set both after a full parse and after a
                    // caught failure.
                    HistoryAdaptor adaptor=new HistoryAdaptor(getApplicationContext(),0,root);
                    listView.setAdapter(adaptor);


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "err    "+error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map getParams() {

                Map<String,String> map=new HashMap<>();
                map.put("user_id",""+getUserEmail());
                return  map;
            }
        };
        requestQueue.add(request);

    }

    /**
     * Takes a View so it can act as a layout click handler, and falls through to the normal back
     * behaviour.
     */
    public void back(View view) {
        super.onBackPressed();
    }

    /**
     * Returns "none" when no email was stored, and that text is then sent as user_id.
     */
    String getUserEmail()
    {
        SharedPreferences sp=getSharedPreferences("userdataa",MODE_PRIVATE);
        return sp.getString("email","none");
    }
}
