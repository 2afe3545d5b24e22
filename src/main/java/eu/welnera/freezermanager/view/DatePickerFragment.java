package eu.welnera.freezermanager.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment displaying a date picker for editing.
 * 
 */
@SuppressWarnings("deprecation")
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {

	enum DATE_PICKER {
		FROZEN_DATE, BEST_BEFORE
	};

	private DateUpdatedCallBack callBack;
	private DATE_PICKER datePicker;
	private Date date;

	/**
	 * Used when the system recreates the picker; the field and date come back from the arguments
	 * and the callback is the activity.
	 */
	public DatePickerFragment() {
	}

	/**
	 * date is read in onCreateDialog and must not be null. The callback must be the activity that
	 * shows the picker.
	 */
	public DatePickerFragment(DATE_PICKER fieldUpdated,
			DateUpdatedCallBack callBack, Date date) {
		Bundle args = new Bundle();
		args.putSerializable("datePicker", fieldUpdated);
		args.putSerializable("date", date);
		setArguments(args);
	}

	/**
	 * Starts the picker at the current moment.
	 */
	public DatePickerFragment(DATE_PICKER fieldUpdated,
			DateUpdatedCallBack callBack) {
		this(fieldUpdated, callBack, new Date());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		callBack = (DateUpdatedCallBack) getActivity();
		datePicker = (DATE_PICKER) getArguments().getSerializable("datePicker");
		date = (Date) getArguments().getSerializable("date");
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		DatePickerDialog picker = new DatePickerDialog(getActivity(), this,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		// The negative button is replaced so Cancel reaches callBack.cancelClicked.
		picker.setButton(DatePickerDialog.BUTTON_NEGATIVE,
				getString(android.R.string.cancel), this);
		return picker;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The calendar starts at now, so the result keeps the current time of day; only year,
		// month and day are replaced.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		callBack.dateUpdated(datePicker, cal.getTime());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callBack.cancelClicked(datePicker);
		dismiss();
	}

	/**
	 * The back key cancels like the Cancel button, so a switch is not left on without a date.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		callBack.cancelClicked(datePicker);
	}

}
