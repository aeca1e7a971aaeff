package cz.telsalio.simpledbmeter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cz.telsalio.simpledbmeter.R;
import cz.telsalio.simpledbmeter.events.AdEvent;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class AdFragment extends Fragment {

    /**
     * Default bus shared with other components, so subscribers such as the control panel's
     * onEvent(AdEvent) receive the events posted below.
     */
    private final EventBus mEventBus = EventBus.getDefault();
    private LocalAdListener mLocalAdListener = new LocalAdListener();

    @Bind(R.id.bottomAd_adView)
    AdView mAdView;

    /**
     * Empty public constructor.
     */
    public AdFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ad, container, false);

        // Bind view by ButterKnife to variables
        ButterKnife.bind(this, v);

        // Requests from the device named in ad_test_device get test ads; all other devices get
        // normal ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ad_test_device))
                .build();

        // register local AdListener
        mAdView.setAdListener(mLocalAdListener);

        // load ad to Ad View
        mAdView.loadAd(adRequest);



        // Return created view
        return v;
    }

    /**
     * Passes the fragment pause on to the AdView; onResume below undoes it, so the two must stay
     * paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    /**
     * On Destroy Fragment - unbind by ButterKnife
     */
    @Override
    public void onDestroy() {
        // Unbinding sets mAdView to null, so nothing may use the AdView after this call.
        ButterKnife.unbind(this);
        super.onDestroy();
    }


    /**
     * Local Ad Listener - register and process events from Google AdMob
     */
    private class LocalAdListener extends AdListener {

        /**
         * Is called when ad is loaded.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // Carries the loaded banner's height in pixels as the bottom margin, so the control
            // panel can move up by exactly that much; e.g. a 150 px banner gives margin 150.
            AdEvent adEvent = new AdEvent();
            adEvent.setMarginBottomValue(mAdView.getHeight());

            // post event to notify subscribers that Ad is loaded
            mEventBus.post(adEvent);

        }

        /**
         * Is called when ad failed load.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // No margin is set, so subscribers get AdEvent's own initial value.
            AdEvent adEvent = new AdEvent();

            // post event to notify subscribers that Ad failed to load
            mEventBus.post(adEvent);

        }

        /**
         * Is called when user left application (i.e. when user clicks on ad).
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            // Same event as on failure; subscribers cannot tell the two cases apart.
            AdEvent adEvent = new AdEvent();

            // post event to notify subscribers that user is leaving application (click on ad)
            mEventBus.post(adEvent);
        }

    }

}
