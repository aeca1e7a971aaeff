package cz.telsalio.simpledbmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cz.telsalio.simpledbmeter.core.DBMeter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        DBMeter.getInstance().stop();
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        idle(Duration.ZERO);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(Duration.ofMillis(300));
    }

    /** A square wave: every sample at +/- amplitude, so its rms is the amplitude. */
    static void feed(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    audioData[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the reader thread take a few buffers, then hands its posts to the main thread. */
    private void measure() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(Duration.ZERO);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startMeasuresAndStopClearsTheCurrentValue() {
        feed(1000);
        click(R.id.controlPower_imageButton);
        measure();
        assertEquals("Stop", text(R.id.controlPower_imageButton));
        assertEquals("78 dB", text(R.id.currentValue_textView));
        assertEquals("Max 78 dB", text(R.id.maxValue_textView));

        click(R.id.controlPower_imageButton);
        measure();
        assertEquals("Start", text(R.id.controlPower_imageButton));
        idle(Duration.ofMillis(200));
        assertEquals("0 dB", text(R.id.currentValue_textView));
        assertEquals("Max 78 dB", text(R.id.maxValue_textView));
    }
}
