/*
 * Runs a paged setup walkthrough made of a ViewPager fed by MainPagerAdapter, a line indicator
 * under it, and two buttons. The buttons' text, style and enabled state follow the selected page.
 * Page changes reach onPageSelected through the indicator's listener, and that method restyles the
 * buttons for the first page, the last page or any page between. Button clicks are handled by
 * listener objects built with this activity. The time of first creation is kept in startTime and
 * carried through saved state.
 */
package com.ixtazo.piebudget.view.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.view.adapters.MainPagerAdapter;
import com.viewpagerindicator.LinePageIndicator;

public class SetupActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    MainPagerAdapter adapter;
    private Button leftButton;
    private Button rightButton;
    /**
     * Milliseconds since the epoch at first creation. It is restored from the "time_started" key
     * on recreation, so a rotation does not reset it.
     */
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.activity_setup_viewpager);
        viewPager.setAdapter(adapter);

        LinePageIndicator titleIndicator = (LinePageIndicator) findViewById(R.id.activity_setup_viewpager_indicator);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(this);

        leftButton = (Button) findViewById(R.id.activity_setup_button_left);
        leftButton.setOnClickListener(leftClickListener);
        // This starting state matches what onPageSelected(0) sets, because that callback does not
        // fire for the page shown first: no previous button and a pink Start button.
        leftButton.setEnabled(false);
        leftButton.setBackgroundResource(R.color.color_transparent);

        rightButton = (Button) findViewById(R.id.activity_setup_button_right);
        rightButton.setOnClickListener(rightClickListener);
        rightButton.setText(getString(R.string.button_start));
        rightButton.setTextColor(getResources().getColor(R.color.color_white));
        rightButton.setBackgroundResource(R.drawable.btn_pink);

        AnalyticsTracker.trackScreen("Setup Screen");
        
        if (savedInstanceState == null) {
            startTime = System.currentTimeMillis();
        } else {
            startTime = savedInstanceState.getLong("time_started");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Sets one of three layouts. The first page has a left button that is disabled, empty and
        // transparent, with Start on the right. The last page has Previous and a pink Finish. Any
        // page between has Previous and a plain gray Next. With a count of 4, position 0 gives
        // Start, 3 gives Finish, and 1 and 2 give Next. With a count of 1 the first branch wins,
        // so Finish never shows.
        if (position == 0) {
            leftButton.setEnabled(false);
            leftButton.setText("");
            leftButton.setBackgroundResource(R.color.color_transparent);

            rightButton.setText(getString(R.string.button_start));
            rightButton.setTextColor(getResources().getColor(R.color.color_white));
            rightButton.setBackgroundResource(R.drawable.btn_pink);
        } else if (position == adapter.getCount() - 1) {
            leftButton.setEnabled(true);
            leftButton.setText(getString(R.string.button_previous));
            leftButton.setBackgroundResource(R.drawable.list_selector);

            rightButton.setText(getString(R.string.button_finish));
            rightButton.setTextColor(getResources().getColor(R.color.color_white));
            rightButton.setBackgroundResource(R.drawable.btn_pink);
        } else {
            leftButton.setEnabled(true);
            leftButton.setText(getString(R.string.button_previous));
            leftButton.setBackgroundResource(R.drawable.list_selector);

            rightButton.setText(getString(R.string.button_next));
            rightButton.setTextColor(getResources().getColor(R.color.color_gray_darker));
            rightButton.setBackgroundResource(R.drawable.list_selector);
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so both listeners already exist
     * when onCreate attaches them to the buttons.
     */
    private View.OnClickListener leftClickListener = new PreviousPageClickListener(this);
    private View.OnClickListener rightClickListener = new NextPageOrFinishClickListener(this);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time_started", startTime);
    }
}
