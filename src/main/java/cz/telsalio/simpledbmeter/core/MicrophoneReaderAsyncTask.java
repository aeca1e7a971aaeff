/*
 * Samples the microphone on a background thread and turns each buffer into a sound level in
 * decibels, rounded and posted on the default EventBus. onPreExecute sizes the buffer and creates
 * the recorder, and it sets the running flag. doInBackground reads and computes until stop clears
 * that flag or recording ends. onPostExecute then stops and releases the recorder. Each instance
 * can be started once, through start.
 */
package cz.telsalio.simpledbmeter.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import cz.telsalio.simpledbmeter.events.VolumeDataEvent;
import cz.telsalio.simpledbmeter.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

public class MicrophoneReaderAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * The buffer size is three times the minimum the platform reports for 44100 Hz mono 16-bit
     * input.
     */
    private static final int BUFFER_SIZE_MULTIPLIER = 3;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int FREQUENCY = 44100;
    private static final int DEFAULT_CALIBRATION_VALUE = -95;
    /**
     * The RMS is divided by this reference value before taking the logarithm.
     */
    private static final double P0 = 0.000002;

    private AudioRecord mAudioRecord;
    private final Object mRunLock = new Object();
    /**
     * Volatile, so the background loop sees the write from stop without taking the lock.
     */
    private volatile boolean mRunning = false;
    private int mBufferSize = 0;

    private EventBus mEventBus;

    public MicrophoneReaderAsyncTask() {
        mEventBus = EventBus.getDefault();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mBufferSize = (AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIG, AUDIO_FORMAT)) * BUFFER_SIZE_MULTIPLIER;
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, CHANNEL_CONFIG, AUDIO_FORMAT, mBufferSize);
        synchronized (mRunLock) {
            mRunning = true;
        }
        LogUtils.log("Async MIC reading started");
    }

    @Override
    protected Void doInBackground(Void... params) {
        short[] rawAudioData = new short[mBufferSize];
        double rmsValue;
        double splValue;
        int readCount;
        mAudioRecord.startRecording();

        // The loop also ends if the recorder leaves the recording state.
        while (mRunning && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // reset old value
            rmsValue = 0;

            // store audio data in buffer
            readCount = mAudioRecord.read(rawAudioData, 0, mBufferSize);
            // a read of no samples has no level
            if (readCount == 0)
                continue;

            // process buffer
            for (int i = 0; i < readCount; i++)
                rmsValue += rawAudioData[i] * rawAudioData[i];

            // calculate new values
            rmsValue = Math.sqrt(rmsValue / readCount);
            // Worked example: an RMS of 2 gives 20 * log10(2 / 0.000002) = 120, plus -95, which is
            // 25. An RMS of 0 gives -Infinity, which roundDouble turns into 0.0.
            splValue = (20 * Math.log10(rmsValue / P0)) + DEFAULT_CALIBRATION_VALUE;
            splValue = roundDouble(splValue, 2);

            // publish new value
            postData(splValue);

        }

        // Returning lets onPostExecute run, which stops and releases the recorder.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mAudioRecord.stop();
        mAudioRecord.release();
        LogUtils.log("Async MIC reading stopped");
    }

    public void start() {
        execute();
    }

    /**
     * Only clears the flag, so the loop exits after its current read and publish.
     */
    public void stop() {
        synchronized (mRunLock) {
            if (mRunning) {
                mRunning = false;
            }
        }
    }

    /**
     * Rounds half-up on the decimal string form, so 25.455 becomes 25.46. Infinite values return
     * 0.0.
     */
    private double roundDouble(double number, int decimals) {
        String valInString = Double.toString(number);

        if (valInString.equals("-Infinity") || valInString.equals("Infinity") || valInString == null || valInString.isEmpty())
            return 0.0;

        BigDecimal val = new BigDecimal(Double.toString(number));
        val = val.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        return val.doubleValue();
    }

    private void postData(double value) {
        VolumeDataEvent volumeDataEvent = new VolumeDataEvent(value);
        mEventBus.post(volumeDataEvent);
    }
}
