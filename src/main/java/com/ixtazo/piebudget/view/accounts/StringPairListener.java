package com.ixtazo.piebudget.view.accounts;

/**
 * Callback receiving a pair of String values,
 * such as an ID and a name.
 */
public interface StringPairListener {

    /**
     * Called with the ID first and the display name second.
     */
    void onPairSelected(String id, String name);
}
