package com.telnorio.ascension;

/* package */final class GLThreadManager
{
	/**
	 * Every GLThread has its own manager. Ownership is recorded in that thread's ownerThread
	 * field, and every change notifies waiters.
	 */
	final GLThread					thread;

	/* package */GLThreadManager(final GLThread glThread)
	{
		this.thread = glThread;
	}

	public final synchronized void releaseThread(GLThread thread)
	{
		// Mark the thread as exited and release the EGL context, allowing a pending
		// GLThread to acquire it.
		thread.exitRequested = true;
		if (this.thread.ownerThread == thread)
			this.thread.ownerThread = null;
		notifyAll();
	}

	public final synchronized boolean tryAcquire(GLThread thread)
	{
		// Succeeds when nobody owns the context or the caller already does, so repeated calls are
		// harmless.
		if (this.thread.ownerThread == thread || this.thread.ownerThread == null)
		{
			this.thread.ownerThread = thread;
			notifyAll();
			return true;
		}
		return false;
	}

	public final synchronized void releaseIfOwner(GLThread thread)
	{
		// Release the EGL context, allowing a pending GLThread to acquire
		// it.
		if (this.thread.ownerThread == thread)
			this.thread.ownerThread = null;
		notifyAll();
	}
}
