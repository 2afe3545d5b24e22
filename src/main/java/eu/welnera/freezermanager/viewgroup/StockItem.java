/*
 * A list row that shows one stock item's amount, name, frozen date, best-before date and category,
 * and lets the user change the amount in place. Tapping the row opens the edit screen for the
 * item's id, and long-pressing offers a delete dialog. The plus and minus buttons read the current
 * values back from the row's own text views, change the amount by one and queue an UPDATE element
 * holding the whole item state. The listeners read stockItemId and categoryId when clicked, so the
 * setters must run before the user can press anything.
 */
package eu.welnera.freezermanager.viewgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.misc.Utils;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;
import eu.welnera.freezermanager.view.DeleteDialog;
import eu.welnera.freezermanager.view.EditItemActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class StockItem extends LinearLayout {
	/**
	 * Null until setStockItemId is called; it is passed to the edit activity, the delete dialog
	 * and every queued update.
	 */
	private Long stockItemId;
	private Long categoryId;
	
	public StockItem(Context context) {
		this(context, null);
	}

	public StockItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockItem(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without attaching and then calling addView makes the row layout the single
		// child of this LinearLayout.
		View v = inflater.inflate(R.layout.activity_stockmanager_item, this,
				false);
		addView(v);
		final SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		OnLongClickListener onLongClickl = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				DeleteDialog deleteDialog = new DeleteDialog();
				deleteDialog.setStockItemId(stockItemId);
				// The cast requires the row to live in an Activity context.
				deleteDialog.show(((Activity) v.getContext())
						.getFragmentManager(), "abs");
				// Returning true consumes the long press, so the click listener does not also open
				// the edit screen.
				return true;
			}
		};
		setOnLongClickListener(onLongClickl);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			Intent intent = new Intent(context, EditItemActivity.class);
    			intent.putExtra("STOCK_ITEM_ID", stockItemId);
				context.startActivity(intent);
			}
		});
		View.OnClickListener minusListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView amountText = ((TextView) StockItem.this
						.findViewById(R.id.amount));
				// The displayed text is the only place the amount is kept, so setAmount must have
				// put a number there first, or Long.valueOf throws NumberFormatException.
				Long value = Long.valueOf(amountText.getText().toString());
				TextView nameText = ((TextView) StockItem.this
						.findViewById(R.id.stockItemName));
				String name = nameText.getText().toString();
				TextView frozenDateText = ((TextView) StockItem.this
						.findViewById(R.id.stockItemFrozenDate));
				Date frozenDate = null;
				// "-" is the placeholder setFrozenDateD writes when there is no date; a date that
				// fails to parse is logged and sent as null.
				if(!frozenDateText.getText().toString().equals("-")){
					DateFormat dateFormat = createDateFormater();
					try {
						frozenDate = (dateFormat.parse(frozenDateText.getText().toString()));
					}catch (ParseException ex) {
						Log.e(this.getClass().getCanonicalName(), "Error parsing frozenDate", ex);
					}
				}
				// Example: an amount of 1 becomes 0, the text shows "0", an update with amount 0
				// is queued, and the check below disables the minus button.
				value--;
				amountText.setText(value.toString());
				updateData(stockItemId, value,
						name, sharedPrefs.getString("EMAIL", null), frozenDate, categoryId,
						readBestBefore());
				// Disabling the button stops the user from going below zero; the delete offer
				// appears only when the "delete_when_zero" preference is true, and it defaults to
				// false.
				if (value <= 0) {
					v.setEnabled(false);
					if (sharedPrefs.getBoolean("delete_when_zero", false)) {
						DeleteDialog deleteDialog = new DeleteDialog();
						deleteDialog.setStockItemId(stockItemId);
						deleteDialog.show(((Activity) v.getContext())
								.getFragmentManager(), "abs");
					}
				}
			}
		};
		View.OnClickListener plusListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView amountText = ((TextView) StockItem.this
						.findViewById(R.id.amount));
				Long value = Long.valueOf(amountText.getText().toString());
				TextView nameText = ((TextView) StockItem.this
						.findViewById(R.id.stockItemName));
				String name = nameText.getText().toString();
				TextView frozenDateText = ((TextView) StockItem.this
						.findViewById(R.id.stockItemFrozenDate));
				Date frozenDate = null;
				if(!frozenDateText.getText().toString().equals("-")){
					DateFormat dateFormat = createDateFormater();
					try {
						frozenDate = (dateFormat.parse(frozenDateText.getText().toString()));
					}catch (ParseException ex) {
						Log.e(this.getClass().getCanonicalName(), "Error parsing frozenDate", ex);
					}
				}
				value++;
				amountText.setText(value.toString());
				updateData(stockItemId, value,
						name, sharedPrefs.getString("EMAIL", null), frozenDate, categoryId,
						readBestBefore());
				// Here v is the plus button, so the minus button has to be looked up to re-enable
				// it once the amount is positive again.
				if (value > 0) {
					StockItem.this.findViewById(R.id.minusButton)
							.setEnabled(true);
				}
			}
		};
		Button minusButton = (Button) findViewById(R.id.minusButton);
		minusButton.setOnClickListener(minusListner);
		Button plusButton = (Button) findViewById(R.id.plusButton);
		plusButton.setOnClickListener(plusListner);
	}

	/**
	 * The shown best-before date, in the same format as the frozen date; "-" means none.
	 */
	private Date readBestBefore() {
		// Uses the same "-" placeholder and date format as setBestBeforeD, so a date shown by this
		// row parses back to the day it shows.
		String text = ((TextView) findViewById(R.id.stockItemBestBefore)).getText().toString();
		if (text.equals("-")) {
			return null;
		}
		try {
			return createDateFormater().parse(text);
		} catch (ParseException ex) {
			Log.e(getClass().getCanonicalName(), "Error parsing bestBefore", ex);
			return null;
		}
	}

	private DateFormat createDateFormater() {
		// A new formatter is built on each call from the view's context.
		DateFormat dateFormat = Utils.createDateFormat(getContext());
		return dateFormat;
	}

	public void setAmount(long value) {
		TextView amountText = ((TextView) findViewById(R.id.amount));
		amountText.setText(Long.toString(value));
		// Follows the same rule as the listeners: the minus button is enabled only for a positive
		// amount.
		if (value <= 0) {
			this.findViewById(R.id.minusButton).setEnabled(false);
		} else {
			this.findViewById(R.id.minusButton).setEnabled(true);
		}
	}

	public void setText(String text) {
		TextView nameText = ((TextView) findViewById(R.id.stockItemName));
		nameText.setText(text);
	}

	public void setFrozenDateD(Date frozenDate) {
		if (frozenDate != null) {
			TextView frozenDateText = ((TextView) findViewById(R.id.stockItemFrozenDate));
			DateFormat format = createDateFormater();
			frozenDateText.setText(format.format(frozenDate));
		} else {
			TextView frozenDateText = ((TextView) findViewById(R.id.stockItemFrozenDate));
			frozenDateText.setText("-");
		}
	}

	public void setFrozenDate(String frozenDate) {
		if (frozenDate == null) {
			setFrozenDateD(null);
		} else {
			// The string is seconds since the epoch, multiplied by 1000 for Date's milliseconds;
			// for example, "86400" becomes 86,400,000 ms, one day after the epoch. Text that is
			// not a number throws NumberFormatException.
			setFrozenDateD(new Date(Long.parseLong(frozenDate) * 1000));
		}
	}

	public void setBestBeforeD(Date bestBefore) {
		if (bestBefore != null) {
			TextView bestBeforeText = ((TextView) findViewById(R.id.stockItemBestBefore));
			DateFormat format = createDateFormater();
			bestBeforeText.setText(format.format(bestBefore));
		} else {
			TextView bestBeforeText = ((TextView) findViewById(R.id.stockItemBestBefore));
			bestBeforeText.setText("-");
		}
	}

	public void setBestBefore(String bestBefore) {
		if (bestBefore == null) {
			setBestBeforeD(null);
		} else {
			// Uses the same seconds-to-milliseconds conversion as setFrozenDate.
			setBestBeforeD(new Date(Long.parseLong(bestBefore) * 1000));
		}
	}

	public void setCategory(String category) {
		TextView view = (TextView) findViewById(R.id.stock_item_category);
		// A null category clears the text; otherwise the name is shown after a leading space.
		view.setText(category == null ? "" : " " + category);
	}

	/**
	 * Each call sends the full current state rather than only the changed amount, through a queue
	 * created from the context and appended to with offer.
	 */
	private void updateData(Long id, Long amount, String name, String email,
			Date frozenDate, Long categoryId, Date bestBefore) {
		ServerUpdateQueueElement element = new ServerUpdateQueueElement();
		element.setAction(FreezerUpdaterService.Action.UPDATE);
		element.setId(id);
		element.setAmount(amount);
		element.setName(name);
		element.setEmail(email);
		element.setFrozenDate(frozenDate);
		element.setCategoryId(categoryId);
		element.setBestBefore(bestBefore);
		PersistentQueue<ServerUpdateQueueElement> queue = new PersistentQueue<ServerUpdateQueueElement>(
				getContext());
		queue.offer(element);
	}

	public Long getStockItemId() {
		return stockItemId;
	}
	public void setStockItemId(Long stockItemId) {
		this.stockItemId = stockItemId;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	/**
	 * Used only to carry the category into queued updates; this row does not display it.
	 */
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
}
