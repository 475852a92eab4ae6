/*
 * Stand-in for the players of MMAPI (JSR-135), the phone's media engine: the Player life cycle
 * (UNREALIZED, REALIZED, PREFETCHED, STARTED, CLOSED) on a media clock, without any sound device.
 * Media time runs with the wall clock while STARTED; on reaching the duration the player posts
 * END_OF_MEDIA and returns to PREFETCHED (or plays the next loop, see setLoopCount).
 * Listener events are delivered in order on one event thread per player (ended when idle).
 */
package javax.microedition.media;

import java.util.Vector;

abstract class ClockPlayer implements Player {

	private int state = UNREALIZED;
	/** Duration in microseconds, TIME_UNKNOWN until known. */
	long duration = TIME_UNKNOWN;
	String contentType;
	/** Media time in microseconds when the clock last started or stopped. */
	private long mediaTime;
	/** System.currentTimeMillis() when the clock last started. */
	private long startedAt;
	private int loopCount = 1;
	private int loopsLeft;
	/** Changes at every start, stop, seek and close, so an older end-of-media wait gives up. */
	private int run;

	/** Milliseconds after which an event thread without events ends. */
	private static final long IDLE_TIMEOUT = 10000;

	private Vector listeners = new Vector();
	private Vector events = new Vector();
	private Thread eventThread;

	/** Gets the media ready (e.g. fetches it); called by realize, without the player's lock. */
	abstract void realizeMedia() throws MediaException;

	abstract Control[] controls();

	/** Releases what close must free; called once, on close. */
	void release() {
	}

	public void realize() throws MediaException {
		synchronized (this) {
			checkClosed();
			if (state != UNREALIZED)
				return;
		}
		realizeMedia();
		synchronized (this) {
			if (state == UNREALIZED)
				state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		synchronized (this) {
			if (state == REALIZED)
				state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		synchronized (this) {
			if (state != PREFETCHED)
				return;
			// A player stopped at the end of its media starts again from the beginning.
			if (duration != TIME_UNKNOWN && mediaTime >= duration)
				mediaTime = 0;
			loopsLeft = loopCount;
			state = STARTED;
			runClock();
			post(PlayerListener.STARTED, new Long(mediaTime));
		}
	}

	public synchronized void stop() throws MediaException {
		checkClosed();
		if (state != STARTED)
			return;
		mediaTime = clock();
		run++;
		notifyAll();
		state = PREFETCHED;
		post(PlayerListener.STOPPED, new Long(mediaTime));
	}

	public synchronized void deallocate() {
		checkClosed();
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
				// stop of this player throws none
			}
		}
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public synchronized void close() {
		if (state == CLOSED)
			return;
		run++;
		notifyAll();
		state = CLOSED;
		release();
		post(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("player is unrealized");
		if (now < 0)
			now = 0;
		if (duration != TIME_UNKNOWN && now > duration)
			now = duration;
		mediaTime = now;
		if (state == STARTED)
			runClock();
		return now;
	}

	public synchronized long getMediaTime() {
		checkClosed();
		return clock();
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		checkClosed();
		return duration;
	}

	public synchronized String getContentType() {
		checkClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("player is unrealized");
		return contentType;
	}

	/** @param count number of times to play, -1 for ever */
	public synchronized void setLoopCount(int count) {
		checkClosed();
		if (state == STARTED)
			throw new IllegalStateException("player is started");
		if (count == 0 || count < -1)
			throw new IllegalArgumentException("loop count " + count);
		loopCount = count;
	}

	public synchronized void addPlayerListener(PlayerListener listener) {
		checkClosed();
		if (listener != null && !listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removePlayerListener(PlayerListener listener) {
		checkClosed();
		listeners.removeElement(listener);
	}

	public synchronized Control[] getControls() {
		checkClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("player is unrealized");
		return controls();
	}

	/**
	 * @param controlType an interface name, e.g. "VolumeControl"; without a package it is taken
	 *        from javax.microedition.media.control
	 * @return the control implementing it, or null
	 */
	public synchronized Control getControl(String controlType) {
		checkClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("player is unrealized");
		// A null type throws NullPointerException here, unlike MMAPI, which throws
		// IllegalArgumentException.
		if (controlType.indexOf('.') == -1)
			controlType = "javax.microedition.media.control." + controlType;
		Control[] controls = controls();
		for (int i = 0; i < controls.length; i++) {
			Class[] types = controls[i].getClass().getInterfaces();
			for (int j = 0; j < types.length; j++) {
				if (types[j].getName().equals(controlType))
					return controls[i];
			}
		}
		return null;
	}

	/** The media time without the closed check, for the player's own use. */
	synchronized long clock() {
		long now = mediaTime;
		if (state == STARTED)
			now += (System.currentTimeMillis() - startedAt) * 1000;
		if (duration != TIME_UNKNOWN && now > duration)
			now = duration;
		return now;
	}

	/** (Re)starts the clock at mediaTime and, if the duration is known, waits for the end. */
	private void runClock() {
		startedAt = System.currentTimeMillis();
		final int myRun = ++run;
		notifyAll();
		if (duration == TIME_UNKNOWN)
			return;
		Thread waiter = new Thread("media clock") {
			public void run() {
				awaitEnd(myRun);
			}
		};
		waiter.setDaemon(true);
		waiter.start();
	}

	private synchronized void awaitEnd(int myRun) {
		while (run == myRun) {
			long left = (duration - clock()) / 1000;
			if (left > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			post(PlayerListener.END_OF_MEDIA, new Long(duration));
			if (loopCount == -1 || --loopsLeft > 0) {
				mediaTime = 0;
				startedAt = System.currentTimeMillis();
			} else {
				mediaTime = duration;
				run++;
				state = PREFETCHED;
			}
		}
	}

	/** Queues an event for the listeners; the event thread delivers it. */
	void post(String event, Object eventData) {
		synchronized (events) {
			events.addElement(new Object[] { event, eventData });
			events.notify();
			if (eventThread == null) {
				eventThread = new Thread("player events") {
					public void run() {
						deliverEvents();
					}
				};
				eventThread.setDaemon(true);
				eventThread.start();
			}
		}
	}

	private void deliverEvents() {
		while (true) {
			Object[] event;
			synchronized (events) {
				if (events.isEmpty()) {
					try {
						events.wait(IDLE_TIMEOUT);
					} catch (InterruptedException e) {
						// handled as a timeout
					}
				}
				// An idle thread ends; post starts a new one for the next event.
				if (events.isEmpty()) {
					eventThread = null;
					return;
				}
				event = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			PlayerListener[] targets;
			synchronized (this) {
				targets = new PlayerListener[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length; i++) {
				try {
					targets[i].playerUpdate(this, (String) event[0], event[1]);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			if (PlayerListener.CLOSED.equals(event[0]))
				return;
		}
	}

	private void checkClosed() {
		if (state == CLOSED)
			throw new IllegalStateException("player is closed");
	}
}
