/*
 * Pause flag guarded by the object's monitor. Worker threads block in pauseWait while another
 * thread has paused the handler.
 */
package fenravio.program;

/**
 * Lets a worker thread be held at a point of its loop: pauseWait() returns at once unless the
 * handler is paused, and then waits until resume().
 */
public class PauseResumeHandler {

	private boolean paused = false;

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		// Every waiting thread is woken, not just one.
		notifyAll();
	}

	public synchronized void pauseWait() throws InterruptedException {
		// The flag is checked again after each wakeup, so a spurious wakeup or a new pause() keeps
		// the thread waiting.
		while (paused) {
			wait();
		}
	}
}
