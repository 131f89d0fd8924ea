/*
 * Lists news articles from the NewsAPI service, starting with a Hindi query, and each tap on the
 * category bar moves to the next of eight categories in a fixed cycle. Each successful response
 * appends one row per article, as source, title, body and URL, to the shared `root` list. It then
 * sets a `NativeAdRecyclerAdapter` over that list with its last argument false and starts loading
 * native ads. When the ads manager reports them loaded, `onAdsLoaded` builds a new adapter over
 * the same `root` with that argument true. `root`, `count` and the ads manager are shared between
 * the click handler, the response callback and the ads listener.
 */
package com.solrelix.multilevelearningapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends Fragment implements NativeAdsManager.Listener{

    RecyclerView recyclerView;
    JSONObject rootJSON,jsonHead,jsonObject;
    JSONArray jsonArray;
    /**
     * `root` collects the four-string article rows across a load; it must be replaced before each
     * new category, or the new articles are appended to the old ones.
     */
    ArrayList root,child;
    ProgressBar progressBar;
    LinearLayout catLayout;
    NativeAd nativeAd;
    /**
     * Position in the category cycle: 0 to 6 pick the next category and 7 goes back to Hindi and
     * resets the position to 0.
     */
    int count=0;


    public News() {
        // Required empty public constructor
    }
    TextView category_txt;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_news, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        root = new ArrayList();
        child = new ArrayList();
        progressBar = view.findViewById(R.id.prgress_news);
        category_txt = view.findViewById(R.id.category_txt);
        recyclerView = view.findViewById(R.id.news_recycler);
        catLayout = view.findViewById(R.id.cat_layout);
        // The initial load uses "Hindi" directly without touching `count`, so the first tap loads
        // "business".
        loadNews("Hindi");
        category_txt.setText("Hindi");
        catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // `root` is reset before loading because the response handler only appends. The
                // list shown is not cleared until the new response replaces the adapter.
                root = new ArrayList();
                child = new ArrayList();

                    // `count` advances as soon as the request is sent. If the load fails, the
                    // label keeps the old category, because it is only updated on an "ok"
                    // response.
                    switch (count){
                        case 0:
                            loadNews("business");
                            count++;
                            break;
                        case 1:
                            loadNews("entertainment");
                            count++;
                            break;
                        case 2:
                            loadNews("technology");
                            count++;
                            break;
                        case 3:
                            loadNews("health");
                            count++;
                            break;
                        case 4:
                            loadNews("science");
                            count++;
                            break;
                        case 5:
                            loadNews("sports");
                            count++;
                            break;
                        case 6:
                            loadNews("general");
                            count++;
                            break;
                        case 7:
                            loadNews("Hindi");
                            count=0;
                            break;
                    }
            }
        });




        // Requests up to 4 native ads. `loadAds` is only called after an "ok" news response, so
        // `onAdsLoaded` cannot fire before some articles have been parsed.
        mNativeAdsManager = new NativeAdsManager(getActivity(), "YOUR_NATIVE_ADS_MANAGER_PLACEMENT_ID", 4);
        mNativeAdsManager.setListener(this);
    }

    /**
     * "Hindi" uses the everything endpoint sorted by publish date; any other value is placed
     * unencoded into the top-headlines query for country `in`.
     */
    void loadNews(String Cat){
        String url;
        if (Cat.equals("Hindi")){
            url ="http://newsapi.org/v2/everything?q=news-in-hindi&sortBy=publishedAt&apiKey=YOUR_NEWSAPI_KEY";
        }else url ="http://newsapi.org/v2/top-headlines?country=in&category="+Cat+"&apiKey=YOUR_NEWSAPI_KEY";

        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue= Connection.queue(getActivity());
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.INVISIBLE);

                    try {
                        rootJSON = new JSONObject(response);
                        // Status is compared case-insensitively after trimming. For any other
                        // status no rows are added, but the adapter below is still set, showing
                        // whatever `root` holds.
                        if (rootJSON.getString("status").toLowerCase().trim().equals("ok")){

                            mNativeAdsManager.loadAds();

                            category_txt.setText(Cat);
                            jsonArray = rootJSON.optJSONArray("articles");
                            // Every step sits inside the try, so one article missing `source`,
                            // `title`, `url` or its body field stops the loop. The adapter setup
                            // below is then skipped for this load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                child = new ArrayList();
                                jsonObject = jsonArray.optJSONObject(i);
                                jsonHead=jsonObject.getJSONObject("source");
                                String source=jsonHead.getString("name");
                                String title = jsonObject.getString("title");
                                String desc ;
                                // Hindi results use `description`; category headlines use
                                // `content`.
                                if (Cat.equals("Hindi")){
                                     desc = jsonObject.getString("description");
                                }else desc = jsonObject.getString("content");
                                String url = jsonObject.getString("url");
                                child.add(source);
                                child.add(title);
                                // Bodies shorter than 200 characters are replaced by the title.
                                // For example, a 150-character body gives the row source, title,
                                // title, url.
                                if (desc.length()<200){
                                    child.add(title);
                                }else child.add(desc);
                                child.add(url);

                                root.add(child);
                            }
                        }
                    // The item view cache is sized to the row count so that every row's view can
                    // stay cached.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    RecyclerView.Adapter commonAdapter=new NativeAdRecyclerAdapter(getActivity(),root, mNativeAdsManager,getActivity(),false);
                    recyclerView.setAdapter(commonAdapter);
                    recyclerView.setItemViewCacheSize(root.size());
                    } catch (Exception e) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                // A `NativeAd` is created and loaded after every successful HTTP response, whether
                // or not the body parsed.
                nativeAd=new NativeAd(getActivity(),"YOUR_NATIVE_AD_PLACEMENT_ID");
                nativeAd.loadAd();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);

            }
        }
        ) {
            // Returns an empty map; for a GET request Volley does not send these parameters, so
            // all query values live in the URL.
            @Override
            protected Map getParams() {
                Map params = new HashMap();

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    private NativeAdsManager mNativeAdsManager;

    /**
     * Replaces the adapter with one built over whatever `root` holds now, with the ads flag true.
     * If a category tap has just reset `root`, this can show an empty list until that response
     * arrives.
     */
    @Override
    public void onAdsLoaded() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        NativeAdRecyclerAdapter adapter=new NativeAdRecyclerAdapter(getActivity(),root, mNativeAdsManager,getActivity(),true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setItemViewCacheSize(root.size());
    }

    /**
     * Ad failures are ignored, and the list keeps the adapter built without ads.
     */
    @Override
    public void onAdError(AdError adError) {

    }

}
