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
}
