// Stand-in for the phone's backlight API (com.samsung.util.LCDLight), which no registry serves.
// It lights nothing: it only keeps the time the light would go off, so a host without a backlight
// can run the MIDlet and a test can see that the light is kept on.
package com.samsung.util;

public class LCDLight
{
	/** When the light goes off, in System.currentTimeMillis() time; 0 before the first on. */
	public static long offAt;

	/** Lights the backlight for duration milliseconds. */
	public static void on(int duration)
	{
		offAt = System.currentTimeMillis() + duration;
	}
}
