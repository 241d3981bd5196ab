/*
 * Hosts an albums screen whose ViewPager holds three AlbumFragment pages, and a TabLayout shows
 * one tab per page. onViewCreated sets the title, builds the pager adapter and then links the tabs
 * to the pager.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentTabAdapter;
import app.fragments.AlbumFragment;

import com.sytefen.android.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Albums screen with tabs for challenges, products and tools.
 */
public class AlbumsFragment extends ToolbarFragment {

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main_album, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setTitleRes(R.string.title_albums);

    ViewPager pager = view.findViewById(R.id.albums_view_pager);
    // The adapter is set before setupWithViewPager so that the TabLayout can build its tabs from
    // the adapter's page titles.
    setupAdapter(pager);

    TabLayout tabs = view.findViewById(R.id.albums_tab_layout);
    tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    tabs.setupWithViewPager(pager);
  }

  /**
   * Pages are added in tab order, and each AlbumFragment gets the key that selects its album. The
   * child fragment manager is used so that the pages are nested inside this fragment.
   */
  public final void setupAdapter(ViewPager pager) {
    FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

    adapter.addFragment(AlbumFragment.newInstance("challenges"),
        getString(R.string.title_challenge));
    adapter.addFragment(AlbumFragment.newInstance("products"), getString(R.string.title_tab_products));
    adapter.addFragment(AlbumFragment.newInstance("tools"), getString(R.string.title_tab_tools));

    pager.setAdapter(adapter);
  }
}
