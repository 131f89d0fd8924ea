/*
 * Renders a fixed eight rows titled "Level 1" to "Level 8" from a list of inner lists. Each inner
 * list gives a user count at index 0 and a status text at index 1. The first row gets a dark
 * background and a visible arrow. swap replaces the contents and redraws every row.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LevelRecyclerAdapter extends RecyclerView.Adapter<LevelRecyclerAdapter.ViewHolderr> {
    Context context;
    ArrayList child;
    /**
     * Static, so every instance shares one list: each constructor call replaces it and swap edits
     * it for all adapters at once.
     */
    private static ArrayList root;


    LevelRecyclerAdapter(ArrayList root, Context context) {

        this.context = context;
        this.root = root;

    }


    @NonNull
    @Override
    public ViewHolderr onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_dummy, parent, false);

        return new ViewHolderr(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderr holderr, int position) {


        holderr.name.setText("Level " + (position + 1));
        // Overwritten on every bind, so after binding it holds only the last row's inner list.
        child = (ArrayList) root.get(position);

        holderr.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active, 0, 0, 0);
        // The check uses toString, so both the number 0 and the text "0" select the inactive icon;
        // any other count keeps the active icon set just above.
        if (child.get(0).toString().equals("0")) {
            holderr.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive, 0, 0, 0);
        }
        holderr.count.setText("" + child.get(0));
        holderr.status.setText("" + child.get(1));
        if (position == 0) {
            holderr.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.colorDark));
            holderr.imageView.setVisibility(View.VISIBLE);
            holderr.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // A recycled first-row holder loses its styling.
            holderr.linearLayout.setBackground(null);
            holderr.imageView.setVisibility(View.GONE);
        }

    }

    public void swap(ArrayList newroot) {

        if (root != null) {

            // The list is emptied and refilled in place, which also changes the caller's list
            // given to the constructor. If newroot is that same list, clear empties it first and
            // addAll then adds nothing.
            root.clear();

            root.addAll(newroot);
        } else {

            root = newroot;
        }

        notifyDataSetChanged();
    }

    class ViewHolderr extends RecyclerView.ViewHolder {


        LinearLayout linearLayout;
        TextView name, count, status;
        ImageView imageView;

        public ViewHolderr(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.level_dummy_layout);
            name = itemView.findViewById(R.id.level_title);
            count = itemView.findViewById(R.id.level_user);
            status = itemView.findViewById(R.id.level_active);
            imageView = itemView.findViewById(R.id.level_arrow);
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 8, so root must hold at least eight inner lists of at least two
        // elements each, or binding throws IndexOutOfBoundsException.
        return 8;
    }
}
