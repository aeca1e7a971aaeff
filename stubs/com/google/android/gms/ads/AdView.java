// Stand-in for AdMob's AdView (an ad service is not rebuilt here): a plain banner placeholder of a
// banner's height that fetches nothing and reports itself loaded once it has been laid out.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFF59D);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_HEIGHT_DP,
                getResources().getDisplayMetrics()));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Ignores the request and never fails, unlike AdMob, which fetches an ad over the network and
     * may call onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        // Runs after the layout pass, so the listener sees the banner's real height.
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
