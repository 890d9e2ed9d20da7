import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** One test a job of ../shared/jobs.md, each through DiamondMIDlet running in MicroEmulator. */
public class ViewerTest
{
	static final int LOADING = 0x203060, SPLASH_1 = 0x4060A0, SPLASH_2 = 0x600060;

	private Phone phone;

	@After
	public void close()
	{
		if(phone != null) phone.close();
	}

	@Test
	public void startShowsLoadingAndSplashesUntilAKeyThenPictureZeroWithTheBar() throws Exception
	{
		final List<Integer> screens = Collections.synchronizedList(new ArrayList<Integer>());
		final boolean[] progressAndSparkles = new boolean[2];
		Phone.watchFrames(frame -> {
			int colour = frame.getRGB(120, 100) & 0xFFFFFF;
			if((colour == LOADING || colour == SPLASH_1 || colour == SPLASH_2 || colour == Phone.RED) && !screens.contains(colour)) screens.add(colour);
			if(colour == LOADING && (frame.getRGB(30, 209) & 0xFFFFFF) == 0xFFFF66) progressAndSparkles[0] = true;
			if(colour == SPLASH_2) for(int pixel : frame.getRGB(0, 0, 240, 320, null, 0, 240)) progressAndSparkles[1] |= (pixel & 0xFFFFFF) == 0xFFFFFF;
		});
		phone = new Phone(false);
		Phone.waitFor(() -> progressAndSparkles[1]);
		phone.press(Phone.UP);
		Phone.watchFrames(null);

		assertEquals(Arrays.asList(LOADING, SPLASH_1, SPLASH_2, Phone.RED), screens);
		assertTrue("progress bar", progressAndSparkles[0]);
		assertTrue(Phone.barShown());
	}

	@Test
	public void theEffectListOnSlotFivePicksTheNextTransition() throws Exception
	{
		phone = new Phone();
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("wipe", nextPicture());
		// FIRE goes on from the picked effect, and the slot shows the icon of the effect in use
		phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(5, phone.canvas.menuItems[6][0]);
		assertEquals("slide", nextPicture());
	}

	/**
	 * Shows the next picture with key 3 and names the transition by where the new picture first
	 * shows: slide from the right edge, swipe in the middle, wipe along the top, tile reveal in
	 * the top left tile.
	 */
	private String nextPicture()
	{
		int from = Phone.picture();
		int next = 0;
		while(Phone.PICTURES[next] != from) next++;
		final int to = Phone.PICTURES[(next + 1) % 8];
		final int[][] points = {{30, 40}, {210, 40}, {120, 160}, {220, 160}};
		final StringBuilder first = new StringBuilder();
		Phone.watchFrames(frame -> {
			if(first.length() > 0) return;
			for(int i = 0; i < points.length; i++)
			{
				if((frame.getRGB(points[i][0], points[i][1]) & 0xFFFFFF) == to) first.append(i);
			}
		});
		phone.press(51);
		Phone.watchFrames(null);
		assertEquals("the transition completes", to, Phone.picture());
		switch(first.toString())
		{
		case "13": return "slide";
		case "2": return "swipe";
		case "01": return "wipe";
		case "0": return "tile reveal";
		default: return first.toString();
		}
	}
}
