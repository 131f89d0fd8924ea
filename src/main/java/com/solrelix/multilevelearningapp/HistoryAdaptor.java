/*
 * Supplies ListView items for the transaction rows built by HistoryActivity, each row a list of
 * status, mode, amount and date. getCount reports the size of the list passed in, and getView
 * inflates a fresh item, formats the amount and date, and maps the status to a message and an
 * icon.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class HistoryAdaptor extends ArrayAdapter{
       TextView status,amount,mode,date;
       ArrayList root,child;
       Context context;
       ImageView imageView;


    /**
     * The list is kept here instead of being passed to super, so ArrayAdapter's own storage stays
     * empty and getCount is overridden to read root.
     */
    public HistoryAdaptor(@NonNull Context context, int resource, ArrayList root) {
        super(context, resource);
        this.root=root;
        this.context=context;
    }

    @Override
    public int getCount() {
        return root.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new view is inflated for every position and convertView is not reused, so the view
        // fields always point at the most recently built item.
        View v= LayoutInflater.from(context).inflate(R.layout.history_dummy,parent,false);
        child=(ArrayList)root.get(position);

        status=v.findViewById(R.id.history_title);
        amount=v.findViewById(R.id.history_money);
        mode=v.findViewById(R.id.history_mode);
        date=v.findViewById(R.id.history_date);
        imageView=v.findViewById(R.id.history_img);

        mode.setText(""+child.get(1));
        amount.setText("\u20B9 "+child.get(2));
        // yyyymmdd... shown as yyyy/mm/dd
        date.setText(""+child.get(3).toString().charAt(0)+child.get(3).toString().charAt(1)+child.get(3).toString().charAt(2)+child.get(3).toString().charAt(3)+
                "/"+child.get(3).toString().charAt(4)+child.get(3).toString().charAt(5)+
                "/"+child.get(3).toString().charAt(6)+child.get(3).toString().charAt(7));

        // Status is matched without regard to case: "success", "done" and "daily" get the green
        // icon, "pending" gets the red one, and any other value, empty included, is shown as
        // failed with the red icon.
        if((""+child.get(0)).toLowerCase().equals("success"))
        {
            status.setText("Transaction Successful !!");
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_verified_green));
        }
        else if((""+child.get(0)).toLowerCase().equals("pending"))
        {
            status.setText("Transaction Pending !!");
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_red));
        }
        else if((""+child.get(0)).toLowerCase().equals("done"))
        {
            status.setText("Transaction to wallet !!");
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_verified_green));
        }
        else if((""+child.get(0)).toLowerCase().equals("daily"))
        {
            status.setText("Transaction to Total money !!");
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_verified_green));
        }
        else{
            status.setText("Transaction failed !!");
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_red));
        }
        return v;
    }
}
