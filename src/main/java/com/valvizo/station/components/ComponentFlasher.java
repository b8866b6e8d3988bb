package com.valvizo.station.components;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * The ComponentFlasher handles flashing components by changing their
 * visibility at certain intervals.  <br>
 * Components stay visible for FLASH_ON_DURATION and invisible for
 * FLASH_OFF_DURATION.
 */
public class ComponentFlasher
{
	/**
	 * Duration component should be on(visible).
	 */
	public static final int		FLASH_ON_DURATION	= 600;
	/**
	 * Duration component should be off(invisible).
	 */
	public static final int		FLASH_OFF_DURATION	= 300;

	/**
	 * Creating the single instance starts the flashing thread at class load, and that thread runs
	 * for the life of the process.
	 */
	private final static ComponentFlasher theInstance = new ComponentFlasher();
	public static ComponentFlasher getInstance()
	{
		return theInstance;
	}
	
	/**
	 * Runnable for flashing components.
	 * Flash boolean determines if components should be made visible or invisible.
	 * The sleep duration depends on the state of flash.
	 */
	private class FlashingRunnable implements Runnable
	{
		private boolean	quit	= false;

		/** Begins execution of the runnable. */
		public void run()
		{
			boolean flash = true;
			// quit is not volatile, so an abort may not be seen by the loop; an interrupt ends it
			// through the catch below.
			while (!quit)
			{
				try
				{
					final boolean show = flash;
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							// Iterates a copy so start and stop calls from other threads cannot disturb
							// this loop.
							for(Component toFlash : getComponents())
							{
								// Components are set visible or hidden on the event dispatch thread.
								toFlash.setVisible(show);
							}
						}
					});

					// Shown for 600 ms, then hidden for 300 ms, giving a 900 ms cycle.
					Thread.sleep((flash ? FLASH_ON_DURATION : FLASH_OFF_DURATION));
					flash = !flash;
				} catch (final InterruptedException ex)
				{
					break;
				}
			}
		}

		/** Makes the runnable break from its run() method. */
		public void abort()
		{
			this.quit = true;
		}
	}

	final private FlashingRunnable runnable;
	/** Components currently being flashed. */
	private final List<Component> components = new ArrayList<Component>();

	/**
	 * Creates a ComponentFlasher that controls all start/stop actions.
	 */
	protected ComponentFlasher()
	{
		runnable = new FlashingRunnable();
		new Thread(runnable).start();
	}

	/**
	 * Starts flashing c
	 * 
	 * @param c specified component to flash
	 * @see #stopFlashing(Component)
	 */
	public synchronized void startFlashing(Component c)
	{
		components.add(c);
	}

	/**
	 * Stops flashing c
	 * 
	 * @param c specified component to stop flashing
	 * @see #startFlashing(Component)
	 */
	public synchronized void stopFlashing(Component c)
	{
		// A component removed while hidden stays hidden, since nothing makes it visible again.
		components.remove(c);
	}
	
	/**
	 * Stops all components flashing
	 */
	public synchronized void stopAll()
	{
		// Components cleared while in the hidden phase remain invisible.
		components.clear();
	}
	
	/**
	 * Thread safe access to getting the components.
	 * 
	 * @return a copy of components
	 */
	protected synchronized List<Component> getComponents()
	{
		List<Component> copy = new ArrayList<Component>();
		copy.addAll(components);
		return copy;
	}
}
