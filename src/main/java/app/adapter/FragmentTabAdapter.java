package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of fragment tabs. fragments and titles are parallel lists kept in step only by
 * addFragment.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public final FragmentManager manager;

    public FragmentTabAdapter(FragmentManager manager) {
        super(manager);
        this.manager = manager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored from saved state under this page's tag would be reused in place of
        // the stored instance, so it is removed first and the page shows the instance given here.
        Fragment restored = manager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
        if (restored != null && restored != fragments.get(position)) {
            manager.beginTransaction().remove(restored).commitNow();
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // Always returns the stored instance; no new fragment is created here.
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
