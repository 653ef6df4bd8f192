/*
 * Saves the currency chosen in the setup spinner. On a real change it stores the currency in
 * preferences, writes it to the current user's row through the content provider, and inserts an
 * event recording that update. It shares selectedIndex with SetupCurrencyFragment, so a callback
 * for the position already stored writes nothing.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;

class SetupCurrencySelectedListener implements AdapterView.OnItemSelectedListener {

    final SetupCurrencyFragment fragment;

    SetupCurrencySelectedListener(SetupCurrencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (fragment.selectedIndex != pos) {
            // pos indexes currency_values directly, so the spinner's entries must be in the same
            // order as that array.
            String currency = fragment.getResources().getStringArray(R.array.currency_values)[pos];
            AppPreferences.setCurrency(fragment.getActivity(), currency);
            Uri uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences.getUserId(fragment.getActivity()));
            ContentValues updateUserCurrencyValues = new ContentValues(1);
            updateUserCurrencyValues.put("currency", currency);
            fragment.getActivity().getContentResolver().update(uri, updateUserCurrencyValues, null, null);
            // The changed record is the user itself, so type_id and user_id both carry the user
            // id.
            ContentValues insertCurrencyEventValues = new ContentValues(4);
            insertCurrencyEventValues.put("action", Event.ACTION_UPDATE);
            insertCurrencyEventValues.put("type", Event.TYPE_USER);
            insertCurrencyEventValues.put("type_id", AppPreferences.getUserId(fragment.getActivity()));
            insertCurrencyEventValues.put("user_id", AppPreferences.getUserId(fragment.getActivity()));
            fragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, insertCurrencyEventValues);
            // Recorded only after both writes are issued; later selections of this same position
            // are then ignored.
            fragment.selectedIndex = pos;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
