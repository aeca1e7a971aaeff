/*
 * Copies the ad view found by id in the inflated layout into the fragment's mAdView field, and
 * clears it again on unbind.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.view.View;

import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;

public class AdFragment$$ViewBinder<T extends cz.telsalio.simpledbmeter.fragments.AdFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails when the id is absent, and the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.bottomAd_adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.bottomAd_adView, "field 'mAdView'");
  }

  @Override public void unbind(T target) {
    target.mAdView = null;
  }
}
