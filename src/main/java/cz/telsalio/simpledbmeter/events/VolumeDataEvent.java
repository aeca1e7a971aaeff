/*
 * Carries one uncalibrated dB level, fixed at construction, from the microphone reader to bus
 * subscribers.
 */
package cz.telsalio.simpledbmeter.events;

/**
 * One microphone level in dB, as MicrophoneReaderAsyncTask measured it, before calibration.
 */
public class VolumeDataEvent {
    private double mCurrentValue;

    public VolumeDataEvent(double currentValue) {
        mCurrentValue = currentValue;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }
}
