/*
 * Posted by HouseFragment.onCreateView when the details were open before recreation. It restores
 * the detail view by scrolling the middle list, notifying the listener and sliding to the detail
 * pane.
 */
package com.ixtazo.piebudget.view.accounts;

class HouseReloadTask implements Runnable {
    final HouseFragment owner;

    HouseReloadTask(HouseFragment parent){
        owner = parent;
    }

    @Override
    public void run(){
        owner.middleFragment.scrollToCurrent();
        owner.listener.onDetailOpened(owner.selectedId);
        owner.threePaneLayout.slideToDetail();
    }
}
