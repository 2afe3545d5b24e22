/*
 * Collects a new freezer item's name, amount, category and two optional dates, writes it to the
 * local stock database and queues a matching INSERT for the server. Each date has a switch and a
 * text view, and both open a DatePickerFragment. The picker reports back through dateUpdated or
 * cancelClicked, which keep the frozenDate and bestBefore fields and the switch states in step.
 * addItem reads only those fields, so a date counts only once the picker has reported it.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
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
import eu.welnera.freezermanager.view.DatePickerFragment.DATE_PICKER;
import eu.welnera.freezermanager.view.util.ActivityUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * Activity used to add new items.
 * 
 */
public class AddItemActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DateUpdatedCallBack {

	/**
	 * Chosen frozen date. It is null when the switch is off or no date has been picked yet, and
	 * addItem stores it as is.
	 */
	private Date frozenDate;
	/**
	 * Same rule as frozenDate, for the best-before date.
	 */
	private Date bestBefore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_item);

		// Listeners are attached while the switches are in their layout state, so later toggles
		// open a picker or clear a date.
		Switch useFrozenDAte = (Switch) findViewById(R.id.add_item_use_frozen_date);
		useFrozenDAte.setOnCheckedChangeListener(this);

		Switch useBestBefore = (Switch) findViewById(R.id.add_item_use_best_before);
		useBestBefore.setOnCheckedChangeListener(this);

		TextView frozenDateDate = (TextView) findViewById(R.id.add_item_frozen_date);
		frozenDateDate.setOnClickListener(this);

		TextView bestBefore = (TextView) findViewById(R.id.add_item_best_before);
		bestBefore.setOnClickListener(this);

		StockDBAdapter dbAdapter = new StockDBAdapter(this);
		// The spinner gets an extra "- None -" entry and starts on index 0.
		ActivityUtil.prepareCategorySpinner(this, dbAdapter,
				R.id.add_item_category, "- None -").setSelection(0);
		dbAdapter.close();

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575").build();
		adView.loadAd(adRequest);
	}

	public void addItem(View view) {

		EditText name = (EditText) findViewById(R.id.add_item_namex);
		EditText amount = (EditText) findViewById(R.id.add_item_amount);
		Spinner category = (Spinner) findViewById(R.id.add_item_category);

		// Only a whole number of zero or more passes. Input such as "abc", "" or "-3" shows the
		// dialog, and the method returns before the database is opened, so nothing is written or
		// queued.
		try {
			Long parsedAmount = Long.parseLong(amount.getText().toString());
			if (parsedAmount < 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			displayAmountAlert();
			return;
		}

		StockDBAdapter dbAdapter = new StockDBAdapter(this);
		dbAdapter.open();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		Date frozenDate = this.frozenDate;
		Date bestBefore = this.bestBefore;
		Long categoryId = ((CategoryDO) category.getSelectedItem()).getCategoryId();
		// The -1 category id is stored as null, so an item with no category has no category
		// reference in the database or in the queued update.
		if (categoryId == -1) {
			categoryId = null;
		}
		// The stock the item belongs to comes from the "stock_to_show" preference, parsed as a
		// number with "-1" when unset.
		Long id = dbAdapter.insertStockItem(name.getText().toString(),
				Long.parseLong(amount.getText().toString()),
				Long.parseLong(sharedPrefs.getString("stock_to_show", "-1")),
				frozenDate, categoryId, bestBefore);

		dbAdapter.close();

		// The queued element repeats the inserted values and carries the row id returned by the
		// insert, so the server update refers to the local row.
		ServerUpdateQueueElement element = new ServerUpdateQueueElement();
		element.setAction(FreezerUpdaterService.Action.INSERT);
		element.setId(id);
		element.setAmount(Long.parseLong(amount.getText().toString()));
		element.setName(name.getText().toString());
		element.setEmail(sharedPrefs.getString("EMAIL", null));
		element.setFrozenDate(frozenDate);
		element.setCategoryId(categoryId);
		element.setBestBefore(bestBefore);
		PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<ServerUpdateQueueElement>(
				getApplicationContext());
		q.offer(element);

		SharedPreferences.Editor edit = sharedPrefs.edit();
		// commit writes synchronously, so the flag is saved before the activity finishes.
		edit.putBoolean("DO_NOT_SYNC", true);
		edit.commit();

		finish();
	}

	private void displayAmountAlert() {
		new AmountPositiveDialog().show(getFragmentManager(), "");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Switch useFrozenDate = (Switch) findViewById(R.id.add_item_use_frozen_date);
		Switch useBestBefore = (Switch) findViewById(R.id.add_item_use_best_before);
		if (buttonView == useFrozenDate) {
			TextView editFrozenDateText = (TextView) findViewById(R.id.add_item_frozen_date);
			// Turning the switch on opens a picker set to today. The date is kept only if the
			// picker reports it through dateUpdated.
			if (isChecked) {
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this).show(
						getFragmentManager(), "frozenDate");
			} else {
				// Turning the switch off drops the date at once, so addItem saves none.
				editFrozenDateText.setText("not set");
				frozenDate = null;
			}
		} else if (buttonView == useBestBefore) {
			TextView editBestBeforeText = (TextView) findViewById(R.id.add_item_best_before);
			if (isChecked) {
				new DatePickerFragment(DATE_PICKER.BEST_BEFORE, this).show(
						getFragmentManager(), "bestBeforeDate");
			} else {
				editBestBeforeText.setText("not set");
				bestBefore = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		View frozenDate = findViewById(R.id.add_item_frozen_date);
		View bestBefore = findViewById(R.id.add_item_best_before);
		Switch beforeSwitch = (Switch) findViewById(R.id.add_item_use_best_before);
		Switch frozeSwitch = (Switch) findViewById(R.id.add_item_use_frozen_date);

		// With the switch on, the picker starts at the date already chosen; otherwise it starts at
		// today.
		if (v == frozenDate) {
			if (frozeSwitch.isChecked())
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this,
						this.frozenDate).show(getFragmentManager(), "frozenDate");
			else
				new DatePickerFragment(DATE_PICKER.FROZEN_DATE, this).show(
						getFragmentManager(), "frozenDate");
		} else if (v == bestBefore) {
			if (beforeSwitch.isChecked())
				new DatePickerFragment(DATE_PICKER.BEST_BEFORE, this,
						this.bestBefore).show(getFragmentManager(),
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
			// Cancel turns the switch off only when no date was ever chosen; setChecked(false)
			// then runs onCheckedChanged, which shows "not set". An earlier date and its switch
			// stay as they were.
			if (frozenDate == null) {
				Switch s = (Switch) findViewById(R.id.add_item_use_frozen_date);
				s.setChecked(false);
			}
			break;
		case BEST_BEFORE:
			if (bestBefore == null) {
				Switch s = (Switch) findViewById(R.id.add_item_use_best_before);
				s.setChecked(false);
			}
			break;
		// Unreachable with the two current DATE_PICKER values; a new value needs its own case
		// here.
		default:
			throw new RuntimeException("Invalid DATE_PICKER: " + datePicker);
		}
	}

	@Override
	public void dateUpdated(DATE_PICKER datePicker, Date time) {
		switch (datePicker) {
		case FROZEN_DATE:
			TextView t = (TextView) findViewById(R.id.add_item_frozen_date);
			t.setText(formatDate(time));
			frozenDate = time;
			Switch s = (Switch) findViewById(R.id.add_item_use_frozen_date);
			// The listener is detached while the switch is set on; otherwise onCheckedChanged
			// would open a second picker right after a date was picked.
			s.setOnCheckedChangeListener(null);
			s.setChecked(true);
			s.setOnCheckedChangeListener(this);
			break;
		case BEST_BEFORE:
			t = (TextView) findViewById(R.id.add_item_best_before);
			t.setText(formatDate(time));
			bestBefore = time;
			s = (Switch) findViewById(R.id.add_item_use_best_before);
			s.setOnCheckedChangeListener(null);
			s.setChecked(true);
			s.setOnCheckedChangeListener(this);
			break;
		default:
			throw new RuntimeException("Invalid DATE_PICKER: " + datePicker);
		}
	}
}
