/*
 * Builds 350 ms vertical slide animations measured against the parent's height and attaches them
 * to panels. One animation moves a panel up into place from one parent-height below. The other
 * moves it down out of view and then hides it. The ctx parameters are not read.
 */
package com.rensaria.android.apps.lion.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimHelper {

	public static void setLayoutAnim_slidedown(final ViewGroup panel, Context ctx) {

		Animation slideDownAnimation = outToBottomAnimation();
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation does not move the view itself, so without GONE the panel would
				// reappear in place when the animation ends.
				panel.setVisibility(View.GONE);
			}
		});

		panel.setAnimation(slideDownAnimation);

	}

	public static void setLayoutAnim_slideup(final ViewGroup panel, Context ctx) {

		Animation inBottomAnimation = inFromBottomAnimation();
		panel.setAnimation(inBottomAnimation);

	}

	public static Animation inFromBottomAnimation() {
		// The Y offset goes from +1.0 to 0 parent heights. AccelerateInterpolator starts slowly
		// and speeds up.
		Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setDuration(350);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	public static Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f);
		outToBottom.setDuration(350);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}

}
