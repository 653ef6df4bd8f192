package com.ixtazo.piebudget.view.activity;

import android.view.View;

/**
 * Moves the setup pager back one page.
 */
class PreviousPageClickListener implements View.OnClickListener {

    SetupActivity activity;

    PreviousPageClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        int currentPage = activity.viewPager.getCurrentItem();

        // Page 0 is the first page, so a click there does nothing; true animates the scroll.
        if (currentPage != 0) {
            activity.viewPager.setCurrentItem(currentPage - 1, true);
        }
    }
}
