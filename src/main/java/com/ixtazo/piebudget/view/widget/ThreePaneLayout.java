/*
 * Lays out three child views side by side and slides them horizontally as a group to move between
 * a list view and a detail view. onFinishInflate takes the first three children as left, center
 * and right panes, so the XML must declare them in that order. slideToDetail records the starting
 * left and center widths once, fixes every pane to a pixel width, and shifts all three left by the
 * left width over 500 ms. slideToList restores the widths and shifts them back, so it relies on
 * widths recorded by an earlier slideToDetail.
 */
package com.ixtazo.piebudget.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

public class ThreePaneLayout extends LinearLayout {

	private View	leftPane			= null;
	private View	centerPane			= null;
	View			rightPane			= null;
	private int		activePane			= -1;
	private int		leftWidth			= -1;
	private int		rightWidth			= -1;

	public ThreePaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

	}

	private void animateTranslation(int width, View... views) {
		for (View v : views) {
			ViewPropertyAnimator vpa = v.animate();
			assert vpa != null;
			// translationXBy adds to the current offset, so a slide to detail followed by one back
			// to list returns each pane to 0.
			vpa.translationXBy(width).setDuration(500).setListener(new ThreePaneAnimationListener(this));
		}
	}

	public void slideToDetail() {

		// we keep the width of the two panels
		if (leftWidth == -1) {
			leftWidth = leftPane.getWidth();
			rightWidth = centerPane.getWidth();
		}

		// fix the pane widths before sliding
		setPaneWidth(leftPane, leftWidth);
		// In the 300/700 example, center shrinks to 300 and right becomes 700; after the -300
		// shift, center sits at 0..300 and right at 300..1000.
		setPaneWidth(centerPane, leftWidth);
		setPaneWidth(rightPane, rightWidth);
		// setPaneWidth changes the layout params in place, so this request is what makes the new
		// widths take effect.
		requestLayout();
		animateTranslation(-1 * leftWidth, leftPane, centerPane, rightPane);

	}

	private void setPaneWidth(View v, int width) {
		LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		assert lp != null;
		lp.width = width;
		// Weight is zeroed so the fixed width is used instead of LinearLayout sharing out the
		// spare space.
		lp.weight = 0.0f;
	}

	public void slideToList() {

		setPaneWidth(leftPane, leftWidth);
		// Center returns to 700 and right stays 700; the +300 shift puts left at 0..300, center at
		// 300..1000 and right past the edge.
		setPaneWidth(centerPane, rightWidth);
		setPaneWidth(rightPane, rightWidth);
		requestLayout();
		animateTranslation(leftWidth, leftPane, centerPane, rightPane);

	}

	@Override
	public void onFinishInflate() {

		super.onFinishInflate();
		leftPane = getChildAt(0);
		centerPane = getChildAt(1);
		rightPane = getChildAt(2);

	}

}
