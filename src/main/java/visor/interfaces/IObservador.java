/*
 * Observer side: receives any notification, whatever its handler and content types.
 */
package visor.interfaces;

public interface IObservador {
	void update(INotificacion<?, ?> notificacion);
}
