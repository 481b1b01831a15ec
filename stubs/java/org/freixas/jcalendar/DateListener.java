// Stands in for the JCalendar library's DateListener (org.freixas.jcalendar), which no package
// registry serves. Only what the program uses.
package org.freixas.jcalendar;

import java.util.EventListener;

public interface DateListener extends EventListener {

	void dateChanged(DateEvent e);
}
