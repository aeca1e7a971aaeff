/*
 * Finds the column wrapper, max-value line and scale container in the graph layout, casts them and
 * assigns them to the target's fields. Unbinding sets those fields back to null.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.view.View;

import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;

public class GraphFragment$$ViewBinder<T extends cz.telsalio.simpledbmeter.fragments.GraphFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.graphColumnsWrapper, "field 'graphColumnWrapper'");
    target.graphColumnWrapper = finder.castView(view, R.id.graphColumnsWrapper, "field 'graphColumnWrapper'");
    view = finder.findRequiredView(source, R.id.graphMaxLine, "field 'graphMaxLine'");
    target.graphMaxLine = finder.castView(view, R.id.graphMaxLine, "field 'graphMaxLine'");
    view = finder.findRequiredView(source, R.id.graphScale, "field 'graphScale'");
    target.graphScale = finder.castView(view, R.id.graphScale, "field 'graphScale'");
  }

  /**
   * After this, any graph method that touches these views would fail, since none of them checks
   * for null.
   */
  @Override public void unbind(T target) {
    target.graphColumnWrapper = null;
    target.graphMaxLine = null;
    target.graphScale = null;
  }
}
