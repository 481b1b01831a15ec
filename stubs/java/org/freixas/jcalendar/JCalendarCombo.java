// Stands in for the JCalendar library's JCalendarCombo (org.freixas.jcalendar), which no package
// registry serves. Only what the program uses: a date (and time) field built on a JSpinner.
package org.freixas.jcalendar;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A date field. Style 1 picks a date, style 3 a date and a time. Every change, typed, spun or
 * made with setDate, is sent to the DateListeners.
 */
public class JCalendarCombo extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int DISPLAY_TIME = 2;

	private final JSpinner spinner;

	private boolean editable = true;

	private boolean settingDate = false;

	/**
	 * isTodayDisplayed is ignored: this stub is a plain spinner with no drop-down calendar to show
	 * today's date in, unlike the library's combo.
	 */
	public JCalendarCombo(int style, boolean isTodayDisplayed) {
		super(new BorderLayout());
		spinner = new JSpinner(new SpinnerDateModel());
		add(spinner, BorderLayout.CENTER);
		setDateFormat((style & DISPLAY_TIME) != 0
				? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
				: DateFormat.getDateInstance(DateFormat.MEDIUM));
		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!settingDate) {
					fireDateChanged();
				}
			}
		});
	}

	public void setDateFormat(DateFormat format) {
		spinner.setLocale(getLocale());
		spinner.setEditor(new JSpinner.DateEditor(spinner, ((SimpleDateFormat) format).toPattern()));
		setEditable(editable);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setEditable(editable);
	}

	/** Null is never allowed here. */
	public void setNullAllowed(boolean nullAllowed) {
	}

	public Date getDate() {
		return (Date) spinner.getValue();
	}

	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance(getLocale());
		c.setTime(getDate());
		return c;
	}

	public void setDate(Date date) {
		settingDate = true;
		try {
			spinner.setValue(date);
		} finally {
			settingDate = false;
		}
		fireDateChanged();
	}

	public void addDateListener(DateListener listener) {
		listenerList.add(DateListener.class, listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	private void fireDateChanged() {
		DateEvent event = new DateEvent(this, getCalendar());
		for (DateListener l : listenerList.getListeners(DateListener.class)) {
			l.dateChanged(event);
		}
	}
}
