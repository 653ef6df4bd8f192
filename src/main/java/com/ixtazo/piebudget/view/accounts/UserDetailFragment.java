/*
 * Shows the signed-in user's profile card (avatar, name, email and premium subscription details),
 * or an empty message when no one is signed in. Its options menu opens edit-profile,
 * cancel-subscription and delete-user dialogs. Profile fields come from a CursorLoader with id 2
 * on the activity's loader manager, and readUser copies the first row into fields before calling
 * updateViews. While the fragment is resumed, a ProfileChangeObserver on the users URI restarts
 * that same loader, so changes to user data reload the card. Subscription details come from
 * AppPreferences rather than from the cursor.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

public class UserDetailFragment extends BaseSwitchableFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Registered in onResume and unregistered in onPause, so changes are followed only while the
	 * fragment is resumed. The no-argument Handler delivers on the looper of the thread that
	 * creates the fragment.
	 */
	private ContentObserver contentObserver = new ProfileChangeObserver(this, new Handler());
	private ImageView avatarView;
	private TextView emailView;
	private TextView emptyView;
	private TextView subscriptionEndDateView;
	private TextView subscriptionExpirationView;
	private TextView subscriptionNameView;
	private TextView nameView;

	/**
	 * Cached from the last loaded row and null until a row arrives. They feed updateViews and the
	 * edit-profile dialog.
	 */
	private String email;
	private String firstName;
	private String lastName;
	private String imageUrl;

	private CardView cardView;

	public static UserDetailFragment newInstance() {
		return new UserDetailFragment();
	}

	/**
	 * Must run only after onCreateView has found the views, since every branch touches them. It
	 * reads only cached fields and preferences, never the cursor.
	 */
	private void updateViews() {

		// If user is registered, display profile detail card
		if (PieBudgetApplication.isSignedIn(getActivity())) {

			cardView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);

			Glide.with(this)
					.load(imageUrl)
					.transform(new BitmapTransformation[]{
							new CircleTransformation(getActivity())
					})
					.placeholder(R.drawable.ic_person_large)
					.crossFade()
					.into(avatarView);

			emailView.setText(email);

			// Full name, first name and last name combine; a part not loaded or not stored is left out
			nameView.setText(((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim());

			// Premium status
			// If a subscription end date is set

			if (AppPreferences.getPremiumEndDate(getActivity()) != null) {

				String nameHint = getString(R.string.text_hint_promo_code);
				// Here name holds the stored promo code and promoCode holds the subscription name.
				// The label below prefers the promo hint plus a space plus the code, then falls
				// back to the subscription name, and keeps its earlier text when both are null.
				String name = AppPreferences.getPromoCode(getActivity());
				String endDate = AppPreferences.getPremiumEndDate(getActivity());
				String promoCode = AppPreferences.getSubscriptionName(getActivity());

				subscriptionEndDateView.setVisibility(View.VISIBLE);
				subscriptionExpirationView.setVisibility(View.VISIBLE);
				subscriptionNameView.setVisibility(View.VISIBLE);

				// The label switches between expiration wording and expired-on wording, while the
				// end date below is shown in both cases.
				if (PieBudgetApplication.isSubscriptionActive(getActivity()))
					subscriptionExpirationView.setText(getString(R.string.text_hint_expiration_date));
				else
					subscriptionExpirationView.setText(getString(R.string.text_hint_expired_on));

				subscriptionEndDateView.setText(PieBudgetApplication.utcToLongDate(endDate));

				// Show the promo code with its hint, or else the subscription name
				if (name != null)
					subscriptionNameView.setText(nameHint + " " + name);
				else  if (promoCode != null)
					subscriptionNameView.setText(promoCode);
			}

			// No subscription end date is set
			else {
				// INVISIBLE rather than GONE keeps the space these rows take in the card's layout.
				subscriptionEndDateView.setVisibility(View.INVISIBLE);
				subscriptionExpirationView.setVisibility(View.INVISIBLE);
				subscriptionNameView.setVisibility(View.INVISIBLE);
			}

		}
		// Show empty textview and hide profile detail card
		else {
			cardView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/* Methods */
	public void readUser(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Only a cursor with at least one row updates the fields and views; an empty result leaves
		// the previous values and display unchanged.
		if (cursor.moveToFirst()) {
			email = cursor.getString(cursor.getColumnIndex("email"));
			firstName = cursor.getString(cursor.getColumnIndex("first_name"));
			lastName = cursor.getString(cursor.getColumnIndex("last_name"));
			imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
			cursor.close();
			updateViews();
		}
	}

	/* Lifecycle */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the cached profile fields across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// Loader id 2 is shared with ProfileChangeObserver, which restarts it, and with onDestroy,
		// which destroys it. initLoader reuses an existing loader with that id instead of creating
		// a new one.
		getActivity().getSupportLoaderManager().initLoader(2, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Columns are qualified with the Users table, but readUser reads them back by bare names
		// such as email.
		String[] projection = new String[]{
				"Users.email",
				"Users.first_name",
				"Users.image_url",
				"Users.last_name"
		};

		// URI of the current user: users URI followed by the user ID
		Uri baseUri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences.getUserId(getActivity()));

		// No selection, arguments or sort order are passed, because the user ID at the end of the
		// URI picks the row.
		return new CursorLoader(getActivity(),
				baseUri,
				projection,
				null,
				null,
				null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.fragment_user_detail, menu);
		MenuItem editItem = menu.findItem(R.id.fragment_user_detail_edit_profile);
		MenuItem cancelItem = menu.findItem(R.id.fragment_user_detail_cancel_subscription);
		MenuItem deleteItem = menu.findItem(R.id.fragment_user_detail_delete_user);

		assert editItem != null;
		assert cancelItem != null;

		// Edit and delete items are shown only to a signed-in user; cancel has its own condition
		// below.
		if (PieBudgetApplication.isSignedIn(getActivity())) {
			editItem.setVisible(true);
			deleteItem.setVisible(true);
		} else {
			editItem.setVisible(false);
			deleteItem.setVisible(false);
		}

		// Only display cancel menu item if user has an active
		// subscription with a subscription name
		if (PieBudgetApplication.isSubscriptionActive(getActivity()) && AppPreferences.getSubscriptionName(getActivity()) != null)
			cancelItem.setVisible(true);
		else
			cancelItem.setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user_detail, container, false);

		// Find views
		assert view != null;
		avatarView = (ImageView) view.findViewById(R.id.fragment_user_detail_imageview);
		nameView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_name);
		emailView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_email);
		emptyView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_empty);
		subscriptionEndDateView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_subscription_end_date);
		subscriptionExpirationView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_subscription_expiration);
		subscriptionNameView = (TextView) view.findViewById(R.id.fragment_user_detail_textview_subscription_name);
		cardView = (CardView) view.findViewById(R.id.fragment_user_detail_cardview);

		// Fills the views at once from cached fields and preferences, so the card or the empty
		// message appears before, or without, a fresh load.
		updateViews();

		AnalyticsTracker.trackScreen("User Detail Screen");

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getSupportLoaderManager().destroyLoader(2);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are untyped, so the data object is cast to Cursor before readUser reads
		// it.
		readUser(loader, (Cursor) data);
	}

	/**
	 * Nothing to release here, because readUser keeps copied strings rather than the cursor.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumeEvent;

		// Each dialog is shown under the tag dialog. The edit dialog receives the cached email and
		// names, which are still null if no row has loaded yet.
		switch (item.getItemId()) {
			case R.id.fragment_user_detail_edit_profile:
				EditProfileFragment.newInstance(email, firstName, lastName)
						.show(getFragmentManager(), "dialog");
				consumeEvent = true;
				break;

			case R.id.fragment_user_detail_cancel_subscription:
				CancelSubscriptionDialogFragment.newInstance()
						.show(getFragmentManager(), "dialog");
				consumeEvent = true;
				break;

			case R.id.fragment_user_detail_delete_user:
				DeleteUserDialogFragment.newInstance()
						.show(getFragmentManager(), "dialog");
				consumeEvent = true;
				break;

			default:
				consumeEvent = super.onOptionsItemSelected(item);
				break;
		}
		return consumeEvent;

	}

	@Override
	public void onPause() {
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// With descendants included, a change to any URI under usersUri triggers the observer, not
		// only a change to the current user's row.
		getActivity().getContentResolver().registerContentObserver(PieBudgetContentProvider.usersUri, true, contentObserver);
		super.onResume();
	}
}
