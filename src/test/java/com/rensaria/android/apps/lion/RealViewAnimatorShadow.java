package com.rensaria.android.apps.lion;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own ViewAnimator (and so ViewFlipper) run in the tests. Robolectric's usual
 * shadow keeps the displayed child in a field of its own, which removeViewAt and addView never
 * move, so a flipper used as a stack (the shop's category levels) shows the wrong child.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
