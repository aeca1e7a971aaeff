/*
 * Runs MainActivity once under Robolectric with a looping WAV as microphone input, and prints what
 * the screen shows after each scripted step. The single test wires the audio source, builds the
 * activity and walks the step list through settle. It optionally renders the window to a PNG, and
 * its finally block stops the meter and removes the source whatever fails. readWav supplies the
 * samples, and printTexts walks the view tree for settle.
 */
package cz.telsalio.simpledbmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine, Robolectric standing in for the device:
 * mvn -q test -Dtest=SoundMeterRun -Dmic=tone.wav -Dsteps=controlPower_imageButton -Dscreen=screen.png
 * The microphone plays the 16-bit mono PCM WAV file named by -Dmic, looped (silence without one).
 * Each step of -Dsteps taps the view or menu item of that R.id name; pause and resume leave the
 * app and come back. After each step it prints the visible texts, started activities and the
 * latest toast; at the end it writes a screenshot to -Dscreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundMeterRun {

    @Test
    public void run() throws IOException {
        // An empty -Dmic gives no samples, which the source below turns into silence.
        final short[] samples = readWav(System.getProperty("mic", ""));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int mPosition = 0;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    // mPosition persists across reads, so each buffer continues where the last one
                    // stopped, and the modulo wraps it back to the file's start.
                    audioData[offset + i] = samples.length == 0 ? 0 : samples[mPosition++ % samples.length];
                }
                // Roughly one buffer per 10 ms, so settle's 300 ms sleep covers several reads.
                sleep(10);
                return size;
            }
        });
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            settle(activity, "start");
            for (String step : System.getProperty("steps", "").split(",")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (step.equals("pause")) {
                    controller.pause().stop();
                } else if (step.equals("resume")) {
                    controller.restart().resume();
                } else {
                    // getIdentifier returns 0 for a name with no id resource, which skips both the
                    // view lookup and the menu click.
                    int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
                    View view = id == 0 ? null : activity.findViewById(id);
                    if (view != null) {
                        view.performClick();
                    } else if (id == 0 || !shadowOf(activity).clickMenuItem(id)) {
                        System.out.println("no view or menu item named " + step);
                    }
                }
                settle(activity, step);
            }
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty()) {
                View decor = activity.getWindow().getDecorView();
                // GraphicsMode NATIVE makes drawing produce real pixels; the decor view must
                // already be laid out, since createBitmap rejects a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(screen)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + screen);
            }
            controller.pause().stop().destroy();
        } finally {
            // Runs even if a step throws, so the meter singleton and the audio source do not carry
            // over into later tests in the same JVM.
            cz.telsalio.simpledbmeter.core.DBMeter.getInstance().stop();
            ShadowAudioRecord.clearSource();
        }
    }

    /** Lets the meter run briefly, then prints what the screen shows. */
    private static void settle(MainActivity activity, String step) {
        // Real time for the reader thread first, then 300 ms of main-looper time to deliver its
        // posts and any delayed UI work.
        sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("== " + step);
        printTexts(activity.getWindow().getDecorView());
        Intent intent;
        // Each getNextStartedActivity call removes the intent it returns, so every intent is
        // printed once.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + intent.getAction() + " " + intent.getDataString());
        }
        // The latest toast is never cleared here, so it is printed again after every later step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree prints
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The samples of a 16-bit mono PCM WAV file: those of its data chunk. */
    private static short[] readWav(String path) throws IOException {
        if (path.isEmpty()) {
            return new short[0];
        }
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header to reach the first chunk.
        wav.position(12);
        while (wav.remaining() >= 8) {
            int chunkId = wav.getInt();
            int chunkSize = wav.getInt();
            if (chunkId == 0x61746164) { // "data"
                // Two bytes per sample; min keeps a data chunk that claims more bytes than the
                // file holds from overrunning.
                short[] samples = new short[Math.min(chunkSize, wav.remaining()) / 2];
                // The short view takes the buffer's little-endian order and starts at the current
                // position, which is the first byte of the data.
                wav.asShortBuffer().get(samples);
                return samples;
            }
            // Chunks are padded to an even length, so an odd size skips one extra byte.
            wav.position(wav.position() + chunkSize + (chunkSize & 1));
        }
        throw new IOException("no data chunk in " + path);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
