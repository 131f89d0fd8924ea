/*
 * Binds a nested list to news rows in a RecyclerView, one row per element of root, all sharing one
 * layout. Each bind reads the row's inner list by index and installs a fresh click listener. A
 * recycled row therefore always opens the url of the item it now shows.
 */
package com.solrelix.multilevelearningapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;

/**
 * News rows: each element of root is a list of source, title, text and url; a tap opens the url.
 * Only article rows are shown.
 */
public class NativeAdRecyclerAdapter extends RecyclerView.Adapter<NativeAdRecyclerAdapter.NewsViewHolder> {
    Context context;
    ArrayList root;
    NativeAdsManager nativeAdsManager;
    Activity activity;
    boolean adsLoaded;

    NativeAdRecyclerAdapter(Context context, ArrayList root, NativeAdsManager nativeAdsManager, Activity activity, boolean adsLoaded) {
        this.context = context;
        this.root = root;
        this.nativeAdsManager = nativeAdsManager;
        this.activity = activity;
        this.adsLoaded = adsLoaded;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_dummy, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        // root holds raw lists, so an element that isn't an ArrayList fails this cast with
        // ClassCastException. Each inner list needs at least four entries.
        final ArrayList child = (ArrayList) root.get(position);
        // Prefixing "" turns any entry into text through its string form, so a number shows as
        // digits and a null as "null".
        holder.source.setText("" + child.get(0));
        holder.title.setText("" + child.get(1));
        holder.text.setText("" + child.get(2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through activity rather than context, because a non-Activity context
                // would need FLAG_ACTIVITY_NEW_TASK. The url is the fourth entry.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + child.get(3))));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads root directly, so changes to the list appear only after the owner
        // notifies the adapter.
        return root.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView source, title, text;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            source = itemView.findViewById(R.id.news_source);
            title = itemView.findViewById(R.id.news_title);
            text = itemView.findViewById(R.id.news_text);
        }
    }
}
