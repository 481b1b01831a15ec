/*
 * Pairs a handler of type T with content of type E.
 */
package visor.interfaces;

public interface INotificacion<T, E> {
	T getHandler();
	E getContent();
}
