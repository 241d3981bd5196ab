/*
 * Settings screen that shows and changes the measure and currency choices kept in AppPreferences,
 * offers a confirmed backup, and opens outside links for the website, feedback, bug reports,
 * social pages and sharing. Picking an entry in a spinner field hands its index to setMeasure or
 * setCurrency; setMeasure also converts saved measurements when the index changes. Touches on each
 * field's parent row are forwarded to the field, so the whole row opens it. Most outward buttons
 * pass a fixed URI to openUrl, which starts an ACTION_VIEW intent.
 */
package app.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FormatUtils;
import app.data.BackupUtils;
import app.data.DialogHelper;
import app.prefs.AppPreferences;

import com.sytefen.android.R;
import com.sytefen.android.view.SpinnerEditText;

public class SettingsFragment extends ToolbarFragment {

    /**
     * These three views are looked up in onViewCreated; they are null before it runs.
     */
    public View backupButton;
    public SpinnerEditText currencyInput;
    public SpinnerEditText measureInput;

    /**
     * The confirm dialog has an empty message, and runBackup is reached only through its confirm
     * callback.
     */
    private void confirmBackup(View view) {
        DialogHelper.showConfirmDialog(getActivity(),
                getString(R.string.msg_confirm_backup),
                "",
                this::runBackup);
    }

    /**
     * Each social handler only passes a fixed address to openUrl.
     */
    private void openFacebook(View view) {
        openUrl("https://facebook.com/ExampleCompany/");
    }

    private void openInstagram(View view) {
        openUrl("https://instagram.com/examplecompany/");
    }

    private void openPinterest(View view) {
        openUrl("https://uk.pinterest.com/examplecompany/");
    }

    private void openTwitter(View view) {
        openUrl("https://twitter.com/ExampleCompany");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.title_settings);

        measureInput = view.findViewById(R.id.settings_measure);
        currencyInput = view.findViewById(R.id.settings_currency);
        backupButton = view.findViewById(R.id.settings_backup);
        TextView appVersion = view.findViewById(R.id.tvAppVersion);

        // The shown text comes from the stored index mapped to a string array by getMeasure and
        // getCurrency.
        measureInput.setText(AppPreferences.getInstance(getContext()).getMeasure());
        currencyInput.setText(AppPreferences.getInstance(getContext()).getCurrency());

        // The parent rows get touch listeners that give focus to the field and replay the event on
        // it.
        backupButton.setOnClickListener(this::confirmBackup);
        ((View) measureInput.getParent()).setOnTouchListener(this::onMeasureTouch);
        ((View) currencyInput.getParent()).setOnTouchListener(this::onCurrencyTouch);

        // The chosen index is passed as is; setMeasure converts stored heights and lengths before
        // saving a changed index, setCurrency just stores it.
        measureInput.setItemClickListener(AppPreferences.getInstance(getContext())::setMeasure);
        currencyInput.setItemClickListener(AppPreferences.getInstance(getContext())::setCurrency);

        view.findViewById(R.id.settings_btn_website).setOnClickListener(this::openWebsite);
        view.findViewById(R.id.settings_btn_feedback).setOnClickListener(this::sendFeedback);
        view.findViewById(R.id.settings_btn_report).setOnClickListener(this::reportBug);
        view.findViewById(R.id.settings_btn_share).setOnClickListener(this::shareApp);

        view.findViewById(R.id.settings_btn_twitter).setOnClickListener(this::openTwitter);
        view.findViewById(R.id.settings_btn_facebook).setOnClickListener(this::openFacebook);
        view.findViewById(R.id.settings_btn_instagram).setOnClickListener(this::openInstagram);
        view.findViewById(R.id.settings_btn_pinterest).setOnClickListener(this::openPinterest);
        // Fixed label shown as written; it is not read from the package info.
        String version = "v.1.0.65";
        appVersion.setText(version);

    }

    /**
     * ACTION_VIEW on the parsed URI, so http links open a browser and mailto links open a mail
     * app.
     */
    public final void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Returning false leaves the event unconsumed, so the row's own touch handling still runs
     * after forwarding.
     */
    private boolean onCurrencyTouch(View view, MotionEvent event) {
        currencyInput.requestFocus();
        currencyInput.onTouch(currencyInput, event);
        return false;
    }

    private boolean onMeasureTouch(View view, MotionEvent event) {
        measureInput.requestFocus();
        measureInput.onTouch(measureInput, event);
        return false;
    }

    private void openWebsite(View view) {
        openUrl("http://www.company.example");
    }

    private void reportBug(View view) {
        openUrl("mailto:bug@company.example");
    }

    /**
     * When FormatUtils.isAndroid10OrLater() is true the backup goes through
     * FormatUtils.createBackupFile with the activity; otherwise BackupUtils.CreateBackupTask is
     * executed.
     */
    private void runBackup(View view) {
        if (FormatUtils.isAndroid10OrLater()) {
            FormatUtils.createBackupFile(getActivity(), 778);
        } else {
            BackupUtils.CreateBackupTask backupTask = new BackupUtils.CreateBackupTask(getActivity());
            backupTask.execute();
        }
    }

    private void sendFeedback(View view) {
        openUrl("mailto:info@company.example");
    }

    /**
     * Sends a plain-text ACTION_SEND whose text is the store listing link built from this app's
     * package name, shown through a chooser.
     */
    private void shareApp(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String link = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.common_share)));
    }

}
