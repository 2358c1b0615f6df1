/*
 * Hosts the GuiaTabAdapter pages inside a fragment and shows them as action-bar tabs instead of a
 * TabLayout. The ViewPager and the tabs stay in step both ways: selecting a tab moves the pager,
 * and swiping the pager selects the tab. The tabs are rebuilt from the adapter's count and page
 * titles each time the view is created.
 */
package br.com.lannevio.guia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.FragmentExtended;

import com.bradebex.cassi.R;

public class GuiaTabFrag extends FragmentExtended {

    private FragmentStatePagerAdapter adapter;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_tab, null);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The pages are managed by this fragment's child manager, not by the activity's fragment
        // manager.
        adapter = new GuiaTabAdapter(getActivity(), getChildFragmentManager() );
        mPager.setAdapter( adapter );

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The action bar shows tabs only in tab navigation mode, so the mode is set before any
        // tabs are added.
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem( tab.getPosition() );
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
		};

        // This listener and the tab listener call each other: setSelectedNavigationItem fires
        // onTabSelected, which sets the pager to the page it already shows, and that ends the
        // chain.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs left on the shared action bar by an earlier view are removed first, so recreating
        // the view does not duplicate them.
        actionBar.removeAllTabs();
        for (int i=0 ; i < adapter.getCount() ; i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(tabListener)
            );
        }

        return view;
    }


}
