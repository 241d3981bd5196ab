/*
 * Creates or edits a challenge through a form and sets alarms for it. onCreate loads the row named
 * by the "id" extra, or makes a new Challenge for the session user when there is no id or no
 * matching row; populateFields then copies the entity into the views. Saving runs
 * validateRequiredFields and then the inherited saveEntity. On success, the notify flag decides
 * whether one-shot reminders at the end date and three days before it are scheduled or cancelled,
 * and the screen closes. collectFormData copies the views back into the entity.
 */
package com.sytefen.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.activity.BaseEntityActivity;
import app.data.UserSession;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.notification.RemindReciever;
import com.sytefen.android.view.DatePickerEditText;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

public class EditChallengeActivity extends BaseEntityActivity<Challenge> implements View.OnClickListener {

	public EditText titleEdit;
	public EditText statusEdit;
	public EditText rulesEdit;
	public DatePickerEditText startDateEdit;
	public DatePickerEditText endDateEdit;
	public SwitchCompat notifySwitch;
	public Button saveButton;

	/**
	 * With no id extra, onCreate reads 0 and starts a new challenge.
	 */
	public static Intent createIntent( final Context context ) {
		final Intent intent = new Intent( context, EditChallengeActivity.class );
		return intent;
	}

	public static Intent createEditIntent( final Context context, final Integer id ) {
		final Intent intent = new Intent( context, EditChallengeActivity.class );
		intent.putExtra( "id", id );
		return intent;
	}

	@Override
	public void onImageReceived( Uri uri ) {

	}

	/**
	 * Overwrites all six fields from the views, whatever the entity held before.
	 */
	@Override
	public void collectFormData() {
		entity.setTitle(titleEdit.getText().toString());
		entity.setStatus(statusEdit.getText().toString());
		entity.setRules(rulesEdit.getText().toString());
		entity.setStartDate(startDateEdit.getDate());
		entity.setEndDate(endDateEdit.getDate());
		entity.setNotify(notifySwitch.isChecked());
	}

	@Override
	public boolean saveEntity() {
		// Title and both dates are required. If any is missing, nothing is saved and the screen
		// stays open.
		if (!validateRequiredFields(titleEdit, startDateEdit, endDateEdit)) {
			return false;
		}
		if (super.saveEntity()) {
			if (entity.isNotify()) {
				// Request codes derived from the id keep the two reminders of each challenge apart
				Calendar reminderTime = Calendar.getInstance(Locale.getDefault());
				// Noon on the end date; minutes and seconds keep the end date's own values.
				reminderTime.setTime(entity.getEndDate());
				reminderTime.set(Calendar.HOUR_OF_DAY, 12);
				// Following scheduleReminder's parameter order, the fixed message text goes into
				// the "title" extra and the challenge title into "message". For id 5 the request
				// code is Integer.MIN_VALUE + 5 = -2147483643.
				scheduleReminder(reminderTime, getString(R.string.msg_challenge_finished),
						entity.getTitle(), Integer.MIN_VALUE + entity.getId());
				// Three days before the end: an end on 10 Mar gives 7 Mar. That alarm is set only
				// if it falls after the start; with a start on 8 Mar, any alarm stored under this
				// code is cancelled instead.
				reminderTime.add(Calendar.DATE, -3);
				if (reminderTime.getTimeInMillis() > entity.getStartDate().getTime()) {
					// For id 5 this code is Integer.MAX_VALUE - 5 = 2147483642, at the far end of
					// the int range from the end-date codes.
					scheduleReminder(reminderTime, getString(R.string.msg_challenge_almost_finished),
							entity.getTitle(), Integer.MAX_VALUE - entity.getId());
				} else {
					cancelReminder(Integer.MAX_VALUE - entity.getId());
				}
			} else {
				// Reminders set by an earlier save with notify on are dropped.
				cancelReminder(Integer.MIN_VALUE + entity.getId());
				cancelReminder(Integer.MAX_VALUE - entity.getId());
			}
			finish();
		}
		return true;
	}

	/**
	 * Sets a one-shot alarm that wakes the device. FLAG_UPDATE_CURRENT replaces the extras of an
	 * existing PendingIntent with the same request code, and AlarmManager replaces that pending
	 * alarm, so saving again moves the reminder.
	 */
	public final void scheduleReminder( Calendar calendar, String title, String message, int requestCode ) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent( this, RemindReciever.class );
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	/**
	 * Cancels the alarm set under this request code; a PendingIntent matches without its extras.
	 */
	public final void cancelReminder(int requestCode) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(this, requestCode, new Intent(this, RemindReciever.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onClick(View view) {
		// Only the save button is handled. saveEntity closes the activity itself on success, so
		// its result is not needed here.
		switch (view.getId()){
			case R.id.challenge_button_save:
				saveEntity();
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		final Integer id;

		setContentView(R.layout.activity_edit_challenge);
		setupStatusBar(findViewById(android.R.id.content));

		setupToolbar();

		titleEdit = findViewById(R.id.challenge_edit_title);
		statusEdit = findViewById(R.id.challenge_edit_status);
		rulesEdit = findViewById(R.id.challenge_edit_rules);
		startDateEdit = findViewById(R.id.challenge_edit_startdate);
		endDateEdit = findViewById(R.id.challenge_edit_enddate);
		notifySwitch = findViewById(R.id.challenge_switch_notify);
		saveButton = findViewById(R.id.challenge_button_save);

		saveButton.setOnClickListener(this);

		// Reads 0 when the extra is absent, and then no query is made.
		id = getIntent().getIntExtra( "id", 0 );
		try {
			dao = HelperFactory.getDbHelper().getChallengeDao();
			if (id > 0){
				entity = dao.queryForId( id );
			}
			// Also covers an id whose row no longer exists: the form then opens as a new
			// challenge.
			if (entity == null) {
				entity = new Challenge(UserSession.getInstance(this).getUserId());
			}
		} catch ( SQLException e ) {
			e.printStackTrace();
		}
		populateFields();
	}

	public void populateFields() {
		titleEdit.setText(entity.getTitle());
		statusEdit.setText(entity.getStatus());
		rulesEdit.setText(entity.getRules());
		startDateEdit.setDate(entity.getStartDate());
		endDateEdit.setDate(entity.getEndDate());
		notifySwitch.setChecked(entity.isNotify());
		// A null id marks an unsaved entity, so the title and the button use the create wording;
		// otherwise they use the edit and save wording.
		if (entity.getId() == null) {
			setTitle(R.string.challenge_activity_title);
			saveButton.setText(R.string.common_create);
		} else {
			setTitle(R.string.challenge_activity_title_edit);
			saveButton.setText(R.string.common_save);
		}
	}
}
