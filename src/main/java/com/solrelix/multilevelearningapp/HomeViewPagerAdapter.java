/*
 * Supplies five pages to a ViewPager: Home, News, Game, Network and Profile. Home and Profile
 * receive the pager so they can switch pages.
 */
package com.solrelix.multilevelearningapp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    ViewPager viewPager;
    public HomeViewPagerAdapter(FragmentManager fm, int behavior,ViewPager viewPager) {
        super(fm, behavior);

        this.viewPager=viewPager;
    }

    @Override
    public Fragment getItem(int position) {


        switch (position) {
            case 0:
            // Any position outside 1 to 4 also yields Home.
            default:
                return new Home(viewPager);

            case 1:
                return new News();
            case 2:
                return new Game();
            case 3:
                return new Network();
            case 4:
                return new Profile(viewPager);

        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public int getItemPosition(Object object) {
         // POSITION_NONE makes the pager recreate the Home page on notifyDataSetChanged; every
         // other page is kept.
         if (object.getClass() ==  Home.class) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
