/*
 * Handles the add-envelope floating button: it collapses the envelopes fragment's floating action
 * menu first, then asks that fragment to show its add-envelope dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class AddEnvelopeClickListener implements View.OnClickListener{
    final EnvelopesFragment fragment;

    AddEnvelopeClickListener(EnvelopesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Close floating action menu
        fragment.fabMenu.collapse();

        // Show add envelope dialog
        fragment.showAddEnvelopeDialog();
    }
}
