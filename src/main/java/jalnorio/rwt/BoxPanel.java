package jalnorio.rwt;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.concurrent.atomic.AtomicInteger;

public class BoxPanel extends Panel implements Runnable, EventHandler {

	static final int MAX_TIMER_HANDLER_CNT = 10;

	public Box box;
	Thread thread;
	/**
	 * Nesting depth of dispatch, reshape and timer calls. checkValidity() repaints only when this
	 * depth is zero, so nested changes produce a single paint. The event and timer threads both
	 * change it.
	 */
	final AtomicInteger inCounter = new AtomicInteger();
	Boolean inPaint;
	int sleepTime;
	
	boolean debug = false;
 
	EventHandler[] timerHandlers;
	int[] timerIntervals;
	int[] timerRemainingTime;
 
	boolean painting;
	boolean onceMore;
	
	public BoxPanel(Box box) {
		setLayout(null);
		this.box = box;
		box.parentBoxPanel = this;
		inPaint = new Boolean(false);
	}
	
	/**
	 * Sets timer handler.
	 *   Timer handlers are kept per panel; the timer thread is
	 * started once the first handler is stored, and a sleeping
	 * timer is woken for each handler added later.
	 *   interval is the timer interval, in milliseconds.
	 */
 
	public void setTimerHandler(EventHandler timerHandler, int interval) {
		// The arrays and the timer thread are created once, on the first handler. At most
		// MAX_TIMER_HANDLER_CNT handlers can be set.
		if (timerHandlers == null) {
			timerHandlers = new EventHandler[MAX_TIMER_HANDLER_CNT];
			timerIntervals = new int[MAX_TIMER_HANDLER_CNT];
			timerRemainingTime = new int[MAX_TIMER_HANDLER_CNT];
			sleepTime = 0;
			thread = new Thread(this);
			// A daemon, so the endless timer does not keep the program alive.
			thread.setDaemon(true);
		}
		addTimerHandler(timerHandler, interval);
		if (thread.getState() == Thread.State.NEW) thread.start();
	}
	
	/**
	 * Remove the spefified timer handler.
	 */
	 
	private void removeTimerHandler(EventHandler timerHandler) {
		timerHandlers[Utils.getObjectIndex(timerHandlers, timerHandler)] = null;
	}
	
	/**
	 * 重置Panel的位置和大小，并使box充满整个Panel。
	 */
 
	public void reshape(int x, int y, int w, int h) {
		inCounter.incrementAndGet();
		super.reshape(x, y, w, h);
		box.move(0, 0);
		box.resize(w, h);
		inCounter.decrementAndGet();
	}
	
	/**
	 * 分发事件给箱子
	 */
 
	public boolean handleEvent(Event e) {
		inCounter.incrementAndGet();
		box.handleEvent(e);
		inCounter.decrementAndGet();
		// After dispatch, any box left invalid by the event is repainted immediately.
		checkValidity(false);
		return true;
	}
 
	/**
	 * 分发自定义事件
	 */
 
	public boolean handleEvent(short eventID, Event e, Object argument) {
		return handleEvent(new MuscatEvent(this, eventID, e, argument));
	}
	
	/**
	 * 当组件需要重绘的时候被调用。
	 */
 
	public void paint(Graphics g) {
		box.systemPaint(g, true);
	}
 
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * 线程运行函数，驱动定时器
	 */
 
	public void run() {
		while (true) {
			if (timerHandlers != null) {
				inCounter.incrementAndGet();
				// onTimer() returns the shortest remaining time, which becomes the next sleep.
				// Intervals 100 and 250 give sleeps of 100, 100, 50, 50 and so on.
				sleepTime = onTimer(sleepTime);
				inCounter.decrementAndGet();
				checkValidity(false);
			}
			// A handler added meanwhile wakes the wait, so the time passed is measured, not
			// assumed.
			long sleepStart = System.currentTimeMillis();
			try {
				synchronized (timerIntervals) {
					timerIntervals.wait(sleepTime);
				}
			} catch (InterruptedException ie) {
				// An interrupt ends the timer thread permanently.
				break;
			}
			sleepTime = (int) (System.currentTimeMillis() - sleepStart);
		}
	}
	
	public synchronized void checkValidity(boolean paintAll) {
		if ((inCounter.get() == 0) && !box.isValid()) {
			synchronized(inPaint) {
				// getGraphics() is null while the panel is not displayed. In that case the box
				// stays invalid and is tried again later.
				Graphics g = getGraphics();
				if (g != null) {
					box.systemPaint(g, paintAll);
					box.validate();
					g.dispose();
				}
			}
		}
	}
	
	/**
	 * Adds specified handler as timer event handler.
	 * The handler has to implement the EventHandler interface,
	 * so it can receive timer events.
	 *   interval, in mseconds
	 */
 
	private void addTimerHandler(EventHandler timerHandler, int interval) {
		int objectID = Utils.addObject(timerHandlers, timerHandler);
		timerIntervals[objectID] = interval;
		timerRemainingTime[objectID] = interval;
		synchronized (timerIntervals) {
			timerIntervals.notify();
		}
	}
	
	/**
	 * 线程运行时，定时发送Timer Event.
	 */
 
	private int onTimer(int passedTime) {
		int minimumRemainingTime = Integer.MAX_VALUE;
		int i = timerHandlers.length;
		while (--i >= 0) {
			if (timerHandlers[i] == null) {
				continue;
			}
			int remainingTime = timerRemainingTime[i] - passedTime;
			// A handler whose time has run out is fired, and its countdown restarts from the full
			// interval.
			if (remainingTime <= 0) {
				timerHandlers[i].handleEvent(MuscatEvent.TIMER_TICK, null, null);
				remainingTime = timerIntervals[i];
			}
			timerRemainingTime[i] = remainingTime;
			if (remainingTime < minimumRemainingTime) {
				minimumRemainingTime = remainingTime;
			}
		}
		return minimumRemainingTime;
	}
	
}
