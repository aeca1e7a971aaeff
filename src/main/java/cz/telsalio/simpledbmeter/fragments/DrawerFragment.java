/*
 * Drawer panel for a calibration offset that runs from -30 to +30 dB in steps of 5. The offset
 * lives in the CalibrationUtils singleton and is persisted in private shared preferences. It is
 * loaded in onCreate, before onCreateView reads it to hide a button at a bound, and written back
 * in onPause. Between onStart and onStop the fragment listens on the default EventBus. Volume
 * readings refresh the calibrated value and a "raw ± offset" preview, and action events enable or
 * disable the buttons. When measurement is not running, the preview shows 0 dB plus the offset.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telsalio.simpledbmeter.R;
import cz.telsalio.simpledbmeter.core.DBMeter;
import cz.telsalio.simpledbmeter.events.ActionEvent;
import cz.telsalio.simpledbmeter.events.VolumeDataEvent;
import cz.telsalio.simpledbmeter.utils.CalibrationUtils;
import cz.telsalio.simpledbmeter.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class DrawerFragment extends Fragment {
    /**
     * The bounds are compared with ==, so a button hides only when the value lands exactly on a
     * bound, e.g. 25 + 5 = 30.
     */
    private static final int MIN_CALIBRATION_VALUE = -30;
    private static final int MAX_CALIBRATION_VALUE = 30;
    private static final int CALIBRATION_STEP      = 5;
    /**
     * Name of the private preferences file and key under which the offset is kept between runs.
     */
    public static final String CALIBRATION_SHARED_PREF_TAG = "calibration-sharef-pref-tag-asd78hsadf";
    public static final String CALIBRATION_VALUE_TAG = "calibration-value-sdnnnq65646000";

    /**
     * Stays null until onCreate, so onPause relies on onCreate having run first.
     */
    SharedPreferences mSharedPreferences = null;

    @Bind(R.id.calibrationIncrease_button)     Button increaseButton;
    @Bind(R.id.calibrationDecrease_button)     Button decreaseButton;
    @Bind(R.id.calibrationActualValue_textView) TextView actualValueTextView;
    @Bind(R.id.calibrationPreview_textView)    TextView previewTextView;
    @Bind(R.id.ratingLink_textView)            TextView ratingLinkTextView;

    private EventBus mEventBus;

    public DrawerFragment() {
        // This is the process-wide default bus, shared with the other fragments that post and
        // receive the same events.
        mEventBus = EventBus.getDefault();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the saved offset, or DEFAULT_VALUE when none was stored, and pushes it into the
        // singleton so every calibrate call sees it.
        mSharedPreferences = getActivity().getSharedPreferences(CALIBRATION_SHARED_PREF_TAG, Context.MODE_PRIVATE);
        CalibrationUtils.getInstance().setCalibrationValue(
                mSharedPreferences.getInt(CALIBRATION_VALUE_TAG, CalibrationUtils.DEFAULT_VALUE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_drawer, container, false);
        ButterKnife.bind(this, v);

        // The value cannot equal both bounds, so at most one button is hidden; a value strictly
        // inside the range hides neither.
        if (CalibrationUtils.getInstance().getCalibrationValue() == MAX_CALIBRATION_VALUE) {
            increaseButton.setVisibility(View.INVISIBLE);
        } else if (CalibrationUtils.getInstance().getCalibrationValue() == MIN_CALIBRATION_VALUE) {
            decreaseButton.setVisibility(View.INVISIBLE);
        }

        // The buttons start disabled until an ENABLE_CALIBRATION action arrives, and the text
        // shows the idle preview.
        setEnabled(false);
        setNotRunningValues();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only while it is started; onStop undoes this registration.
        mEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit() writes synchronously, so the offset is on disk before the fragment can be
        // killed in the background.
        mSharedPreferences.edit()
                .putInt(CALIBRATION_VALUE_TAG, CalibrationUtils.getInstance().getCalibrationValue())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view fields, which makes a still-queued volume update return early.
        ButterKnife.unbind(this);
    }

    /**
     * No range check is done here; the hidden button is what keeps the value from passing 30. From
     * 25 the value becomes 30 and this button hides.
     */
    @OnClick(R.id.calibrationIncrease_button)
    public void increaseCalibrationValue() {
        int calibrationValue = CalibrationUtils.getInstance().getCalibrationValue();

        calibrationValue += CALIBRATION_STEP;
        CalibrationUtils.getInstance().setCalibrationValue(calibrationValue);
        // Any increase leaves the value above the minimum, so the decrease button can always be
        // shown again.
        decreaseButton.setVisibility(View.VISIBLE);

        if (calibrationValue == MAX_CALIBRATION_VALUE) {
            increaseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of increase: from -25 the value becomes -30 and the decrease button hides.
     */
    @OnClick(R.id.calibrationDecrease_button)
    public void decreaseCalibrationValue() {
        int calibrationValue = CalibrationUtils.getInstance().getCalibrationValue();

        calibrationValue -= CALIBRATION_STEP;
        CalibrationUtils.getInstance().setCalibrationValue(calibrationValue);
        increaseButton.setVisibility(View.VISIBLE);

        if (calibrationValue == MIN_CALIBRATION_VALUE) {
            decreaseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the offset against a raw value of 0. An offset of -10 renders as "(0 dB - 10 dB)",
     * with the sign moved into the text.
     */
    public void setNotRunningValues() {
        int calibrationValue = CalibrationUtils.getInstance().getCalibrationValue();

        if (calibrationValue >= 0) {
            previewTextView.setText("(0 dB + " + calibrationValue + " dB)");
        } else {
            previewTextView.setText("(0 dB - " + (calibrationValue * (-1)) + " dB)");
        }

        actualValueTextView.setText(R.string.defaultValue);
    }

    /**
     * Clickable and enabled are switched together. A button hidden at a bound stays invisible
     * either way.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            increaseButton.setClickable(true);
            decreaseButton.setClickable(true);
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(true);
        } else {
            increaseButton.setClickable(false);
            decreaseButton.setClickable(false);
            increaseButton.setEnabled(false);
            decreaseButton.setEnabled(false);
        }
    }

    /**
     * This may arrive off the main thread, so the view updates are posted to the UI thread.
     * Nothing happens unless DBMeter.getState() returns RUNNING and the fragment is attached, and the
     * update is dropped if the views have been unbound by then.
     */
    public void onEvent(final VolumeDataEvent volumeDataEvent) {
        // The cast truncates toward zero, e.g. a reading of 63.9 becomes 63 before calibration.
        final int value = (int)volumeDataEvent.getCurrentValue();
        final Activity activity = getActivity();

        if (DBMeter.getInstance().getState() == DBMeter.RUNNING && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (actualValueTextView == null) {
                        return;
                    }
                    // The offset is read inside the posted runnable, so a click made before it
                    // runs is already reflected.
                    int calibratedValue = CalibrationUtils.getInstance().calibrate(value);
                    int calibrationValue = CalibrationUtils.getInstance().getCalibrationValue();
                    actualValueTextView.setText(calibratedValue + " dB");

                    if (calibrationValue >= 0) {
                        // The raw part is recomputed with the same cast, so it matches the value
                        // that was calibrated.
                        previewTextView.setText("(" + (int)(volumeDataEvent.getCurrentValue()) + " dB + " + calibrationValue + " dB)");
                    } else {
                        previewTextView.setText("(" + (int)(volumeDataEvent.getCurrentValue()) + " dB - " + (calibrationValue * (-1)) + " dB)");
                    }
                }
            });
        }
    }

    public void onEvent(ActionEvent actionEvent) {
        if (actionEvent == null) {
            LogUtils.log("ActionEvent is NULL");
            return;
        }

        // Only the two calibration actions are handled; every other action is ignored here.
        switch (actionEvent.getAction()) {
            case DISABLE_CALIBRATION:
                setEnabled(false);
                // Disabling also resets the text to the idle preview, so a stale reading does not
                // stay on screen.
                setNotRunningValues();
                break;
            case ENABLE_CALIBRATION:
                setEnabled(true);
                break;
        }
    }

    @OnClick(R.id.ratingLink_textView)
    public void openGooglePlay() {
        // Builds a market: URI from this app's own package name, which a store app can open
        // directly.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // The toast appears when no installed app handles the market scheme.
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
