/*
 * Pager adapter with one header page per challenge. Each page is inflated anew and shows the
 * challenge's title, its date range and an animated progress bar. The create, edit and delete
 * buttons on every page report to a single listener. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds all pages from the challenges list.
 */
package app.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.model.Challenge;

import java.util.Date;
import java.util.List;

public class ChallengeHeaderAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * The list is held by reference, so getCount and instantiateItem always read its current
     * contents.
     */
    public List<Challenge> challenges;
    public final Context context;
    public ChallengeHeaderListener listener;

    public interface ChallengeHeaderListener {
        void onCreateClick();
        void onEditClick();
        void onDeleteClick();
    }

    /**
     * Looks up the title, dates, progress and button views of one header page once, right after
     * inflation.
     */
    public class ChallengeHeaderHolder {
        public View itemView;
        public TextView titleView;
        public TextView datesView;
        public TextView progressTextView;
        public ProgressBar progressBar;
        public View createButton;
        public View editButton;
        public View deleteButton;

        public ChallengeHeaderHolder(final View itemView) {
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.challenge_title);
            datesView = itemView.findViewById(R.id.challenge_dates);
            progressTextView = itemView.findViewById(R.id.challenge_progress_text);
            progressBar = itemView.findViewById(R.id.challenge_progress_bar);
            deleteButton = itemView.findViewById(R.id.challenge_btn_delete);
            editButton = itemView.findViewById(R.id.challenge_btn_edit);
            createButton = itemView.findViewById(R.id.challenge_btn_create);
        }
    }

    public ChallengeHeaderAdapter(Context context, List<Challenge> items, ChallengeHeaderListener listener) {
        this.context = context;
        this.challenges = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so the view is attached only later by addView below.
        final View headerView = LayoutInflater.from(context).inflate(R.layout.view_challenge_header, null);
        Challenge challenge = challenges.get(position);

        ChallengeHeaderHolder holder = new ChallengeHeaderHolder(headerView);
        // The adapter is the click listener for all three buttons. The listener callbacks get no
        // position, so the receiver has to know which challenge is shown.
        holder.createButton.setOnClickListener(this);
        holder.editButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        holder.titleView.setText(challenge.getTitle());

        Date start = challenge.getStartDate();
        Date end = challenge.getEndDate();
        // A date range is shown only when both dates are set and the start lies strictly before
        // the end. Otherwise the page shows placeholders.
        if (start != null && end != null && start.getTime() < end.getTime()) {
            holder.datesView.setText(String.format("%s - %s",
                    FormatUtils.formatDateTime(context, start),
                    FormatUtils.formatDateTime(context, end)));

            holder.progressTextView.setText(challenge.getProgressString());
            // The maximum and the animated target use the same ×100 scale, so the fill equals
            // value/max. For example, max 10 and value 4 become 1000 and 400, a 40% bar.
            holder.progressBar.setMax((int) challenge.getProgressMax() * 100);

            // Every time a page is built, the bar fills from 0 to its value over 500 ms and slows
            // down toward the end.
            ObjectAnimator animation = ObjectAnimator.ofInt(
                    holder.progressBar, "progress", 0, (int) challenge.getProgressValue() * 100);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            holder.datesView.setText("");
            holder.progressTextView.setText("0/0");
            // Maximum and progress are both 0, so the bar is empty.
            holder.progressBar.setMax(0);
            holder.progressBar.setProgress(0);
        }

        // The view is both added and returned, because isViewFromObject matches pages by identity.
        container.addView(headerView);
        return headerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every data change
        return POSITION_NONE;
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Any other id is ignored.
        switch (v.getId()) {
            case R.id.challenge_btn_create:
                listener.onCreateClick();
                break;
            case R.id.challenge_btn_edit:
                listener.onEditClick();
                break;
            case R.id.challenge_btn_delete:
                listener.onDeleteClick();
                break;
            default:
                break;
        }
    }

}
