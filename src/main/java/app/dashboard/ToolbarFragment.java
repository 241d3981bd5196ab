/*
 * Base class for dashboard fragments that carry a toolbar inside their own layout. onViewCreated
 * finds the toolbar and sizes a status bar background view. onActivityCreated hands the toolbar to
 * MainActivity.setupDrawer and then calls the onToolbarReady hook, and onDestroyView clears both.
 * The host activity must be a MainActivity, because getMainActivity casts to it.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.fragments.ActivityResultFragment;
import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.activity.MainActivity;

public abstract class ToolbarFragment extends ActivityResultFragment {
  public Toolbar toolbar;

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar = view.findViewById(R.id.toolbar);
    applyStatusBarInset(view);
  }

  /**
   * Shows the status bar background view and sizes it to the status bar height.
   */
  public void applyStatusBarInset(View view) {
    // The method does nothing when the condition is false or when the layout has no view with the
    // status_bar_bg id.
    if (FormatUtils.isLollipopOrLater()) {
      View statusBarBg = view.findViewById(R.id.status_bar_bg);
      if (statusBarBg == null) {
        return;
      }
      statusBarBg.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams layoutParams = statusBarBg.getLayoutParams();
      layoutParams.height = FormatUtils.getStatusBarHeight(requireContext());
      statusBarBg.setLayoutParams(layoutParams);
    }
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated, so toolbar is already looked up here, or null if the layout lacks
    // one.
    getMainActivity().setupDrawer(toolbar);
    onToolbarReady();
  }

  @Override public void onDestroyView() {
    // The reference is dropped and the drawer is detached before the view goes away.
    toolbar = null;
    getMainActivity().setupDrawer(null);
    super.onDestroyView();
  }

  /**
   * Subclasses can override this hook to set up the toolbar once the drawer has it.
   */
  public void onToolbarReady() {
  }

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  public void setTitleRes(@StringRes int resId) {
    getMainActivity().setTitle(resId);
  }

  public void setTitleText(String text) {
    getMainActivity().setTitle(text);
  }
}
