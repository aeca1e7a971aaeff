/*
 * Runs at most one microphone-reading task through three states: stopped, running and paused. run
 * starts a fresh MicrophoneReaderAsyncTask and marks the state running. stop and pause tell the
 * current task to end, drop it, then record the new state. Only the state is read and written
 * under the lock.
 */
package cz.telsalio.simpledbmeter.core;

public class DBMeter {
    public static final int STOPPED = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;

    private static DBMeter sInstance = null;
    private MicrophoneReaderAsyncTask mMicrophoneReaderAsyncTask = null;
    private int mState = STOPPED;
    private Object mStateLock = new Object();

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static DBMeter getInstance() {
        if (sInstance == null)
            sInstance = new DBMeter();
        return sInstance;
    }

    public boolean run() {
        synchronized (mStateLock) {
            if (mState == RUNNING)
                return true;
        }

        // A new task is built on each run because an AsyncTask instance can execute only once.
        mMicrophoneReaderAsyncTask = new MicrophoneReaderAsyncTask();
        mMicrophoneReaderAsyncTask.start();

        synchronized (mStateLock) {
            mState = RUNNING;
        }

        return true;
    }

    public void stop() {
        synchronized (mStateLock) {
            if (mState == STOPPED)
                return;
            // Pausing already stopped and dropped the task, so only the state changes here.
            if (mState == PAUSED) {
                mState = STOPPED;
                return;
            }
        }

        mMicrophoneReaderAsyncTask.stop();
        mMicrophoneReaderAsyncTask = null;

        synchronized (mStateLock) {
            mState = STOPPED;
        }
    }

    public void pause() {
        synchronized (mStateLock) {
            if (mState == STOPPED || mState == PAUSED)
                return;
        }

        mMicrophoneReaderAsyncTask.stop();
        mMicrophoneReaderAsyncTask = null;
        synchronized (mStateLock) {
            mState = PAUSED;
        }
    }

    public int getState() {
        synchronized (mStateLock) {
            return mState;
        }
    }
}
