import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs DiamondMIDlet in MicroEmulator headless on a 240x320 device and works its keys as the phone would. */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
	static final int RED = 0xC00000, GREEN = 0x00A000, BAR = 0x303030, GREY = 0x808080, SELECTED = 0xFFD700, PRESSED = 0xFF8000;
	/** x of each of the seven slots' icons on the bar */
	static final int[] SLOT_X = {5, 38, 71, 111, 144, 177, 210};
	/** the eight placeholder pictures' colours, 0.dat to 7.dat */
	static final int[] PICTURES = {RED, GREEN, 0x0000C0, 0xC0C000, 0x00C0C0, 0xC000C0, 0xE07000, 0x705030};

	static final List<String> hostMessages = Collections.synchronizedList(new ArrayList<String>());
	private static volatile Consumer<BufferedImage> frameWatcher;
	/** the last frame the emulator painted, and how many it has painted */
	private static volatile int[] lastFrame;
	private static volatile int frames;

	static
	{
		Message.addListener((level, title, text, error) -> hostMessages.add(title + ": " + text));
	}

	final PuzzleCanvas canvas;

	/** Starts the MIDlet, skips the splash screens with a key and waits for picture 0 with the bar. */
	Phone() throws Exception
	{
		this(true);
	}

	Phone(boolean skipSplash) throws Exception
	{
		DiamondMIDlet.launchUrl = false;
		hostMessages.clear();
		if(DeviceFactory.getDevice() != null)
		{
			// again in the same emulator once the last MIDlet has ended, as its launcher starts a MIDlet:
			// a new emulator would set up its device while the last one's launcher may still paint
			waitFor(Phone::ended);
			new Thread(() -> ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true)).start();
		}
		else
		{
			new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "DiamondMIDlet"})).start();
			// the emulator sets its device before the MIDlet starts loading: watching from then on sees the loading picture
			waitFor(() -> DeviceFactory.getDevice() != null);
			Field context = DeviceFactory.getDevice().getDeviceDisplay().getClass().getDeclaredField("context");
			context.setAccessible(true);
			((EmulatorContext)context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
					.addDisplayRepaintListener(image -> {
						BufferedImage frame = (BufferedImage)((J2SEMutableImage)image).getImage();
						lastFrame = frame.getRGB(0, 0, 240, 320, null, 0, 240);
						frames++;
						Consumer<BufferedImage> watcher = frameWatcher;
						if(watcher != null) watcher.accept(frame);
					});
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof DiamondMIDlet && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
				&& display().getCurrent() instanceof PuzzleCanvas);
		canvas = (PuzzleCanvas)display().getCurrent();
		if(skipSplash)
		{
			waitFor(() -> field("screenState") == 2);
			press(FIRE);
		}
	}

	static Display display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
	}

	/** Ends the MIDlet if a test left it running, so its timer stops before the next start. */
	void close()
	{
		if(MIDletBridge.getCurrentMIDlet() instanceof DiamondMIDlet)
		{
			DiamondMIDlet.launchUrl = false;
			canvas.hideNotify();
			DiamondMIDlet.quit();
		}
		frameWatcher = null;
	}

	/** Sends every frame the emulator paints to watcher, on the painting thread; null stops it. */
	static void watchFrames(Consumer<BufferedImage> watcher)
	{
		frameWatcher = watcher;
	}

	/** Presses and releases each key in turn, waiting after each until the viewer is idle again. */
	void press(int... keys)
	{
		for(int key : keys)
		{
			send(key);
			waitFor(() -> !bool("keyPending") && (field("screenState") == 3 || field("screenState") == 7
					|| field("screenState") == 8 && field("dialogFrame") == 5 && bool("dialogOpening"))
					&& field("barState") == 1 && field("pendingChoice") == 2 && !bool("blinkRequested"));
		}
	}

	/** Presses and releases a key and waits until the canvas has it. */
	void send(int key)
	{
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		access.keyPressed(key);
		access.keyReleased(key);
		// the emulator queues key events: once a call queued after them has run, the canvas has them
		final boolean[] delivered = new boolean[1];
		display().callSerially(() -> delivered[0] = true);
		waitFor(() -> delivered[0]);
	}

	/** Whether the keys make an icon of the bar blink: a colour that no icon has shows in it. */
	boolean blinks(int... keys)
	{
		final boolean[] blinked = new boolean[1];
		watchFrames(frame -> {
			for(int x = 4; x < 236; x++)
			{
				int colour = frame.getRGB(x, 305) & 0xFFFFFF;
				if(colour != BAR && colour != GREY && colour != SELECTED && colour != PRESSED) blinked[0] = true;
			}
		});
		press(keys);
		watchFrames(null);
		return blinked[0];
	}

	/** Over the next n frames, counts for each point the frames that show colour there. */
	static int[] count(int n, int colour, int[]... points)
	{
		final int[] counts = new int[points.length + 1];
		watchFrames(frame -> {
			if(counts[points.length] == n) return;
			for(int i = 0; i < points.length; i++)
			{
				if((frame.getRGB(points[i][0], points[i][1]) & 0xFFFFFF) == colour) counts[i]++;
			}
			counts[points.length]++;
		});
		waitFor(() -> counts[points.length] == n);
		watchFrames(null);
		return counts;
	}

	/** Whether the MIDlet has ended: DiamondMIDlet.quit has run to its end and the emulator's launcher shows. */
	static boolean ended()
	{
		try
		{
			Field instance = DiamondMIDlet.class.getDeclaredField("instance");
			instance.setAccessible(true);
			return instance.get(null) == null && MIDletBridge.getCurrentMIDlet() instanceof Launcher;
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The colour at (x, y), without alpha, in a frame painted wholly after this call. */
	static int pixel(int x, int y)
	{
		int now = frames;
		waitFor(() -> frames > now + 1);
		return lastFrame[y * 240 + x] & 0xFFFFFF;
	}

	/** The colour of the picture on screen, read in its middle. */
	static int picture()
	{
		return pixel(120, 120);
	}

	/** The colour of a slot's icon on the bar. */
	static int slot(int slot)
	{
		return pixel(SLOT_X[slot] + 12, 305);
	}

	/** Whether the icon bar shows at the bottom of the screen. */
	static boolean barShown()
	{
		return pixel(120, 291) == BAR;
	}

	int field(String name)
	{
		return ((Integer)get(name)).intValue();
	}

	boolean bool(String name)
	{
		return ((Boolean)get(name)).booleanValue();
	}

	Object get(String name)
	{
		try
		{
			Field f = PuzzleCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.yield();
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
