/*
 * Drives MainActivity end to end under Robolectric, with ShadowAudioRecord replacing the
 * microphone. Each test feeds a synthetic signal with feed, taps views or menu items, then calls
 * measure so the reader thread's posts reach the main looper before texts and views are checked.
 * The DBMeter and CalibrationUtils singletons outlive each activity in the JVM, so tearDown stops
 * the meter and restartApp resets calibration. Expected readings come from the app's own
 * conversion: amplitude 1000 shows 78 dB and 2000 shows 85 dB.
 */
package cz.telsalio.simpledbmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.telsalio.simpledbmeter.core.DBMeter;
import cz.telsalio.simpledbmeter.events.VolumeDataEvent;
import cz.telsalio.simpledbmeter.fragments.GraphFragment;
import cz.telsalio.simpledbmeter.fragments.ProgressBarFragment;
import cz.telsalio.simpledbmeter.utils.CalibrationUtils;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt by every start and by recreate, so tests must read activity again after either.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        // The meter is shared by all tests, so it is stopped first. measure then drains its last
        // posts while the views still exist, and clearSource keeps this test's signal out of the
        // next.
        DBMeter.getInstance().stop();
        measure();
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    /** Leaves the app for good and starts it again, as a new process would. */
    private void restartApp() {
        // The reader's last posts land, and the stored maximum with them, before the app is left.
        measure();
        controller.pause().stop().destroy();
        // Only the in-memory singleton is reset; the settings test still expects 30 afterwards, so
        // the app must read the offset back from what it stored.
        CalibrationUtils.getInstance().setCalibrationValue(CalibrationUtils.DEFAULT_VALUE);
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup runs create, start and resume; the extra 300 ms of looper time lets delayed
        // start-up work, such as the ad banner's loaded callback, run before the test looks.
        idle(Duration.ofMillis(300));
    }

    static void feed(int amplitude) {
        feed(amplitude, 0);
    }

    /**
     * A square wave: every sample at +/- amplitude, so its rms is the amplitude. The first
     * emptyReads reads bring no samples.
     */
    static void feed(final int amplitude, final int emptyReads) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int mReads = 0;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    audioData[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                try {
                    // Paces the reader at about one buffer per 5 ms, so measure's 100 ms sleep
                    // yields several reads rather than a busy loop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // With emptyReads 1, the first call returns 0 samples and later calls return size.
                // The buffer is filled either way, so only the return value marks a read as empty.
                return mReads++ < emptyReads ? 0 : size;
            }
        });
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the reader thread take a few buffers, then hands its posts to the main thread. */
    private void measure() {
        try {
            // Real time for the background reader thread, which the paused main looper does not
            // advance; idle then runs what it posted to the main thread.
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

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void menu(int id) {
        // Clicks the item through the shadow without opening a menu; 300 ms of idle lets the
        // resulting fragment replacement and its layout finish.
        shadowOf(activity).clickMenuItem(id);
        idle(Duration.ofMillis(300));
    }

    private GraphFragment graph() {
        return (GraphFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
    }

    private int px(int dimen) {
        return activity.getResources().getDimensionPixelSize(dimen);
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

        // A read that brings no samples is left out, and the reader goes on.
        feed(2000, 1);
        click(R.id.controlPower_imageButton);
        measure();
        assertEquals("85 dB", text(R.id.currentValue_textView));
    }

    @Test
    public void graphShowsReadingsAndLeadsBackToTheMeter() {
        menu(R.id.graph_menuItem);
        GraphFragment graph = graph();
        LinearLayout columns = graph.graphColumnWrapper;
        assertTrue(columns.getChildCount() > 0);
        assertEquals(View.GONE, graph.graphMaxLine.getVisibility());

        feed(1000);
        click(R.id.controlPower_imageButton);
        measure();
        View newest = columns.getChildAt(columns.getChildCount() - 1);
        // Column height scales linearly with the reading: 78 dB times graphColumnHeightConstant
        // pixels, so a constant of 2 px would give a 156 px column.
        assertEquals(78 * px(R.dimen.graphColumnHeightConstant), newest.getLayoutParams().height);
        assertEquals(View.VISIBLE, graph.graphMaxLine.getVisibility());

        menu(R.id.progressBar_menuItem);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout)
                instanceof ProgressBarFragment);

        // Back to the graph while measuring silence: a reading that lands before the first layout
        // has made the columns still raises the max line.
        feed(0);
        measure();
        // No idle here: executePendingTransactions attaches the new GraphFragment before its first
        // layout runs, so the 60 dB event posted next arrives before the columns exist.
        shadowOf(activity).clickMenuItem(R.id.graph_menuItem);
        activity.getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().post(new VolumeDataEvent(60));
        idle(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, graph().graphMaxLine.getVisibility());
        assertTrue(graph().graphColumnWrapper.getChildCount() > 0);
    }

    @Test
    public void resetInGraphModeClearsTheMaxLineAndColumns() {
        menu(R.id.graph_menuItem);
        LinearLayout columns = graph().graphColumnWrapper;
        int count = columns.getChildCount();
        feed(1000);
        click(R.id.controlPower_imageButton);
        measure();
        click(R.id.controlPower_imageButton);
        measure();

        click(R.id.controlReset_imageButton);
        assertEquals(View.GONE, graph().graphMaxLine.getVisibility());
        // Reset keeps the number of columns and sets every height to 0 rather than removing them.
        assertEquals(count, columns.getChildCount());
        for (int i = 0; i < count; i++) {
            assertEquals(0, columns.getChildAt(i).getLayoutParams().height);
        }
    }

    @Test
    public void cameraModeTakesAPhotoOrTellsThereIsNoCamera() {
        menu(R.id.camera_menuItem);
        assertEquals(View.VISIBLE, view(R.id.controlPhoto_imageButton).getVisibility());
        assertEquals(View.GONE, view(R.id.controlPower_imageButton).getVisibility());

        click(R.id.controlPhoto_imageButton);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

        // From here Robolectric throws ActivityNotFoundException for intents that no installed
        // activity resolves, which reaches MainActivity's catch and its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.controlPhoto_imageButton);
        assertEquals(" unable to find camera app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsDrawerCalibratesWhileMeasuringAndKeepsTheOffset() {
        View drawer = view(R.id.drawer_frameLayout);
        view(R.id.controlSettings_imageButton).performClick();
        // The settings button turns clockwise: early on, the turn is positive.
        Animation turn = view(R.id.controlSettings_imageButton).getAnimation();
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        Transformation transformation = new Transformation();
        // Sizes of 10 px give the animation something to pivot on; sampling 100 ms after a start
        // at 0 catches it early in the turn.
        turn.initialize(10, 10, 10, 10);
        turn.setStartTime(0);
        turn.getTransformation(100, transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        // For a rotation by angle a, MSKEW_Y holds sin a, so a positive value means a positive
        // angle, clockwise in screen coordinates.
        assertTrue(matrix[Matrix.MSKEW_Y] > 0);
        assertFalse(view(R.id.calibrationIncrease_button).isEnabled());

        feed(1000);
        click(R.id.controlPower_imageButton);
        // One increase adds 5 dB: 78 measured plus 5 shows 83 on both the meter and the drawer.
        // Two decreases then land at -5, giving 73.
        click(R.id.calibrationIncrease_button);
        measure();
        assertEquals("83 dB", text(R.id.currentValue_textView));
        assertEquals("83 dB", text(R.id.calibrationActualValue_textView));
        assertEquals("(78 dB + 5 dB)", text(R.id.calibrationPreview_textView));
        click(R.id.calibrationDecrease_button);
        click(R.id.calibrationDecrease_button);
        measure();
        assertEquals("73 dB", text(R.id.currentValue_textView));
        assertEquals("(78 dB - 5 dB)", text(R.id.calibrationPreview_textView));

        // Five more steps of -5 reach -30, where decrease hides; twelve increases from there reach
        // +30, where increase hides. The offset therefore ranges from -30 to +30.
        for (int i = 0; i < 5; i++) {
            click(R.id.calibrationDecrease_button);
        }
        assertEquals(View.INVISIBLE, view(R.id.calibrationDecrease_button).getVisibility());
        for (int i = 0; i < 12; i++) {
            click(R.id.calibrationIncrease_button);
        }
        assertEquals(View.VISIBLE, view(R.id.calibrationDecrease_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.calibrationIncrease_button).getVisibility());

        click(R.id.controlPower_imageButton);
        assertFalse(view(R.id.calibrationDecrease_button).isEnabled());
        // After stopping, the measured part of the preview drops to 0 while the +30 offset
        // remains.
        assertEquals("(0 dB + 30 dB)", text(R.id.calibrationPreview_textView));
        click(R.id.controlSettings_imageButton);
        assertEquals(View.GONE, drawer.getVisibility());

        restartApp();
        assertEquals(30, CalibrationUtils.getInstance().getCalibrationValue());
        assertEquals(View.INVISIBLE, view(R.id.calibrationIncrease_button).getVisibility());
    }

    @Test
    public void leavingTheAppPausesAMeasurementAndComingBackResumesIt() throws InterruptedException {
        feed(1000);
        click(R.id.controlPower_imageButton);
        measure();
        // Leaving while running pauses rather than stops the meter, and coming back restarts it
        // with the new 2000 signal, which reads 85 dB.
        controller.pause().stop();
        assertEquals(DBMeter.PAUSED, DBMeter.getInstance().getState());

        feed(2000);
        controller.restart().resume();
        measure();
        assertEquals(DBMeter.RUNNING, DBMeter.getInstance().getState());
        assertEquals("85 dB", text(R.id.currentValue_textView));

        // Turning the screen while readings are on their way to the old views.
        Thread.sleep(100);
        // Readings posted just before this target the old activity's views; the new activity must
        // still show 85 dB once the reader posts again.
        controller.recreate();
        activity = controller.get();
        measure();
        assertEquals("85 dB", text(R.id.currentValue_textView));

        click(R.id.controlPower_imageButton);
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(DBMeter.STOPPED, DBMeter.getInstance().getState());
        assertEquals("Start", text(R.id.controlPower_imageButton));
    }

    @Test
    public void storedMaximumShowsAtStartUntilReset() {
        feed(1000);
        click(R.id.controlPower_imageButton);
        measure();
        click(R.id.controlPower_imageButton);
        restartApp();
        // The 78 maximum survives restartApp, so it is read back at start. Reset clears the stored
        // value too, as the second restart shows.
        assertEquals("Max 78 dB", text(R.id.maxValue_textView));

        click(R.id.controlReset_imageButton);
        assertEquals("-- dB", text(R.id.maxValue_textView));
        restartApp();
        assertEquals("-- dB", text(R.id.maxValue_textView));
    }

    @Test
    public void silenceReadsZeroAndCalibrationNeverGoesBelowIt() {
        feed(0);
        click(R.id.controlPower_imageButton);
        measure();
        // Silence reads 0 dB, and a -5 offset is clamped, so the shown value stays 0 while the
        // preview still lists the offset.
        assertEquals("0 dB", text(R.id.calibrationActualValue_textView));
        assertEquals("(0 dB + 0 dB)", text(R.id.calibrationPreview_textView));

        click(R.id.calibrationDecrease_button);
        measure();
        assertEquals("0 dB", text(R.id.currentValue_textView));
        assertEquals("0 dB", text(R.id.calibrationActualValue_textView));
        assertEquals("(0 dB - 5 dB)", text(R.id.calibrationPreview_textView));
    }

    @Test
    public void ratingLinkOpensTheStoreOrTellsThereIsNone() {
        click(R.id.ratingLink_textView);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=cz.telsalio.simpledbmeter", intent.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.ratingLink_textView);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadedBannerLiftsTheControlPanelByItsHeight() {
        int bannerHeight = view(R.id.bottomAd_adView).getHeight();
        assertTrue(bannerHeight > 0);
        // Relies on the AdView stub reporting loaded only after layout, so the control panel's
        // bottom margin has already been set to the banner's laid-out height.
        assertEquals(bannerHeight, ((ViewGroup.MarginLayoutParams) view(R.id.controlPanel_frameLayout)
                .getLayoutParams()).bottomMargin);
    }
}
