package com.ixtazo.piebudget.view.accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class SetupCurrencyFragment extends Fragment {

    /**
     * Index of the currently stored currency. It stays -1 if the default value is not in
     * currency_values.
     */
    int selectedIndex = -1;

    private AdapterView.OnItemSelectedListener currencyListener = new SetupCurrencySelectedListener(this);

    public SetupCurrencyFragment() {
        // Required empty public constructor
    }

    public static SetupCurrencyFragment newInstance() {
        return new SetupCurrencyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setup_initial, container, false);
        Spinner currencySpinner = (Spinner) v.findViewById(R.id.fragment_setup_initial_spinner_currency);
        currencySpinner.setOnItemSelectedListener(currencyListener);
        String[] currencyValues = getResources().getStringArray(R.array.currency_values);
        // The stored currency, or the default before one is picked.
        String defaultCurrencyValue = AppPreferences.getCurrency(getActivity());
        // Runs before setSelection so the listener already holds the stored index and skips
        // writing it back on the first selection callback.
        for (int i = 0; i < currencyValues.length; i++) {
            if (currencyValues[i].equals(defaultCurrencyValue)) selectedIndex = i;
        }
        currencySpinner.setSelection(selectedIndex);
        AnalyticsTracker.trackScreen("Setup Initial Screen");
        return v;
    }
}
