/*
 * Fills a pager page with the signed-in user's saved details once its view exists. onCreateView
 * only inflates the layout. onViewCreated finds the four views and fills them from the "userdataa"
 * preferences, so only the photo is fetched over the network.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

/**
 * Profile page of the pager: the user's photo, name, email and refer code from "userdataa". Its
 * buttons call Home_Activity's handlers through android:onClick in the layout.
 */
public class Profile extends Fragment {

    ViewPager viewPager;
    ImageView imageView;
    TextView name, email, refer;

    Profile(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.profile_image);
        name = view.findViewById(R.id.profile_name);
        email = view.findViewById(R.id.profile_email);
        refer = view.findViewById(R.id.profile_refer);

        // Read on every view creation, so a recreated view shows whatever is saved at that moment.
        // getActivity is attached at this point.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userdataa", Context.MODE_PRIVATE);
        // With no saved url the literal "url" is loaded, which fails and shows ic_people.
        // ic_getting shows while any load is in flight.
        Picasso.get().load("" + sharedPreferences.getString("imageurl", "url")).error(R.drawable.ic_people).placeholder(R.drawable.ic_getting).into(imageView);
        name.setText(sharedPreferences.getString("name", ""));
        email.setText(sharedPreferences.getString("email", ""));
        // The code follows a fixed label, for example "Refer Code : 10042".
        refer.setText("Refer Code : " + sharedPreferences.getString("refercode", ""));
    }
}
