/*
 * Slides the owning envelopes fragment's three-pane layout to its detail pane, when posted with a
 * delay from onPairSelected.
 */
package com.ixtazo.piebudget.view.accounts;

class DelayedLayoutRunnable implements Runnable {
    final EnvelopesFragment fragment;

    DelayedLayoutRunnable(EnvelopesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.threePaneLayout.slideToDetail();
    }
}
