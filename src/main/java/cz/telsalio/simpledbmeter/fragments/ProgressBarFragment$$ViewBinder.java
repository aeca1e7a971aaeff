/*
 * Connects the fragment's four view fields to the views with matching ids in an inflated layout,
 * and clears them again when unbinding.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;

public class ProgressBarFragment$$ViewBinder<T extends ProgressBarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and cast to its field's type; the quoted text names the
   * field in any failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.maxValue_progressBar, "field 'maxValueProgressBar'");
    target.maxValueProgressBar = finder.castView(view, R.id.maxValue_progressBar, "field 'maxValueProgressBar'");
    view = finder.findRequiredView(source, R.id.currentValue_progressBar, "field 'currentValueProgressBar'");
    target.currentValueProgressBar = finder.castView(view, R.id.currentValue_progressBar, "field 'currentValueProgressBar'");
    view = finder.findRequiredView(source, R.id.currentValue_textView, "field 'currentValueTextView'");
    target.currentValueTextView = finder.castView(view, R.id.currentValue_textView, "field 'currentValueTextView'");
    view = finder.findRequiredView(source, R.id.maxValue_textView, "field 'maxValueTextView'");
    target.maxValueTextView = finder.castView(view, R.id.maxValue_textView, "field 'maxValueTextView'");
  }

  /**
   * Nulls every bound field so the fragment no longer holds view references; these fields are
   * unusable until bind runs again.
   */
  @Override public void unbind(T target) {
    target.maxValueProgressBar = null;
    target.currentValueProgressBar = null;
    target.currentValueTextView = null;
    target.maxValueTextView = null;
  }
}
