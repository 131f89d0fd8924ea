/*
 * Shows one row per list entry, each with a name and an Active or Inactive label plus matching
 * icon. Level_detail fills the list with strings from a server response. The status is read from
 * the entry text alone.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LevelDetailAdapter extends RecyclerView.Adapter<LevelDetailAdapter.DetailViewHolder> {
    /**
     * Raw list; each element is turned into text by string concatenation, so a null element shows
     * as "null".
     */
    ArrayList child;
    Context context;
    LevelDetailAdapter(ArrayList child,Context context){
        this.context=context;
        this.child=child;
    }
    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.level_detail_dummy,parent,false);

        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, final int position) {

            // entries containing a space are inactive users
            if((""+child.get(position)).contains(" ")){
                // trim removes only leading and trailing whitespace. For example "ab " shows "ab"
                // as Inactive, "a b" stays "a b" and is still Inactive, and "abc" is Active.
                holder.name.setText((""+child.get(position)).trim());
                holder.status.setText("Inactive");
                holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inactive,0,0,0);
            }
            else{
               holder.name.setText((""+child.get(position)).trim());
                holder.status.setText("Active");
                holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_active,0,0,0);
            }

    }

    @Override
    public int getItemCount() {
        return child.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView name,status;
        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.level_detail_user);
            status=itemView.findViewById(R.id.level_detail_status);
        }
    }
}
