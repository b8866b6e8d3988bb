package com.valvizo.station.components;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A listener that makes sure that if the user presses a mouse button, but never releases
 * it again, the mouse is automatically released.
 */
public class MouseReleaser implements MouseListener {

	/**
	 * A thread that starts and executes if a mouse is pressed and never released.
	 */
	private class MouseReleaseTimeoutThread extends Thread {

		private final MouseEvent originalEvent;
		private boolean abortThread = false;

		public MouseReleaseTimeoutThread(final MouseEvent originalEvent) {
			super("MouseReleaseTimeoutThread");

			this.originalEvent = originalEvent;
		}

		@Override
		public void run() {
			while (!abortThread) {
				try {
					// Every 750 ms the press is repeated as a release to each of the component's
					// mouse listeners, until abort is called. The release is handed to them on the
					// event dispatch thread, as a real one is, and dropped if abort came first.
					sleep(750);
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							if (abortThread) {
								return;
							}
							for (int i = 0; i < originalEvent.getComponent().getMouseListeners().length; i++) {
								originalEvent.getComponent().getMouseListeners()[i]
										.mouseReleased(new MouseEvent(originalEvent.getComponent(), originalEvent.getID(),
																originalEvent.getWhen(), originalEvent.getModifiers(),
																originalEvent.getX(), originalEvent.getY(),
																originalEvent.getClickCount(), originalEvent.isPopupTrigger()));
							}
						}
					});
				} catch (final InterruptedException e) {
					// An interrupt comes from abort and ends the loop.
					break;
				}
			}
		}

		public void abort() {
			abortThread = true;

			interrupt();
		}
	}

	/**
	 * Ignored.
	 * @param event
	 */
	public void mouseClicked(final MouseEvent event) {
	}

	/**
	 * Ignored.
	 * @param event
	 */
	public void mouseEntered(final MouseEvent event) {
	}

	/**
	 * Ignored.
	 * @param event
	 */
	public void mouseExited(final MouseEvent event) {
	}

	private MouseReleaseTimeoutThread releaseThread = null;

	public void mousePressed(final MouseEvent event) {
		// A second press before a release aborts the older thread before replacing it.
		if (releaseThread != null) {
			releaseThread.abort();
		}
		releaseThread = new MouseReleaseTimeoutThread(event);
		releaseThread.start();
	}

	public void mouseReleased(final MouseEvent event) {
		if (releaseThread != null) {
			// Stops the timeout thread so no fake release follows the real one.
			releaseThread.abort();
			releaseThread = null;
		}
	}

}
