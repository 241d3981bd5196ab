/*
 * Tools screen with two tabs, each a ProductToolFragment: the first for TYPE_PRODUCT, the second
 * for TYPE_TOOL. onViewCreated installs the pager adapter before binding the TabLayout, which
 * takes its tab titles from that adapter.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentTabAdapter;
import app.fragments.ProductToolFragment;

import com.sytefen.android.R;
import com.sytefen.android.database.model.ProductToolItem;
import com.google.android.material.tabs.TabLayout;

public class ToolsFragment extends ToolbarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.title_prod_tool);

        ViewPager viewPager = view.findViewById(R.id.tools_view_pager);
        setupPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.tools_tab_layout);
        // GRAVITY_FILL spreads the tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The child fragment manager owns the pages because they live inside this fragment;
     * addFragment order sets tab order.
     */
    public final void setupPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        adapter.addFragment(ProductToolFragment.newInstance(ProductToolItem.TYPE_PRODUCT), getString(R.string.title_tab_products));
        adapter.addFragment(ProductToolFragment.newInstance(ProductToolItem.TYPE_TOOL), getString(R.string.title_tab_tools));
        viewPager.setAdapter(adapter);
    }
}
