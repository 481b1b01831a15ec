/*
 * Opens the route dialog preset to the selected vehicle and, only when the user accepts, starts
 * the download dialog with the chosen vehicle, route type, date range and parameters.
 */
package visor.actions;

import fenravio.gui.MainGUI;

import visor.VisorControl;
import visor.enumeration.Resultado;
import visor.gui.JDonwloadPosiciones;
import visor.gui.JRecorrido;

/**
 * "Download route": asks for the vehicle, the route type and the dates, then downloads the route.
 */
public class GenerarInformeRecorrido {

	public void showMe() {
		// Modal: returns once the user has chosen Download or Cancel.
		JRecorrido recorrido = new JRecorrido(MainGUI.getMainGUI(), VisorControl.getInstance().getIndexVehicleSelected());
		// Every other result, including closing the window, skips the download.
		if (recorrido.getResult() == Resultado.ACEPTAR) {
			new JDonwloadPosiciones(MainGUI.getMainGUI(), recorrido.getVehicleSelect(), recorrido.getExtendido(),
					recorrido.getDesde(), recorrido.getHasta(), recorrido.getParametros());
		}
		// Download and Cancel only hide the dialog.
		recorrido.dispose();
	}
}
