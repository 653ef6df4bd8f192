/*
 * Listens to the pane slides started by ThreePaneLayout and clears any view animation on the right
 * pane when one ends; the other callbacks do nothing.
 */
package com.ixtazo.piebudget.view.widget;

import android.animation.Animator;

class ThreePaneAnimationListener implements Animator.AnimatorListener {

	final ThreePaneLayout	layout;

	ThreePaneAnimationListener(final ThreePaneLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		// Each animated pane gets its own listener, so this runs once per pane for every slide.
		layout.rightPane.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {		
	}
}
