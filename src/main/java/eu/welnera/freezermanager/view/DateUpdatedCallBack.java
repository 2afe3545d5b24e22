/*
 * Receives a DatePickerFragment's outcome, a picked date or a cancel, for one DATE_PICKER field.
 */
package eu.welnera.freezermanager.view;

import eu.welnera.freezermanager.view.DatePickerFragment.DATE_PICKER;

import java.util.Date;

interface DateUpdatedCallBack {
	void dateUpdated(DATE_PICKER datePicker, Date time);

	void cancelClicked(DATE_PICKER datePicker);
}
