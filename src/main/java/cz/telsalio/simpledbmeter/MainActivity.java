/*
 * Hosts the meter or graph, the settings drawer, the control panel and the ad banner in four
 * containers, and reacts to events that other components post on the shared default EventBus. It
 * listens only between onStart and onStop, so events posted while the activity is stopped do not
 * reach it. A mode event swaps the fragment in the main container. An action event either toggles
 * the drawer or asks another app to capture a photo.
 */
package cz.telsalio.simpledbmeter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import cz.telsalio.simpledbmeter.events.ActionEvent;
import cz.telsalio.simpledbmeter.events.ChangeModeEvent;
import cz.telsalio.simpledbmeter.fragments.AdFragment;
import cz.telsalio.simpledbmeter.fragments.ControlPanelFragment;
import cz.telsalio.simpledbmeter.fragments.DrawerFragment;
import cz.telsalio.simpledbmeter.fragments.GraphFragment;
import cz.telsalio.simpledbmeter.fragments.ProgressBarFragment;

import de.greenrobot.event.EventBus;

/**
 * Holds the meter (or the graph), the settings drawer, the control panel and the ad banner, and
 * carries out the mode changes and actions that the fragments post.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The process-wide default bus, so posters need no reference to this activity.
     */
    private EventBus mEventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a restart the fragment manager brings the fragments back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frameLayout, ProgressBarFragment.newInstance())
                    .add(R.id.drawer_frameLayout, new DrawerFragment())
                    .add(R.id.controlPanel_container, new ControlPanelFragment())
                    .add(R.id.ad_container, new AdFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes both onEventMainThread methods; paired with unregister in onStop, so the bus
        // keeps no reference to a stopped activity.
        mEventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    /**
     * GRAPH shows the graph, MEASUREMENT the meter; CAMERAWORK keeps the meter in place.
     */
    public void onEventMainThread(ChangeModeEvent changeModeEvent) {
        switch (changeModeEvent.getMode()) {
            case GRAPH:
                // Sent again while the graph is already showing, this still replaces it with
                // whatever newInstance returns.
                showMainFragment(GraphFragment.newInstance());
                break;
            case MEASUREMENT:
                showMainFragment(ProgressBarFragment.newInstance());
                break;
        }
    }

    public void onEventMainThread(ActionEvent actionEvent) {
        switch (actionEvent.getAction()) {
            case TOGGLE_SETTINGS:
                // Flips on the current visibility, so two TOGGLE_SETTINGS events in a row restore
                // the drawer's earlier state; GONE also frees its layout space.
                View drawer = findViewById(R.id.drawer_frameLayout);
                drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case MAKE_PHOTO:
                try {
                    // The capture intent is implicit, so with no app able to handle it
                    // startActivity throws, and the toast below is shown instead of a crash.
                    startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find camera app", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Replace removes whatever fragment is in the main container, including the one added in
     * onCreate, before adding the new one.
     */
    private void showMainFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frameLayout, fragment)
                .commit();
    }
}
