/*
 * Wires the control panel fragment's views: each of five ids is looked up in the inflated layout,
 * cast to its field's type and stored on the target. Four of those views also get a click listener
 * that forwards to a fragment method. Power and photo clicks call handlers with no arguments,
 * while reset and settings pass the clicked view, which the fragment then rotates. unbind only
 * nulls the five fields, and the click listeners stay attached to the views.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.view.View;

import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;

public class ControlPanelFragment$$ViewBinder<T extends cz.telsalio.simpledbmeter.fragments.ControlPanelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws when the layout lacks this id, and the quoted text names the field in that message.
    view = finder.findRequiredView(source, R.id.controlPanel_frameLayout, "field 'controlPanelFrameLayout'");
    target.controlPanelFrameLayout = finder.castView(view, R.id.controlPanel_frameLayout, "field 'controlPanelFrameLayout'");
    view = finder.findRequiredView(source, R.id.controlPower_imageButton, "field 'powerButton' and method 'powerButtonOnClick'");
    target.powerButton = finder.castView(view, R.id.controlPower_imageButton, "field 'powerButton'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not toggle measuring twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.powerButtonOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.controlPhoto_imageButton, "field 'photoButton' and method 'photoButtonOnClick'");
    target.photoButton = finder.castView(view, R.id.controlPhoto_imageButton, "field 'photoButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.photoButtonOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.controlReset_imageButton, "field 'resetImageButton' and method 'resetButtonOnClick'");
    target.resetImageButton = finder.castView(view, R.id.controlReset_imageButton, "field 'resetImageButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // p0 is the reset button itself, and the fragment rotates it after posting the reset
          // event.
          target.resetButtonOnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.controlSettings_imageButton, "field 'settingsImageButton' and method 'settingsButtonOnClick'");
    target.settingsImageButton = finder.castView(view, R.id.controlSettings_imageButton, "field 'settingsImageButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.settingsButtonOnClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.controlPanelFrameLayout = null;
    target.powerButton = null;
    target.photoButton = null;
    target.resetImageButton = null;
    target.settingsImageButton = null;
  }
}
