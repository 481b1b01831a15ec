package visor.interfaces;

/**
 * Interfaz para recibir el inicio y el fin de una tarea
 */
public interface TaskListener {
	/**
	 * Tasks are identified by an int id, and the end result is an int.
	 */
	void taskStarted(int task);
	void taskFinished(int task, int result);
}
