/*
 * Looks up five views by id in the inflated drawer layout, casts each one and stores it in the
 * matching field of the target fragment. Three of the views also get click listeners that call the
 * fragment's increase, decrease and rating-link methods. The listeners are debounced, so extra
 * taps that arrive before the main thread has moved on are dropped. Unbinding clears only the
 * fields; the listeners stay on the views.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.telsalio.simpledbmeter.R;

public class DrawerFragment$$ViewBinder<T extends cz.telsalio.simpledbmeter.fragments.DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method, and appears in the error raised when the
    // view is missing from the layout.
    view = finder.findRequiredView(source, R.id.calibrationIncrease_button, "field 'increaseButton' and method 'increaseCalibrationValue'");
    target.increaseButton = finder.castView(view, R.id.calibrationIncrease_button, "field 'increaseButton'");
    // The listener is attached to this view before the local variable is reused for the next
    // lookup.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.increaseCalibrationValue();
        }
      });
    view = finder.findRequiredView(source, R.id.calibrationDecrease_button, "field 'decreaseButton' and method 'decreaseCalibrationValue'");
    target.decreaseButton = finder.castView(view, R.id.calibrationDecrease_button, "field 'decreaseButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The listener captures the final target, so each click calls that fragment instance.
        @Override public void doClick(View p0) {
          target.decreaseCalibrationValue();
        }
      });
    view = finder.findRequiredView(source, R.id.calibrationActualValue_textView, "field 'actualValueTextView'");
    target.actualValueTextView = finder.castView(view, R.id.calibrationActualValue_textView, "field 'actualValueTextView'");
    view = finder.findRequiredView(source, R.id.calibrationPreview_textView, "field 'previewTextView'");
    target.previewTextView = finder.castView(view, R.id.calibrationPreview_textView, "field 'previewTextView'");
    // This view is a plain text view but is clickable here, opening the store page.
    view = finder.findRequiredView(source, R.id.ratingLink_textView, "field 'ratingLinkTextView' and method 'openGooglePlay'");
    target.ratingLinkTextView = finder.castView(view, R.id.ratingLink_textView, "field 'ratingLinkTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openGooglePlay();
        }
      });
  }

  /**
   * Only the fields are nulled. The fragment's volume handler checks actualValueTextView for null
   * to detect this state.
   */
  @Override public void unbind(T target) {
    target.increaseButton = null;
    target.decreaseButton = null;
    target.actualValueTextView = null;
    target.previewTextView = null;
    target.ratingLinkTextView = null;
  }
}
