/*
 * Starts a rotation on a view by loading the rotate_left or rotate_right animation resource with
 * the given context on each call; timing and angles come from those resources.
 */
package cz.telsalio.simpledbmeter.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cz.telsalio.simpledbmeter.R;

public class AnimUtils {
	
	public static void rotateLeft(Context context, View view) {
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.rotate_left);
		view.startAnimation(rotate);
	}

	public static void rotateRight(Context context, View view) {
		Animation rotate = AnimationUtils.loadAnimation(context,
				R.anim.rotate_right);
		view.startAnimation(rotate);
	}
}
