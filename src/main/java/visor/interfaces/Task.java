package visor.interfaces;

/**
 * Interfaz para la ejecución de una tarea
 */
public interface Task {
	/**
	 * May throw any exception, and the caller has to handle it.
	 */
	void execute() throws Exception;
}
