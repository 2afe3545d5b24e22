/*
 * Loads one stock item, chosen by the STOCK_ITEM_ID intent extra, into an edit form; on OK it
 * saves the changes locally and queues an UPDATE for the server. The date switches, text views and
 * picker callbacks work as in the add screen. frozenDate and bestBeforeDate hold the dates
 * okButton saves: dateUpdated sets them, and turning a switch off clears them. onCreate fills
 * these fields and the widgets from the stored item before any switch listener is attached.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.misc.Utils;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;
import eu.welnera.freezermanager.view.DatePickerFragment.DATE_PICKER;
import eu.welnera.freezermanager.view.util.ActivityUtil;

import java.text.DateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class EditItemActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DateUpdatedCallBack {

	/**
	 * Intent extra with the local id of the item to edit; a missing extra reads as 0.
	 */
	public static final String STOCK_ITEM_ID = "STOCK_ITEM_ID";

	/**
	 * Starts as the stored item's frozen date; null means no date, and okButton writes it as is.
	 */
	private Date frozenDate;
	private Date bestBeforeDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_item);

		Intent intent = getIntent();
		// onCreate and okButton both read the id from the intent the same way, so they act on the
		// same item.
		Long stockItemId = intent.getLongExtra(STOCK_ITEM_ID, 0);
		StockDBAdapter dbAdapter = new StockDBAdapter(this);

		StockItemV4 stockItem = dbAdapter.getStockItem(stockItemId);
		frozenDate = stockItem.getFrozenDate();
		bestBeforeDate = stockItem.getBestBefore();

		EditText name = (EditText) findViewById(R.id.edit_name);
		EditText amount = (EditText) findViewById(R.id.edit_amount);

		Switch useFrozenDAte = (Switch) findViewById(R.id.edit_use_frozen_date);
		TextView frozenDate = (TextView) findViewById(R.id.edit_frozen_date_date);
		frozenDate.setOnClickListener(this);
		// The switches are set before setOnCheckedChangeListener, so loading an item that has a
		// date does not open a picker.
		if (stockItem.getFrozenDate() == null) {
			useFrozenDAte.setChecked(false);
			frozenDate.setText("not set");
		} else {
			useFrozenDAte.setChecked(true);
			frozenDate.setText(formatDate(stockItem.getFrozenDate()));
		}
		useFrozenDAte.setOnCheckedChangeListener(this);

		Switch useBestBefore = (Switch) findViewById(R.id.edit_use_best_before);
		TextView bestBefore = (TextView) findViewById(R.id.edit_best_before_date);
		bestBefore.setOnClickListener(this);
		if (stockItem.getBestBefore() == null) {
			useBestBefore.setChecked(false);
			bestBefore.setText("not set");
		} else {
			useBestBefore.setChecked(true);
			bestBefore.setText(formatDate(stockItem.getBestBefore()));
		}
		useBestBefore.setOnCheckedChangeListener(this);

		name.setText(stockItem.getName());
		amount.setText(stockItem.getAmount().toString());

		Spinner category = ActivityUtil.prepareCategorySpinner(this, dbAdapter,
				R.id.edit_category, "- None -");
		SpinnerAdapter sa = category.getAdapter();
		// Index 0 stays selected when the item has no category or no spinner entry matches its id.
		category.setSelection(0);
		for (int i = 0; i < sa.getCount(); i++) {
			CategoryDO ca = (CategoryDO) sa.getItem(i);
			if (stockItem.getCategoryId() != null)
				if (ca.getCategoryId() == (long) stockItem.getCategoryId()) {
					category.setSelection(i);
					break;
				}
		}

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575").build();
		adView.loadAd(adRequest);
	}

	public void okButton(View view) {
		Intent intent = getIntent();
		Long stockItemId = intent.getLongExtra(STOCK_ITEM_ID, 0);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		StockDBAdapter dbAdapter = new StockDBAdapter(this);

		EditText editTextName = (EditText) findViewById(R.id.edit_name);
		EditText editTextAmount = (EditText) findViewById(R.id.edit_amount);
		String name = editTextName.getText().toString();
		Spinner category = (Spinner) findViewById(R.id.edit_category);

		// Only a whole number of zero or more passes; anything else shows the dialog and returns
		// before the database is touched.
		try {
			Long parsedAmount = Long.parseLong(editTextAmount.getText()
					.toString());
			if (parsedAmount < 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			displayAmountAlert();
			return;
		}
		Long amount = Long.parseLong(editTextAmount.getText().toString());
		Date frozenDate = this.frozenDate;
		Date bestBefore = this.bestBeforeDate;
		Long categoryId = ((CategoryDO) category.getSelectedItem()).getCategoryId();
		// -1 stands for no category and is saved as null.
		if (categoryId == -1)
			categoryId = null;

		String email = sharedPrefs.getString("EMAIL", null);
		// The local row is updated first; the queued element then repeats the same values under
		// the same id for the server.
		dbAdapter.updateStockItemWithoutVersionId(stockItemId, amount, name,
				frozenDate, categoryId, bestBefore);

		ServerUpdateQueueElement e = new ServerUpdateQueueElement();
		e.setAction(FreezerUpdaterService.Action.UPDATE);
		e.setId(stockItemId);
		e.setAmount(amount);
		e.setName(name);
		e.setEmail(email);
		e.setFrozenDate(frozenDate);
		e.setCategoryId(categoryId);
		e.setBestBefore(bestBefore);
		PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<ServerUpdateQueueElement>(
				this);
		q.offer(e);

		SharedPreferences.Editor edit = sharedPrefs.edit();
		// Committed synchronously, so the flag is stored before finish.
		edit.putBoolean("DO_NOT_SYNC", true);
		edit.commit();

		finish();
	}

	private void displayAmountAlert() {
		new AmountPositiveDialog().show(getFragmentManager(), "");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Switch useFrozenDate = (Switch) findViewById(R.id.edit_use_frozen_date);
		Switch useBestBefore = (Switch) findViewById(R.id.edit_use_best_before);
		if (buttonView == useFrozenDate) {
			TextView editFrozenDateText = (TextView) findViewById(R.id.edit_frozen_date_date);
			// Turning the switch on opens a picker set to today; turning it off clears the date,
			// so okButton saves none.
			if (isChecked) {
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this).show(
						getFragmentManager(), "frozenDate");
			} else {
				editFrozenDateText.setText("not set");
				frozenDate = null;
			}
		} else if (buttonView == useBestBefore) {
			TextView editBestBeforeText = (TextView) findViewById(R.id.edit_best_before_date);
			if (isChecked) {
				new DatePickerFragment(DATE_PICKER.BEST_BEFORE, this).show(
						getFragmentManager(), "bestBeforeDate");
			} else {
				editBestBeforeText.setText("not set");
				bestBeforeDate = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		View frozenDate = findViewById(R.id.edit_frozen_date_date);
		View bestBefore = findViewById(R.id.edit_best_before_date);
		Switch beforeSwitch = (Switch) findViewById(R.id.edit_use_best_before);
		Switch frozeSwitch = (Switch) findViewById(R.id.edit_use_frozen_date);

		if (v == frozenDate) {
			// With the switch on, the picker starts at the item's current date; otherwise it
			// starts at today.
			if (frozeSwitch.isChecked())
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this,
						this.frozenDate).show(getFragmentManager(), "frozenDate");
			else
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this).show(
						getFragmentManager(), "frozenDate");
		} else if (v == bestBefore) {
			if (beforeSwitch.isChecked())
				new DatePickerFragment(DATE_PICKER.BEST_BEFORE, this,
						bestBeforeDate).show(getFragmentManager(),
						"bestBeforeDate");
			else
				new DatePickerFragment(DATE_PICKER.BEST_BEFORE, this).show(
						getFragmentManager(), "bestBeforeDate");
		}
	}

	private String formatDate(Date d) {
		DateFormat format = Utils.createDateFormat(getApplicationContext());
		return format.format(d);
	}

	@Override
	public void cancelClicked(DATE_PICKER datePicker) {
		switch (datePicker) {
		case FROZEN_DATE:
			// If the item already had a date, or one was picked earlier, cancel leaves the switch
			// on and keeps the date; only an empty field reverts the switch to off.
			if (frozenDate == null) {
				Switch s = (Switch) findViewById(R.id.edit_use_frozen_date);
				s.setChecked(false);
			}
			break;
		case BEST_BEFORE:
			if (bestBeforeDate == null) {
				Switch s = (Switch) findViewById(R.id.edit_use_best_before);
				s.setChecked(false);
			}
			break;
		default:
			throw new RuntimeException("Invalid DATE_PICKER: " + datePicker);
		}
	}

	@Override
	public void dateUpdated(DATE_PICKER datePicker, Date time) {
		switch (datePicker) {
		case FROZEN_DATE:
			TextView t = (TextView) findViewById(R.id.edit_frozen_date_date);
			t.setText(formatDate(time));
			frozenDate = time;
			Switch s = (Switch) findViewById(R.id.edit_use_frozen_date);
			// Detaching the listener stops setChecked(true) from reopening the picker through
			// onCheckedChanged.
			s.setOnCheckedChangeListener(null);
			s.setChecked(true);
			s.setOnCheckedChangeListener(this);
			break;
		case BEST_BEFORE:
			t = (TextView) findViewById(R.id.edit_best_before_date);
			t.setText(formatDate(time));
			bestBeforeDate = time;
			s = (Switch) findViewById(R.id.edit_use_best_before);
			s.setOnCheckedChangeListener(null);
			s.setChecked(true);
			s.setOnCheckedChangeListener(this);
			break;
		// Unreachable with the two DATE_PICKER values.
		default:
			throw new RuntimeException("Invalid DATE_PICKER: " + datePicker);
		}

	}

}
