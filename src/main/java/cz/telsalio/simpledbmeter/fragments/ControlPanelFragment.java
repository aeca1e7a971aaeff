package cz.telsalio.simpledbmeter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.telsalio.simpledbmeter.R;
import cz.telsalio.simpledbmeter.core.DBMeter;
import cz.telsalio.simpledbmeter.events.ActionEvent;
import cz.telsalio.simpledbmeter.events.AdEvent;
import cz.telsalio.simpledbmeter.events.ChangeModeEvent;
import cz.telsalio.simpledbmeter.utils.AnimUtils;
import cz.telsalio.simpledbmeter.utils.LogUtils;
import cz.telsalio.simpledbmeter.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class ControlPanelFragment extends Fragment {

    //region :: Properties
    @Bind(R.id.controlPanel_frameLayout)
    FrameLayout controlPanelFrameLayout;

    /**
     * Despite the id name, this view must be a Button: the power click handler calls setText on
     * it.
     */
    @Bind(R.id.controlPower_imageButton)
    Button powerButton;

    @Bind(R.id.controlPhoto_imageButton)
    ImageButton photoButton;

    @Bind(R.id.controlReset_imageButton)
    ImageButton resetImageButton;

    @Bind(R.id.controlSettings_imageButton)
    ImageButton settingsImageButton;


    /**
     * EventBus to register events
     */
    private EventBus mEventBus = EventBus.getDefault();

    /**
     * Mode - measurement (default), graph or camerawork
     */
    private MODE mMode = MODE.MEASUREMENT;
    //endregion


    /**
     * Empty public constructor.
     */
    public ControlPanelFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_control_panel, container, false);

        // Bind view by ButterKnife to variables
        ButterKnife.bind(this, v);

        // Return created view
        return v;
    }

    /**
     * On Destroy Fragment - unbind by ButterKnife
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding sets every bound view to null, so no handler may touch them after this.
        ButterKnife.unbind(this);
    }

    /**
     * On Resume Fragment - continue in calling DBMeter.run() if DBMeter was in pause state (PAUSED)
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only PAUSED leads to run(); any other state is left as it is when the fragment comes
        // back.
        if (DBMeter.getInstance().getState() == DBMeter.PAUSED) {
            DBMeter.getInstance().run();
        }
    }

    /**
     * On Pause Fragment - call DBMeter.pause() if DBMeter is in run state (RUNNING)
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only RUNNING is paused; onResume above acts only on PAUSED.
        if (DBMeter.getInstance().getState() == DBMeter.RUNNING) {
            DBMeter.getInstance().pause();
        }
    }

    /**
     * On Start Fragment - register EventBus to process events by onEvent functions
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so the onEvent handlers never run while the
        // fragment is stopped. Pairing with onStop keeps one registration per start, since
        // EventBus rejects registering the same subscriber twice.
        mEventBus.register(this);
    }

    /**
     * On Stop Fragment - unregister EventBus to process events by onEvent functions
     */
    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    /**
     * HIDE RESET BUTTON
     * animate left margin from current value to 0
     */
    private void hideResetButton() {

        // Get Layout Params from reset button
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resetImageButton.getLayoutParams();
        // Captured once so every frame scales from the starting margin: with 40 px, time 0.25
        // gives 30 px and time 1 gives 0. The int cast truncates.
        final int currentLeftMargin = params.leftMargin;

        // animate from current left margin to 0
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.leftMargin = (int) (currentLeftMargin - (currentLeftMargin * interpolatedTime));
                resetImageButton.setLayoutParams(params);

            }
        };
        // Same 200 ms as the other margin animations, so the buttons move in step when setMode
        // runs them together.
        a.setDuration(200);
        resetImageButton.startAnimation(a);
    }

    /**
     * SHOW RESET BUTTON
     * animate left margin from 0 to dimen margin
     */
    private void showResetButton() {

        // Get Layout Params from reset button
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resetImageButton.getLayoutParams();

        // get final left margin from dimen
        final int finalLeftMargin = (int) getResources().getDimension(R.dimen.controlButtonSmallMarginHorizontal);

        // animate from 0 to final left margin
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows from 0 whatever the current margin is; e.g. with a 48 px dimen, time 0.5
                // gives 24 px. getDimension returns pixels for the current density.
                params.leftMargin = (int) (finalLeftMargin * interpolatedTime);
                resetImageButton.setLayoutParams(params);
            }
        };
        a.setDuration(200);
        resetImageButton.startAnimation(a);
    }


    /**
     * HIDE SETTINGS BUTTON
     * animate right margin from current value to 0
     */
    private void hideSettingsButton() {

        // Get Layout Params from settings button
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) settingsImageButton.getLayoutParams();
        final int currentRightMargin = params.rightMargin;

        // animate from current right margin to 0
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Mirror of hideResetButton, working on the right margin.
                params.rightMargin = (int) (currentRightMargin - (currentRightMargin * interpolatedTime));
                settingsImageButton.setLayoutParams(params);

            }
        };
        a.setDuration(200);
        settingsImageButton.startAnimation(a);
    }

    /**
     * SHOW SETTINGS BUTTON
     * animate right margin from 0 to dimen margin
     */
    private void showSettingsButton() {

        // Get Layout Params from settings button
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) settingsImageButton.getLayoutParams();

        // get final right margin from dimen
        final int finalRightMargin = (int) getResources().getDimension(R.dimen.controlButtonSmallMarginHorizontal);

        // animate from 0 to final right margin
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Mirror of showResetButton, working on the right margin.
                params.rightMargin = (int) (finalRightMargin * interpolatedTime);
                settingsImageButton.setLayoutParams(params);
            }
        };
        a.setDuration(200);
        settingsImageButton.startAnimation(a);
    }


    /**
     * SHOW CAMERA BUTTON AND HIDE POWER BUTTON
     */
    private void showCameraButtonAndHidePowerButton() {

        // Create animations from XML resources
        Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.control_button_hide);
        Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.control_button_show);

        // Register listeners
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set GONE only after the hide animation ends, so the animation plays before the
                // button leaves the layout.
                powerButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when its animation starts; a GONE view would not show the
                // animation.
                photoButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both start at once, so the two buttons swap in parallel.
        powerButton.startAnimation(hideAnimation);
        photoButton.startAnimation(showAnimation);

    }

    /**
     * SHOW Power BUTTON AND HIDE CAMERA BUTTON
     */
    private void showPowerButtonAndHideCameraButton() {
        // Create animations from XML resources
        Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.control_button_hide);
        Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.control_button_show);

        // Register listeners
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                photoButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                powerButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        powerButton.startAnimation(showAnimation);
        photoButton.startAnimation(hideAnimation);
    }


    //region :: OnClic Listeners
    //-------------------------------------------------------------------------
    //  ONCLICK LISTENERS
    //-------------------------------------------------------------------------
    @OnClick(R.id.controlPhoto_imageButton)
    public void photoButtonOnClick() {
        mEventBus.post(new ActionEvent(ActionEvent.ACTION.MAKE_PHOTO));
    }

    /**
     * Any state other than RUNNING takes the start branch, PAUSED included. The button text
     * and the keep-screen-on flag follow whichever branch runs.
     */
    @OnClick(R.id.controlPower_imageButton)
    public void powerButtonOnClick() {

        // if measurement is running (RUNNING) then stop (and vice versa)
        if (DBMeter.getInstance().getState() == DBMeter.RUNNING) {
            // Stop measurement
            DBMeter.getInstance().stop();

            // change text to start
            powerButton.setText(R.string.controlPowerButtonStartText);

            // allow screen dimming again
            ScreenUtils.unsetKeepScreenOn(getActivity());

            // post event to disable calibration
            mEventBus.post(new ActionEvent(ActionEvent.ACTION.DISABLE_CALIBRATION));

            // post event that measuring has stopped
            mEventBus.post(new ActionEvent(ActionEvent.ACTION.MEASURING_STOPPED));

        } else {
            // Resume measurement
            DBMeter.getInstance().run();

            // change text to stop
            powerButton.setText(R.string.controlPowerButtonStopText);

            // turn on no screen dimming
            ScreenUtils.setKeepScreenOn(getActivity());
            // Calibration is enabled while measuring and disabled again by the stop branch.
            mEventBus.post(new ActionEvent(ActionEvent.ACTION.ENABLE_CALIBRATION));
        }

    }


    /**
     * MEASUREMENT and GRAPH reset the maximum, CAMERAWORK the photo counter; the button rotates in
     * every mode.
     */
    @OnClick(R.id.controlReset_imageButton)
    public void resetButtonOnClick(View v) {

        // depends of mode - reset noise max value or photo counter
        if (mMode == MODE.MEASUREMENT || mMode == MODE.GRAPH) {
            mEventBus.post(new ActionEvent(ActionEvent.ACTION.RESET_MAX_VALUE));
        } else if (mMode == MODE.CAMERAWORK) {
            mEventBus.post(new ActionEvent(ActionEvent.ACTION.RESET_PHOTO));
        }

        // rotate button
        AnimUtils.rotateLeft(getActivity(), v);
    }

    /**
     * Only a toggle is posted, so this fragment keeps no record of whether settings are open.
     */
    @OnClick(R.id.controlSettings_imageButton)
    public void settingsButtonOnClick(View v) {

        // post event
        mEventBus.post(new ActionEvent(ActionEvent.ACTION.TOGGLE_SETTINGS));

        //rotate button
        AnimUtils.rotateRight(getActivity(), v);

    }

    /**
     * SET MODE
     * Change UI by mode - measurement (default), graph or camerawork
     */
    public void setMode(MODE mode) {

        // remember current mode
        mMode = mode;

        // GRAPH shares the measurement layout; only CAMERAWORK hides reset and settings and swaps
        // power for the photo button. There is no check against the current mode, so repeating a
        // mode replays the animations.
        switch (mode) {
            case GRAPH:
            case MEASUREMENT:
                showResetButton();
                showSettingsButton();
                showPowerButtonAndHideCameraButton();
                break;

            case CAMERAWORK:
                hideResetButton();
                hideSettingsButton();
                showCameraButtonAndHidePowerButton();
                break;
        }

    }

    /**
     * GET MODE
     *
     * @return current mode
     */
    public MODE getMode() {
        return this.mMode;
    }

    /**
     * Kept in mMode; the visible buttons and what reset posts depend on it.
     */
    public enum MODE {
        MEASUREMENT,
        CAMERAWORK,
        GRAPH
    }

    //endregion

    //region :: Events
    //-------------------------------------------------------------------------
    //  EVENT BUS EVENTS
    //-------------------------------------------------------------------------

    /**
     * EVENT AD CHANGE
     * @param adEvent event with new bottom margin value
     */
    public void onEvent(final AdEvent adEvent) {

        // get layout params from control panel frame layout
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlPanelFrameLayout.getLayoutParams();

        // if layout params are same (e.g. event was trrigered many times) - end
        if (params.bottomMargin == adEvent.getMarginBottomValue()) return;

        // create animation
        Animation a = new Animation() {
            // The margin runs from 0 to the event value, not from the current margin; e.g. value
            // 150 at time 0.5 gives 75. The early return above skips events whose value already
            // matches, so repeated posts do not replay this.
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.bottomMargin = (int) (adEvent.getMarginBottomValue() * interpolatedTime);
                controlPanelFrameLayout.setLayoutParams(params);
            }
        };

        // run animation
        a.setDuration(200);
        // The cast above requires this frame layout to sit directly in a RelativeLayout; otherwise
        // the handler throws ClassCastException.
        controlPanelFrameLayout.startAnimation(a);

    }

    /**
     * EVENT CHANGE MODE
     *
     * @param changeModeEvent event with the new mode
     */
    public void onEvent(final ChangeModeEvent changeModeEvent) {
        // A null event is only logged and otherwise ignored.
        if (changeModeEvent == null) {
            LogUtils.log("ActionEvent is NULL");
        } else {
            // EventBus calls onEvent on the posting thread, which need not be the main thread,
            // while setMode changes views and must run on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMode(changeModeEvent.getMode());
                }
            });

        }
    }
    //endregion

}
