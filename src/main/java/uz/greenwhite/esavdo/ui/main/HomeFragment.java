/*
 * Top-level home screen: a ViewPager with tabs whose pages come from SectionPagerAdapter, goods at
 * position 0 and services at any other position. onResume turns off the action bar's up and home
 * buttons because this is the root screen, and the fragment asks for a right toolbar padding of 8.
 * The JobMate is only told to stop listening in onStop.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.mold.MoldIndexActivity;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class HomeFragment extends MyMoldContentFragment {

    private ViewSetup vsRoot;
    private final JobMate jobMate = new JobMate();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_home);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabLayout tabLayout = vsRoot.id(R.id.tab_layout);
        ViewPager viewPager = vsRoot.id(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this fragment rather than the activity.
        SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionPagerAdapter);
        // Builds the tabs from the adapter's count and its getPageTitle labels.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public int visibleRightPaddingInToolbar() {
        return 8;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is a MoldIndexActivity; any other host throws
        // ClassCastException here.
        MoldIndexActivity activity = (MoldIndexActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * Non-static inner class, so every instance holds a reference to the enclosing HomeFragment.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the goods grid; every other position falls through to services.
            if (position == 0) {
                return GoodsFragment.newInstance();
            } else
                return ServicesFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same position rule as getItem, so each tab label matches its
            // page.
            if (position == 0) {
                return "ТОВАРЫ";
            } else {
                return "УСЛУГИ";
            }
        }
    }
}
