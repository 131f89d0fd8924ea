/*
 * Turns each inner list into one earner row, using a single row layout. Every bind sets all four
 * views from fixed positions in the inner list, so a recycled row keeps nothing from its last
 * item. The number of rows always equals root's size.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Top earners on the Home page. Each element of root is a list of name, image url, network money
 * and level count.
 */
public class topearnerrecycler extends RecyclerView.Adapter<topearnerrecycler.EarnerViewHolder> {
    Context context;
    ArrayList root;

    topearnerrecycler(Context context, ArrayList root) {
        this.context = context;
        this.root = root;
    }

    @NonNull
    @Override
    public EarnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topearner_dummy, parent, false);
        return new EarnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EarnerViewHolder holder, int position) {
        // Each inner list needs four entries in the order name, image url, money, level. A shorter
        // list throws IndexOutOfBoundsException.
        ArrayList child = (ArrayList) root.get(position);
        holder.name.setText("" + child.get(0));
        // Picasso loads the second entry asynchronously, showing ic_getting meanwhile and
        // ic_people if the url fails. Loading into a reused ImageView replaces that view's earlier
        // request.
        Picasso.get().load("" + child.get(1)).error(R.drawable.ic_people).placeholder(R.drawable.ic_getting).into(holder.imageView);
        // Money and level get prefixes: entries 7.5 and 2 show as "₹ 7.5" and "Level 2".
        holder.money.setText("₹ " + child.get(2));
        holder.level.setText("Level " + child.get(3));
    }

    @Override
    public int getItemCount() {
        return root.size();
    }

    class EarnerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name, money, level;

        public EarnerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.topearner_img);
            name = itemView.findViewById(R.id.topearner_name);
            money = itemView.findViewById(R.id.topearner_money);
            level = itemView.findViewById(R.id.topearner_level);
        }
    }
}
