/*
 * Lists the current user's expenses, newest first, in a tabbed ViewPager with one page per month
 * or per year. onViewCreated loads every expense once into the expenses field and groups it by
 * month. A popup anchored to the calendar button lets the user pick the period, and the choice
 * regroups the same list without querying again. The popup's width is measured from its items so
 * that the longest label fits.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ExpensePagerAdapter;
import app.data.UserSession;
import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditExpenseActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Expense;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the user's expenses, one page per month (default) or per year.
 */
public class ExpensesFragment extends ToolbarFragment {

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main_expenses, container, false);
  }

  public TabLayout tabLayout;
  public ViewPager viewPager;
  /**
   * This adapter receives the grouped lists and titles from groupExpenses, and it calls
   * openAddExpense through its listener.
   */
  public ExpensePagerAdapter expenseAdapter;

  public ImageButton calendarButton;
  public ListPopupWindow periodPopup;

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setTitleRes(R.string.title_expenses);

    tabLayout = view.findViewById(R.id.expense_tab_layout);
    viewPager = view.findViewById(R.id.expenses_view_pager);
    calendarButton = view.findViewById(R.id.expenses_calendar_button);

    expenseAdapter = new ExpensePagerAdapter(requireContext());
    expenseAdapter.setListener(this::openAddExpense);
    viewPager.setAdapter(expenseAdapter);

    // The expenses are loaded before groupExpenses, which reads the field. Index 0 selects
    // grouping by month.
    expenses = loadExpenses();
    groupExpenses(0);

    // setup list popup window
    periodPopup = new ListPopupWindow(requireContext());
    periodPopup.setAnchorView(calendarButton);
    periodPopup.setModal(false);
    periodPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
        android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.expenses_periods));
    periodPopup.setAdapter(adapter);
    // The popup content width is set to the widest measured item instead of being left to the
    // popup's default.
    int width = measureContentWidth(adapter);
    periodPopup.setContentWidth(width);

    periodPopup.setOnItemClickListener(this::onPeriodSelected);

    calendarButton.setOnClickListener(this::togglePeriodPopup);
  }

  /**
   * This starts as an empty list, so groupExpenses works even before loading. onViewCreated
   * replaces it.
   */
  public List<Expense> expenses = new ArrayList<>();
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // RESULT_OK for request code 103 from the add-expense screen calls showSection(6).
    if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
      getMainActivity().showSection(6);
    }
  }

  private void openAddExpense() {
    startActivityForResult(EditExpenseActivity.createIntent(getActivity()), 103);
  }

  /**
   * The query sorts by date descending, which groupExpenses depends on to find runs of the same
   * period. On SQLException it returns an empty list.
   */
  public final List<Expense> loadExpenses() {
    List<Expense> list = new ArrayList<>();
    try {
      Dao<Expense, Integer> dao = HelperFactory.getDbHelper().getExpenseDao();
      Integer userId = UserSession.getInstance(requireContext()).getUserId();
      QueryBuilder<Expense, Integer> builder = dao.queryBuilder();
      builder.where().eq("user_id", userId);
      builder.orderBy("date", false);
      list = dao.query(builder.prepare());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Each item is measured with UNSPECIFIED specs to get its natural width, and the maximum is
   * returned. An empty adapter returns 0. For item widths 120, 200 and 150 the result is 200.
   */
  public final int measureContentWidth(ListAdapter adapter) {
    ViewGroup measureParent = null;
    int width = 0;
    View itemView = null;
    int itemType = 0;

    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int count = adapter.getCount();

    for (int i = 0; i < count; i++) {
      final int positionType = adapter.getItemViewType(i);
      // A view can be reused only for items of the same view type, so a type change drops the
      // cached view.
      if (positionType != itemType) {
        itemType = positionType;
        itemView = null;
      }

      if (measureParent == null) {
        measureParent = new FrameLayout(requireContext());
      }

      // The previous view is passed back as convertView, and the FrameLayout created once above
      // serves only as a parent for inflation.
      itemView = adapter.getView(i, itemView, measureParent);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);

      final int itemWidth = itemView.getMeasuredWidth();

      if (itemWidth > width) {
        width = itemWidth;
      }
    }
    return width;
  }

  /**
   * position is the popup index. 0 groups by month, and any other value groups by year.
   */
  public final void groupExpenses(int position) {
    List<List<Expense>> data = new ArrayList<>();
    List<String> dates = new ArrayList<>();
    if (!expenses.isEmpty()) {
      String current = "";
      List<Expense> currentGroup = null;
      for (Expense expense : expenses) {
        String date;
        if (position == 0) {
          date = FormatUtils.formatMonthYear(expense.getDate());
        } else {
          date = FormatUtils.formatYear(expense.getDate());
        }
        // A new group starts only when the label differs from the previous expense's, so only
        // consecutive expenses merge. If e1 and e2 share a month and e3 falls in an earlier month,
        // the result is titles [label(e1), label(e3)] with lists [[e1, e2], [e3]]. The null check
        // makes the first expense always open a group.
        if (!date.equals(current) || currentGroup == null) {
          currentGroup = new ArrayList<>();
          dates.add(date);
          data.add(currentGroup);
          current = date;
        }
        currentGroup.add(expense);
      }
    }
    // With no expenses, a single empty page titled with the current month or year is shown, so the
    // pager still has one tab.
    if (dates.isEmpty()) {
      // empty page
      if (position == 0) {
        dates.add(FormatUtils.formatMonthYear(new Date()));
      } else {
        dates.add(FormatUtils.formatYear(new Date()));
      }
      data.add(new ArrayList<>());
      expenseAdapter.setExpenseLists(data);
      expenseAdapter.setTitles(dates);
    } else {
      expenseAdapter.setExpenseLists(data);
      expenseAdapter.setTitles(dates);
    }
    expenseAdapter.notifyDataSetChanged();
    // The offscreen limit is set to the number of pages so that all pages stay attached.
    // setupWithViewPager then rebuilds the tabs from the new titles.
    viewPager.setOffscreenPageLimit(dates.size());
    tabLayout.setupWithViewPager(viewPager);
  }

  private void onPeriodSelected(AdapterView<?> parent, View view, int position, long id) {
    groupExpenses(position);
    periodPopup.dismiss();
  }

  /**
   * The same button both opens and closes the non-modal popup.
   */
  private void togglePeriodPopup(View v) {
    if (!periodPopup.isShowing()) {
      periodPopup.show();
    } else {
      periodPopup.dismiss();
    }
  }
}
