/*
 * Posted by HouseFragment.onPairSelected to slide the three-pane layout to its detail pane.
 */
package com.ixtazo.piebudget.view.accounts;

class PaneRefreshTask implements Runnable {
    final HouseFragment owner;

    PaneRefreshTask(HouseFragment parent){
        owner = parent;
    }

    @Override
    public void run(){
        owner.threePaneLayout.slideToDetail();
    }
}
