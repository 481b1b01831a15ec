/*
 * Pairs a handler with an element, both fixed at construction and returned unchanged by getHandler
 * and getContent.
 */
package visor.elements;

import visor.interfaces.INotificacion;

public class Notificacion<T,E> implements INotificacion<T,E> {

    private T handler;
    private E element;

    public Notificacion(T handler, E element) {
        this.handler = handler;
        this.element = element;
    }

    @Override
    public E getContent() {
        return element;
    }

    @Override
    public T getHandler() {
        return handler;
    }

}
