/*
 * Draws a rolling bar graph of volume readings in a row of equal columns. The number of columns is
 * chosen after the first layout so they fill the wrapper's width. While DBMeter is RUNNING, each
 * reading recycles the leftmost column as the newest one on the right, with its height set to the
 * reading times a pixel ratio. A horizontal line marks the highest reading since the last reset. A
 * menu item switches to measurement mode, and a RESET_MAX_VALUE action clears and rebuilds the
 * graph.
 */
package cz.telsalio.simpledbmeter.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.telsalio.simpledbmeter.R;
import cz.telsalio.simpledbmeter.core.DBMeter;
import cz.telsalio.simpledbmeter.events.ActionEvent;
import cz.telsalio.simpledbmeter.events.ChangeModeEvent;
import cz.telsalio.simpledbmeter.events.VolumeDataEvent;
import cz.telsalio.simpledbmeter.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class GraphFragment extends Fragment {

	@Bind(R.id.graphColumnsWrapper) public LinearLayout graphColumnWrapper;
	@Bind(R.id.graphMaxLine)        public LinearLayout graphMaxLine;
	@Bind(R.id.graphScale)          public FrameLayout graphScale;

    private EventBus mEventBus;
    private List<Integer> mValues;
	/**
	 * Pixels per reading unit. It is 1 until onCreate loads the dimension, and is shared by the
	 * columns and the max line so they use the same scale.
	 */
	private int mColumnHeightRatio;
    private int mNumberOfColumns = 0;
    /**
     * Highest reading drawn since the last reset; 0 means no line is shown.
     */
    private int mMaxValue = 0;
	
	public GraphFragment() {
        mEventBus  = EventBus.getDefault();
        mValues    = new LinkedList<>();
		mColumnHeightRatio = 1;
	}
	
	public static GraphFragment newInstance() {
		return new GraphFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this the options menu callbacks are not called for this fragment.
        setHasOptionsMenu(true);
		mColumnHeightRatio = getResources().getDimensionPixelSize(R.dimen.graphColumnHeightConstant);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_graph, container, false);
		ButterKnife.bind(this, v);
		// Must run after binding, because it reads the scale container's children.
		onPrepareGraphScale();
		// The wrapper has no width until it has been laid out, so the column count is computed on
		// the first global layout. The listener is then removed, on Jelly Bean and later with the
		// newer method, before that with the older one.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				initGraph();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		return v;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_graph, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // This item asks, over the bus, for the measurement mode to be shown; the handler
            // lives elsewhere.
            case R.id.progressBar_menuItem:
                mEventBus.post(new ChangeModeEvent(ControlPanelFragment.MODE.MEASUREMENT));
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onStart() {
        super.onStart();
        mEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    /**
     * Example: a 600 px wrapper with 10 px columns and 5 px margins gives 600 / (10 + 2 × 5) = 30
     * columns. Integer division drops any leftover width.
     */
    private void initGraph() {
		mNumberOfColumns = graphColumnWrapper.getWidth()
				/ (getResources().getDimensionPixelOffset(R.dimen.graphColumnWidth) + (getResources()
                .getDimensionPixelOffset(R.dimen.graphColumnMarginHorizontal) * 2));
		for (int i = 0; i < mNumberOfColumns; i++) {
			// Inflating needs the activity, so a detached fragment adds no columns.
			if (getActivity() != null) {
				graphColumnWrapper.addView(onPrepareColumn());
			}
		}
	}
	
	// Reuses the oldest column as the newest one at the end of the graph
	private void addValue(int value) {
		// A reading before the first layout has made the columns gets none. The count never
		// changes because the first view is moved to the end instead of a new one being inflated.
		View firstView = graphColumnWrapper.getChildAt(0);
		if (firstView == null) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = firstView.getLayoutParams();
		// With a ratio of 3, a reading of 50 makes the column 150 px tall.
		layoutParams.height = mColumnHeightRatio * value;
		firstView.setLayoutParams(layoutParams);
		graphColumnWrapper.removeViewAt(0);
		// After the removal, the child count is the last index, so the column is appended at the
		// right end.
		graphColumnWrapper.addView(firstView, graphColumnWrapper.getChildCount());
	}

    /**
     * The bus registration is dropped while the columns are cleared and rebuilt, then restored.
     * Zeroing the max hides the line until a reading above 0 arrives.
     */
    private void reset() {
        mEventBus.unregister(this);
        mMaxValue = 0;
        graphMaxLine.setVisibility(View.GONE);
        graphColumnWrapper.removeAllViews();
		initGraph();
        mEventBus.register(this);
    }

	private View onPrepareColumn() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		return inflater.inflate(R.layout.graph_column, graphColumnWrapper, false);
	}

	/**
	 * Stacks the scale labels upward. With a 20 px margin, the labels sit at 20, 40, 60 px from
	 * the bottom. Every child must be a TextView with FrameLayout params, or the casts fail.
	 */
	private void onPrepareGraphScale() {
		int childCount = graphScale.getChildCount();
		int margin = getResources().getDimensionPixelSize(R.dimen.graphScaleValueMargin);
		for (int i = 0; i < childCount; i++) {
			TextView valueTextView = (TextView) graphScale.getChildAt(i);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) valueTextView.getLayoutParams();
			params.setMargins(0, 0, 0, (i + 1) * margin);
			valueTextView.setLayoutParams(params);
		}
	}

	private void setMaxLine(int value) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) graphMaxLine.getLayoutParams();
		// The bottom margin uses the same ratio as the columns, so the line sits level with the
		// top of the tallest column.
		layoutParams.setMargins(0, 0, 0, mColumnHeightRatio * value);
		graphMaxLine.setLayoutParams(layoutParams);
        graphMaxLine.setVisibility(View.VISIBLE);
	}

    /**
     * Delivered on the main thread because it resizes and reorders views directly. Readings are
     * ignored unless DBMeter.getState() returns RUNNING.
     */
    public void onEventMainThread(VolumeDataEvent volumeDataEvent) {
        final int value = (int) volumeDataEvent.getCurrentValue();

        if (DBMeter.getInstance().getState() == DBMeter.RUNNING) {
            addValue(value);

            // The comparison is strict, so a reading equal to the current max does not move the
            // line.
            if (value > mMaxValue) {
                mMaxValue = value;
                setMaxLine(mMaxValue);
            }
        }
    }

    public void onEvent(ActionEvent actionEvent) {
        if (actionEvent == null) {
            LogUtils.log("ActionEvent is NULL");
            return;
        }

        // Only RESET_MAX_VALUE is handled; other actions fall through the switch without effect.
        switch (actionEvent.getAction()) {
            case RESET_MAX_VALUE:
                reset();
                break;
        }
    }
}
