package visor;

/**
 * This class manages thread control. Stop and resume the same.
 * This allows to make a thread wait on a specific point when it reaches the method "pauseWait ()"
 * or "pauseWait (long)" and later return to resume when you use the "resume ()";
 */
public class PauseResumeThread{
	// Check the wait
	protected boolean paused;

	/**
	 * Set the variable "paused" for this class to false.
	 */
	public PauseResumeThread () {
		paused = false;
	}

	/**
	 * Check if the thread is suspended.
	 * @return true if the  thread is suspended else false
	 */
	public boolean isPaused () {
		return paused;
	}

	/**
	 * "Wake up!" the thread.
	 */
	public void resume () {
		paused =false;
		synchronized (this) {
			// notify wakes one waiter. A notify sent while nothing waits is lost, so it does not
			// shorten a later wait.
			notify ();
		}
	}

	/**
	 * Places the thread "this" to sleep with wait.
	 * @throws InterruptedException
	 */
	public void pauseWait () throws InterruptedException{
		synchronized (this) {
			paused =true;
			// Nothing here resets paused, so it stays true until resume() runs.
			wait ();
		}
	}

	/**
	 * Places the thread "this" to sleep with wait, passing the time in milliseconds.
	 * @param miliseconds the milliseconds that is going to "wait" the thread.
	 * @throws InterruptedException
	 */
	public void pauseWait (long miliseconds) throws InterruptedException{
		synchronized (this) { 
			paused =true;
			// This returns on timeout, on notify or on a spurious wakeup. It does not loop.
			wait (miliseconds); 
			paused = false;
		}
	}
}
