package app.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Passes each activity result to the fragments of the manager returned by
 * getChildFragmentManager(). Null entries and fragments for which isDetached() or isRemoving() is
 * true are skipped.
 */
public abstract class ActivityResultFragment extends Fragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The own result is handled first, before it is forwarded.
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) {
                continue;
            }
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
