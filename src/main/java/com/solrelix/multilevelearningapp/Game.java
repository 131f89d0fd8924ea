/*
 * Shows a web game inside a fragment. Once the view is created it POSTs an empty body to
 * Connection.gameurl, treats the whole response text as a URL and loads it into a WebView with
 * JavaScript enabled. A progress bar covers the request and each page load, and the bottom area is
 * hidden in landscape and shown in portrait.
 */
package com.solrelix.multilevelearningapp;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class Game extends Fragment {

    ProgressBar progressBar;
    WebView webView;
    LinearLayout bottom_area;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar=view.findViewById(R.id.prgress_game);
        webView=view.findViewById(R.id.gamewebView);
        bottom_area=view.findViewById(R.id.game_bottom_area);

        progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue=Connection.queue(getActivity());
        StringRequest request=new StringRequest(Request.Method.POST, Connection.gameurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                work(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error only the spinner stops; the WebView stays empty and nothing
                // else is shown.
                progressBar.setVisibility(View.INVISIBLE);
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
     * The parameter is the raw server reply, used as the page address. The client set afterwards
     * drives the progress bar for the navigations it sees, showing it when a page starts and
     * hiding it when the page finishes or a load error is reported.
     */
    void work(String url)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait, such as undefined, leave the bottom area
        // as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottom_area.setVisibility(View.GONE);

        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottom_area.setVisibility(View.VISIBLE);
        }
    }

}
