/*
 * Stand-in for the tab-activity library com.zero.star.tabnyan, which no registry serves: a small
 * working replacement written from its callers (TemplateActivity, TopActivity). Tab switching is
 * handed on to androidx's FragmentTabHost (@android:id/tabhost in the activity's layout). Each tab
 * holds a root fragment whose view is the app's container R.id.fragment; the tab's own screen is
 * its first child, and every further screen goes on that root's child back stack.
 */
package com.zero.star.tabnyan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

public class TabNyanActivity extends FragmentActivity {

    private FragmentTabHost tabHost;

    /** Binds the tab host to the container that shows the current tab's root. */
    public void setup(int containerId, TabHost.OnTabChangeListener listener) {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), containerId);
        tabHost.setOnTabChangedListener(listener);
    }

    /** Adds a tab whose first screen is an instance of fragmentClass. */
    public void addTab(String tag, View indicator, Class<? extends Fragment> fragmentClass) {
        Bundle args = new Bundle();
        args.putString(TabRootFragment.ARG_CLASS, fragmentClass.getName());
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), TabRootFragment.class, args);
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    /** The current tab's root fragment, or null before the first tab is shown. */
    public TabRootFragment getCurrentFragment() {
        return (TabRootFragment) getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    /** A tab's root: its view is the container R.id.fragment that the tab's screens replace. */
    public static class TabRootFragment extends Fragment {
        static final String ARG_CLASS = "tabnyan.class";

        private int containerId() {
            return getResources().getIdentifier("fragment", "id", requireContext().getPackageName());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(containerId());
            return frame;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentById(containerId()) == null) {
                Fragment first = fm.getFragmentFactory().instantiate(
                        requireContext().getClassLoader(), requireArguments().getString(ARG_CLASS));
                fm.beginTransaction().add(containerId(), first).commit();
            }
        }

        /** Pops this tab's back stack; false when the tab already shows its first screen. */
        public boolean popBackStack() {
            FragmentManager fm = getChildFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                return false;
            }
            fm.popBackStack();
            return true;
        }
    }
}
