/*
 * Shows a DatePickerDialog and reports the chosen day as a Date to a DateSelectedListener.
 * newInstance stores the starting date in the static selectedDate, which onCreateDialog reads;
 * without one, today is shown. The listener is the one passed to setListener, or else the target
 * fragment, or else the hosting activity.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private DateSelectedListener listener;
	/**
	 * Static, so it is shared by every instance: the latest newInstance call decides the starting
	 * date of any dialog created afterward.
	 */
	private static Date selectedDate;

	public interface DateSelectedListener {
		void onDateSelected(Date date);
	}
	
	public DatePickerFragment() {
	}
	
	public void setListener(DateSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * The first listener found is kept in the field, so later calls skip the lookup. If none is
	 * found, the date is dropped silently.
	 */
	protected void onDateChosen(Date date) {
		// A fragment re-created through the empty constructor has no listener set, so this
		// fallback is what reaches the target fragment or activity.
		if (listener == null && getTargetFragment() instanceof DateSelectedListener) {
			listener = (DateSelectedListener) getTargetFragment();
		} else if (listener == null && getActivity() instanceof DateSelectedListener) {
			listener = (DateSelectedListener) getActivity();
		}
		if (listener != null) {
			listener.onDateSelected(date);
		}
	}
	
	public static DatePickerFragment newInstance(DateSelectedListener listener, Date date) {
		selectedDate = date;
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setListener(listener);
		
		return newFragment;
	}  
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
        
        if(selectedDate != null){	
        	Calendar d = new GregorianCalendar();
            d.setTime(selectedDate);
 	        year = d.get(Calendar.YEAR);
 	        month = d.get(Calendar.MONTH);
 	        day = d.get(Calendar.DAY_OF_MONTH);
        }
        
		// Calendar months and DatePickerDialog months both count from zero, so the month passes
		// through unchanged.
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Only year, month and day are replaced, so the result keeps the current time of day on
		// the chosen date.
		Calendar selected = Calendar.getInstance();
		selected.set(year, month, day);
		onDateChosen(selected.getTime());
	}
}
