/*
 * Shows a title, an add button and a vertical list of rows, each inflated with an amount field, a
 * category spinner and a remove icon. Row events come back through AddRowClickListener,
 * RemoveRowClickListener and RowSpinnerListener, which read this layout's rowContainer and report
 * to the shared listener by row index. Public accessors also address rows by their current index
 * in rowContainer, and that index shifts when an earlier row is removed. The listener must be set
 * before the add button is tapped or addAssociation is called.
 */
package com.ixtazo.piebudget.view.widget;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.helper.AmountTextWatcher;

import java.util.UUID;

public class TransactionAssociationsLayout extends RelativeLayout {

	TransactionAssociationsListener		listener;
	private TextView					titleView;
	LinearLayout						rowContainer;
	/**
	 * Field initializers run after the superclass constructor, so getContext already returns the
	 * context here; one Animation object is shared by every row.
	 */
	private Animation					shakeAnimation		= AnimationUtils.loadAnimation(getContext(), R.anim.shake_animation);

	public void addAssociation(TransactionAssociation ta) {
		// Unlike the add button, this path adds a row without asking canAddRow, then passes the
		// association to the listener.
		addRow();
		listener.onAssociationAdded(ta);
	}

	final void addRow() {
		// The count is read before the new row is added, so it equals the new row's position, and
		// 0 means the first row.
		int index = rowContainer.getChildCount();
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_row_transaction_association_new, null);
		// Every row carries a distinct random tag string.
		rl.setTag(UUID.randomUUID().toString());

		rowContainer.addView(rl);
		TextView amountTextView = (TextView) rl.findViewById(R.id.listview_row_transaction_association_new_amount);
		amountTextView.addTextChangedListener(new AmountTextWatcher());

		// the first row cannot be removed
		ImageView iv = (ImageView) rl.findViewById(R.id.listview_row_transaction_association_new_imageview_remove);
		iv.setOnClickListener(new RemoveRowClickListener(this));
		if (index == 0) {
			// Invisible rather than gone, so the first row keeps the icon's space and lines up
			// with the other rows.
			iv.setVisibility(View.INVISIBLE);
		}

		// spinner listener
		Spinner sp = (Spinner) rl.findViewById(R.id.listview_row_transaction_association_new_spinner);
		sp.setOnItemSelectedListener(new RowSpinnerListener(this));
		invalidate();
		requestLayout();
	}

	public double getAmount(int rowId) {
		TextView tv = (TextView) rowContainer.getChildAt(rowId).findViewById(R.id.listview_row_transaction_association_new_amount);
		// Commas are stripped before parsing, so "1,234.50" gives 1234.5; empty text gives 0, and
		// other text that is not a number makes parseDouble throw NumberFormatException.
		String s = tv.getText().toString().replaceAll(",", "");
		double value = tv.getText().toString().isEmpty() ? 0 : Double.parseDouble(s);
		return value;
	}

	public int getChildrenCount() {
		return rowContainer.getChildCount();
	}

	public int getSelectedPosition(int rowIndex) {
		View rowView = rowContainer.getChildAt(rowIndex);
		// getChildAt returns null for an index with no row, which this method maps to position 0.
		if (rowView == null) {
			return 0;
		}
		Spinner sp = (Spinner) rowView.findViewById(R.id.listview_row_transaction_association_new_spinner);
		return sp.getSelectedItemPosition();
	}

	public TransactionAssociationsLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this layout itself, so the cast holds and the
		// lookups below search the inflated children.
		RelativeLayout mainView = (RelativeLayout) li.inflate(R.layout.layout_transaction_associations, this, true);

		ImageView iv = (ImageView) mainView.findViewById(R.id.layout_transaction_associations_imageview_add);
		// The add icon is wired to the listener on each tap, so it may be set up before
		// setOnTransactionAssociationsListener is called.
		iv.setOnClickListener(new AddRowClickListener(this));

		rowContainer = (LinearLayout) mainView.findViewById(R.id.layout_transaction_associations_layout);
		titleView = (TextView) mainView.findViewById(R.id.layout_transaction_associations_textview);
	}

	public void setAmount(int rowIndex, double value) {
		// This and the other row setters expect a row at rowIndex; with none, getChildAt returns
		// null and the call throws NullPointerException.
		TextView tv = (TextView) rowContainer.getChildAt(rowIndex).findViewById(R.id.listview_row_transaction_association_new_amount);
		// setText also triggers the row's AmountTextWatcher, like typed input.
		tv.setText(PieBudgetApplication.formatCurrency(value));
	}

	public void setSpinnerSelection(int rowIndex, int position) {
		Spinner spinner = (Spinner) rowContainer.getChildAt(rowIndex).findViewById(R.id.listview_row_transaction_association_new_spinner);
		spinner.setSelection(position);
	}

	public void setSpinnerAdapter(int rowIndex, SimpleCursorAdapter adapter) {
		Spinner spinner = (Spinner) rowContainer.getChildAt(rowIndex).findViewById(R.id.listview_row_transaction_association_new_spinner);
		spinner.setAdapter(adapter);
	}

	public void clearRows() {
		// The first row goes as well, so the next addRow gets index 0 and hides its remove icon
		// again.
		rowContainer.removeAllViews();
		invalidate();
		requestLayout();
	}

	public void setAmountHint(int rowIndex, String hint) {
		TextView tv = (TextView) rowContainer.getChildAt(rowIndex).findViewById(R.id.listview_row_transaction_association_new_amount);
		tv.setHint(hint);
	}

	public void setOnTransactionAssociationsListener(TransactionAssociationsListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public boolean isValid(int rowIndex) {
		// The amount view must be a FormEditText; the shake plays only when its validators reject
		// the text.
		FormEditText fet = (FormEditText) rowContainer.getChildAt(rowIndex).findViewById(R.id.listview_row_transaction_association_new_amount);
		boolean isAmountValid = fet.testValidity();
		if (!isAmountValid) {
			fet.startAnimation(shakeAnimation);
		}
		return isAmountValid;
	}
}
