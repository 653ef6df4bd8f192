/*
 * Opens a new envelope dialog when the add button on the envelope setup screen is tapped. The
 * dialog is shown through that fragment's fragment manager under the tag "dialog".
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

class EnvelopesAddClickListener implements View.OnClickListener {

    final SetupEnvelopesFragment fragment;

    EnvelopesAddClickListener(SetupEnvelopesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditEnvelopeDialogFragment dialogFragment = EditEnvelopeDialogFragment.newInstance(2);
        dialogFragment.show(fragment.getFragmentManager(), "dialog");
    }
}
