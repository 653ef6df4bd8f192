/*
 * Runs the house screen as three panes: a users list on the left, a user's transactions in the
 * middle and one transaction's details on the right. Choosing a user fills the middle pane on
 * tablets or opens TransactionsListActivity on other devices. Choosing a transaction fills the
 * right pane and, the first time, slides the layout to the detail view. leftVisible records
 * whether the list side is showing; it is saved across recreation and lets hasPendingChanges turn
 * a back press into closing the details. The menu starts a house invite, whose results are stored
 * as rows, or opens the leave-house dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.activity.TransactionsListActivity;
import com.ixtazo.piebudget.view.widget.ThreePaneLayout;

public class HouseFragment extends BaseSwitchableFragment implements StringPairListener, UserSelectionListener {
    ThreePaneLayout threePaneLayout;
    TransactionsListFragment middleFragment;
    private TransactionDetailFragment rightFragment;

    /**
     * Set from the title passed to onUserSelected on tablets and handed to
     * listener.onDetailOpened.
     */
    String selectedId;

    /**
     * True while the list panes are in view, and false from the moment a transaction is opened
     * until back closes it.
     */
    private boolean leftVisible = true;

    public static HouseFragment newInstance() {
        return new HouseFragment();
    }

    /**
     * Called back by the middle TransactionsListFragment. If the right frame holds no fragment,
     * the kept rightFragment is reloaded with the new transaction, or created on first use, and
     * put into the frame. Otherwise the attached fragment just reloads.
     */
    @Override
    public void onPairSelected(String id, String title) {
        FragmentManager fragmentManager = getChildFragmentManager();

        if(fragmentManager.findFragmentById(R.id.fragment_house_framelayout_right) == null) {
            if(rightFragment == null)
                rightFragment = TransactionDetailFragment.newInstance(id, title);
            else
                rightFragment.reloadTransaction(id, title);

            fragmentManager.beginTransaction().replace(R.id.fragment_house_framelayout_right, rightFragment).commit();
        }
        else
            rightFragment.reloadTransaction(id, title);

        // The slide runs only on the first open; later picks made while details are showing only
        // reload. commit is asynchronous, so the slide is posted 100 ms later on the main thread.
        if(leftVisible){
            listener.onDetailOpened(selectedId);
            PaneRefreshTask paneRefreshTask = new PaneRefreshTask(this);
            (new Handler(Looper.getMainLooper())).postDelayed(paneRefreshTask, 100);

            leftVisible = false;
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // A back press while details are showing is consumed here: the panes slide back to the
        // list, the middle selection is cleared and true is returned. Otherwise false lets back
        // proceed.
        if (!leftVisible) {
            listener.onDetailClosed();
            threePaneLayout.slideToList();
            middleFragment.unselectCurrent();

            leftVisible = true;
            return true;
        }

        return false;
    }

    @Override
    public void onUserSelected(String id, String title) {
        // On tablets the middle frame is filled once, and later selections reuse it through
        // showUser. The listener is set every time because a freshly created fragment has none.
        if(PieBudgetApplication.isTablet(getActivity())){
            selectedId = title;

            if(getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_middle) == null) {
                middleFragment = TransactionsListFragment.newUserTransactions(id, title);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_house_framelayout_middle, middleFragment).commit();
            }
            else
                middleFragment.showUser(id, title);

            middleFragment.setListener(this);
        }
        else{
            // On other devices the user's transactions open in their own activity, with the id and
            // title passed as extras.
            Intent intent = new Intent(getActivity(), TransactionsListActivity.class);
            intent.putExtra("fragment_type", 8);
            intent.putExtra("user_id", id);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        return leftVisible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 is the request code used to start the invite intent in onOptionsItemSelected; only
        // successful results are stored.
        if(requestCode == 2000 && resultCode == Activity.RESULT_OK){
            String[] invitationIds = AppInviteInvitation.getInvitationIds(resultCode, data);

            // Each returned invitation id inserts one invite row of type "house" and one event
            // row, both tied to the current user id.
            for(String id : invitationIds){
                ContentValues invite = new ContentValues(3);
                invite.put("id", id);
                invite.put("type", "house");
                invite.put("user_id", AppPreferences.getUserId(getActivity()));

                getActivity().getContentResolver().insert(PieBudgetContentProvider.invitesUri, invite);

                ContentValues event = new ContentValues(4);
                event.put("action", Integer.valueOf(1));
                event.put("type", Integer.valueOf(3));
                event.put("type_id", id);
                event.put("user_id", AppPreferences.getUserId(getActivity()));

                getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, event);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Restores the pane state saved by onSaveInstanceState, so onCreateView can reopen the
        // details.
        if(savedInstanceState != null)
            leftVisible = savedInstanceState.getBoolean("left");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_house, menu);

        MenuItem subscribeItem = menu.findItem(R.id.fragment_house_action_leave_house);
        assert(subscribeItem != null);

        // The leave-house item is shown only when a session exists.
        if(PieBudgetApplication.hasSession(getActivity())){
            subscribeItem.setVisible(true);
        }
        else{
            subscribeItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_house, container, false);
        assert(fragmentView != null);

        UsersListFragment leftFragment;
        threePaneLayout = (ThreePaneLayout)fragmentView.findViewById(R.id.fragment_house_three_pane_layout);

        // The users list is added only when its frame is empty; after recreation the existing
        // fragment is found instead. Its listener is set in both cases so that it points back at
        // this instance.
        if(getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_left) == null) {
            leftFragment = UsersListFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_house_framelayout_left, leftFragment).commit();
        }
        else{
            leftFragment = (UsersListFragment)getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_left);
        }

        assert(leftFragment != null);
        leftFragment.setListener(this);

        // On tablets the middle and right fragments restored by the child FragmentManager are
        // linked again, so onPairSelected and hasPendingChanges act on them.
        if(PieBudgetApplication.isTablet(getActivity())){
            if(getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_middle) != null) {
                middleFragment = (TransactionsListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_middle);
                middleFragment.setListener(this);
            }

            if(getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_right) != null)
                rightFragment = (TransactionDetailFragment)getChildFragmentManager().findFragmentById(R.id.fragment_house_framelayout_right);
        }

        // If the details were open before recreation, HouseReloadTask is posted 100 ms later to
        // scroll the middle list, notify the listener and slide back to the detail pane.
        if (!leftVisible) {
            HouseReloadTask houseReloadTask = new HouseReloadTask(this);
            (new Handler(Looper.getMainLooper())).postDelayed(houseReloadTask, 100);
        }

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Tells the listener the details are closed whenever this fragment is destroyed, whatever
        // leftVisible was.
        listener.onDetailClosed();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.fragment_house_action_invite_user:
                AnalyticsTracker.trackEvent("House Screen", "UX", "Invite House User");
                Intent inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.title_invite_house))
                                          .setMessage((CharSequence) getString(R.string.text_invite_house))
                                          .setDeepLink(Uri.parse(PieBudgetApplication.inviteHouseUrl))
                                          .setGoogleAnalyticsTrackingId("UA-XXXXXXXX-X")
                                          .build();

                startActivityForResult(inviteIntent, 2000);
                return true;

            case R.id.fragment_house_action_leave_house:
                LeaveHouseDialogFragment leaveDialog = LeaveHouseDialogFragment.newInstance();
                leaveDialog.show(getFragmentManager(), "dialog");

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("left", leftVisible);
        super.onSaveInstanceState(outState);
    }
}
