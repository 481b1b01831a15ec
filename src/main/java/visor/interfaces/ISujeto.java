/*
 * Subject side: registers or removes observers and passes notifications to them.
 */
package visor.interfaces;

public interface ISujeto {
  void addListeners(IObservador observador);
  void removeListeners();
  void removeListener(IObservador observador);
  void notifyListeners(INotificacion<?, ?> notificacion);
}
