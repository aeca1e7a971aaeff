/*
 * Shows the latest calibrated sound level and the highest level seen so far, each as a progress
 * bar with a text label, and keeps that highest value in private shared preferences across runs.
 * onCreate loads the stored maximum, and onCreateView binds the views and shows the maximum when
 * it is above zero. Between onStart and onStop the fragment is registered on the default EventBus.
 * Volume events update the views while the meter runs, and action events either clear the maximum
 * or zero the current display. Menu items only post mode-change events.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;
import cz.telsalio.simpledbmeter.core.DBMeter;
import cz.telsalio.simpledbmeter.events.ActionEvent;
import cz.telsalio.simpledbmeter.events.ChangeModeEvent;
import cz.telsalio.simpledbmeter.events.VolumeDataEvent;
import cz.telsalio.simpledbmeter.utils.CalibrationUtils;
import cz.telsalio.simpledbmeter.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * ProgressBarFragment is using for displaying progress of current value
 * (sound decibel). It displays current and also maximum value (which is
 * stored in {@link SharedPreferences}).
 * 
 */
public class ProgressBarFragment extends Fragment {

	/**
	 * Preference key for the maximum and name of the preferences file; reset clears that whole
	 * file, so any other key stored in it would be lost too.
	 */
	private static final String MAX_VALUE_KEY = "max-value-as56df2as3df2a+6sf5";
	private static final String SHARED_PREF_TAG = "shared-pref-tag-fas5rg12as576df";
	/**
	 * Zero also means no maximum yet, so onCreateView leaves the max views untouched.
	 */
	private static final int DEFAULT_MAX_VALUE = 0;

	private EventBus mEventBus = EventBus.getDefault();
	private SharedPreferences mSharedPref;

	/**
	 * New instance of {@link ProgressBarFragment}.
	 * 
	 * @return instance of ProgressBarFragment
	 */
	public static ProgressBarFragment newInstance() {
		return new ProgressBarFragment();
	}

	@Bind(R.id.maxValue_progressBar)
	ProgressBar maxValueProgressBar;
	@Bind(R.id.currentValue_progressBar)
	ProgressBar currentValueProgressBar;
	@Bind(R.id.currentValue_textView)
	TextView currentValueTextView;
	@Bind(R.id.maxValue_textView)
	TextView maxValueTextView;

	private int mMaxValue = DEFAULT_MAX_VALUE;

	public ProgressBarFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Preferences are read here, before onCreateView, so the view setup can rely on mMaxValue
		// already holding the stored maximum.
		mSharedPref = getActivity().getSharedPreferences(SHARED_PREF_TAG,
				Context.MODE_PRIVATE);
		mMaxValue = mSharedPref.getInt(MAX_VALUE_KEY, DEFAULT_MAX_VALUE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_progress_bar, container,
				false);
		ButterKnife.bind(this, view);
		if (mMaxValue > 0) {
			maxValueTextView.setText("Max " + mMaxValue + " dB");
			maxValueProgressBar.setSecondaryProgress(mMaxValue);
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_progress_bar, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;
		switch (item.getItemId()) {
		case R.id.camera_menuItem:
			mEventBus.post(new ChangeModeEvent(
					ControlPanelFragment.MODE.CAMERAWORK));
			break;
		case R.id.graph_menuItem:
			mEventBus.post(new ChangeModeEvent(
					ControlPanelFragment.MODE.GRAPH));
			break;
		default:
			selected = super.onOptionsItemSelected(item);
		}
		return selected;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Events reach onEvent only while started, because onStop unregisters.
		mEventBus.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mEventBus.unregister(this);
	}

	public void onEvent(final VolumeDataEvent volumeDataEvent) {
		// The reading is cast to int before calibration, so the bars and labels show whole
		// decibels.
		final int value = (int) volumeDataEvent.getCurrentValue();
		final Activity activity = getActivity();
		// need to update views only if current state of DBMeter is measuring and the fragment is
		// still attached
		if (DBMeter.getInstance().getState() == DBMeter.RUNNING && activity != null) {
			// View changes are posted to the UI thread, since the event may arrive on another
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int value_cal = CalibrationUtils.getInstance().calibrate(
							value);
					currentValueProgressBar.setSecondaryProgress(value_cal);
					currentValueTextView.setText(Integer.toString(value_cal)
							+ " dB");
					// Example: with mMaxValue 40, a raw 42 and an offset of 3 give 45, which is
					// stored, cached and shown as "Max 45 dB"; a reading equal to the maximum
					// changes nothing.
					if (value_cal > mMaxValue) {
						mSharedPref.edit().putInt(MAX_VALUE_KEY, value_cal)
								.commit();
						mMaxValue = value_cal;
						maxValueProgressBar.setSecondaryProgress(value_cal);
						maxValueTextView.setText("Max "
								+ Integer.toString(value_cal) + " dB");
					}
				}
			});
		}

	}

	/**
	 * Only RESET_MAX_VALUE and MEASURING_STOPPED are acted on; a null event is just logged.
	 */
	public void onEvent(ActionEvent actionEvent) {
		if (actionEvent == null) {
			LogUtils.log("ActionEvent is NULL");
		} else {
			switch (actionEvent.getAction()) {
			case RESET_MAX_VALUE:
				reset();
				break;
			case MEASURING_STOPPED:
				stop();
				break;
			default:
				// ignore event
			}
		}

	}

	/**
	 * Reset view and stored (in {@link SharedPreferences}) max value
	 */
	private void reset() {
		maxValueProgressBar.setSecondaryProgress(0);
		maxValueTextView.setText(R.string.defaultValue);
		mMaxValue = DEFAULT_MAX_VALUE;
		// clear() removes every key in this preferences file; commit writes synchronously.
		mSharedPref.edit().clear().commit();
	}

	/**
	 * The Handler uses the calling thread's looper, so that thread must have one; after 200 ms
	 * only the current bar and label return to zero, and the maximum stays.
	 */
	private void stop() {
		// wait 200ms after stop measuring
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				currentValueProgressBar.setSecondaryProgress(0);
				currentValueTextView.setText("0 dB");
			}
		}, 200);
	}
}
