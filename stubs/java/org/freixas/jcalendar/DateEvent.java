// Stands in for the JCalendar library's DateEvent (org.freixas.jcalendar), which no package
// registry serves. Only what the program uses.
package org.freixas.jcalendar;

import java.util.Calendar;
import java.util.EventObject;

public class DateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Calendar selectedDate;

	public DateEvent(Object source, Calendar selectedDate) {
		super(source);
		this.selectedDate = selectedDate;
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}
}
