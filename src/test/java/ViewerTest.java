/*
 * Each test drives one viewer job from key presses to what the screen shows. Every test starts
 * from a new Phone and checks results in one of three ways: colours sampled at fixed points,
 * colours watched in every painted frame, or PuzzleCanvas fields read by reflection. nextPicture
 * names a transition by the points where the next picture first appears. The @After close ends the
 * MIDlet, so each test starts it afresh.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import com.samsung.util.LCDLight;

/** One test a job of ../shared/jobs.md, each through DiamondMIDlet running in MicroEmulator. */
public class ViewerTest
{
	/**
	 * These are the colours at (120, 100) that tell the loading screen and the two splash screens
	 * apart.
	 */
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
		// The watcher is set before the Phone is built, so it sees the loading screen's first
		// frames. screens keeps the order in which each known colour first appears. The loading
		// screen's first flag is raised by 0xFFFF66 at (30, 209). The second flag is raised by any
		// white pixel in the second splash.
		Phone.watchFrames(frame -> {
			int colour = frame.getRGB(120, 100) & 0xFFFFFF;
			if((colour == LOADING || colour == SPLASH_1 || colour == SPLASH_2 || colour == Phone.RED) && !screens.contains(colour)) screens.add(colour);
			if(colour == LOADING && (frame.getRGB(30, 209) & 0xFFFFFF) == 0xFFFF66) progressAndSparkles[0] = true;
			if(colour == SPLASH_2) for(int pixel : frame.getRGB(0, 0, 240, 320, null, 0, 240)) progressAndSparkles[1] |= (pixel & 0xFFFFFF) == 0xFFFFFF;
		});
		phone = new Phone(false);
		Phone.waitFor(() -> progressAndSparkles[1]);
		// Any key leaves the splash, so UP lands on picture 0 just as FIRE would.
		phone.press(Phone.UP);
		Phone.watchFrames(null);

		assertEquals(Arrays.asList(LOADING, SPLASH_1, SPLASH_2, Phone.RED), screens);
		assertTrue("progress bar", progressAndSparkles[0]);
		assertTrue(Phone.barShown());
	}

	@Test
	public void browseWithKeysOneAndThreeAndTheBarsArrows() throws Exception
	{
		phone = new Phone();
		phone.press(51);
		assertEquals(Phone.GREEN, Phone.picture());
		phone.press(49);
		assertEquals(Phone.RED, Phone.picture());
		// From slot 1, one RIGHT selects slot 2, the next-picture arrow, and two LEFTs select slot
		// 0, the previous-picture arrow.
		phone.press(Phone.RIGHT, Phone.FIRE);
		assertEquals(Phone.GREEN, Phone.picture());
		phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
		assertEquals(Phone.RED, Phone.picture());
	}

	@Test
	public void fireOnTheEffectSlotCyclesTheFourTransitions() throws Exception
	{
		phone = new Phone();
		// Four RIGHTs from slot 1 select the effect slot, slot 5. The sequence slide, swipe, wipe,
		// tile reveal, slide shows that four FIRE presses come back to the start.
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		assertEquals("slide", nextPicture());
		phone.press(Phone.FIRE);
		assertEquals("swipe", nextPicture());
		phone.press(Phone.FIRE);
		assertEquals("wipe", nextPicture());
		phone.press(Phone.FIRE);
		assertEquals("tile reveal", nextPicture());
		phone.press(Phone.FIRE);
		assertEquals("slide", nextPicture());
	}

	@Test
	public void theEffectListOnSlotFivePicksTheNextTransition() throws Exception
	{
		phone = new Phone();
		// In the effect list, UP UP UP FIRE picks wipe.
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
		// The current picture's colour gives its index. For example, RED at index 0 gives GREEN as
		// the target.
		int from = Phone.picture();
		int next = 0;
		while(Phone.PICTURES[next] != from) next++;
		final int to = Phone.PICTURES[(next + 1) % 8];
		final int[][] points = {{30, 40}, {210, 40}, {120, 160}, {220, 160}};
		final StringBuilder first = new StringBuilder();
		// Only the first frame where some point shows the target records anything, and it records
		// each such point's index. A slide from the right lights points 1 and 3 first, giving
		// "13". Frames with no match add nothing, so watching goes on until one does.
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
		// Any other order is returned as it stands, so the failed assertion shows which points lit
		// first.
		default: return first.toString();
		}
	}

	@Test
	public void slideshowShowsThePicturesInTurnUntilFire() throws Exception
	{
		phone = new Phone();
		final List<Long> changes = Collections.synchronizedList(new ArrayList<Long>());
		final int[] shown = {Phone.RED};
		Phone.watchFrames(frame -> {
			int colour = frame.getRGB(120, 120) & 0xFFFFFF;
			// A change counts only when the centre turns to the next picture in PICTURES order. A
			// skipped or repeated picture therefore stops the count, and the wait times out.
			if(colour != shown[0] && colour == Phone.PICTURES[changes.size() + 1])
			{
				shown[0] = colour;
				changes.add(System.currentTimeMillis());
			}
		});
		phone.press(Phone.FIRE);
		Phone.waitFor(() -> changes.size() == 2);
		Phone.watchFrames(null);
		assertTrue("about 1.8 s a picture", changes.get(1) - changes.get(0) >= 1800);
		assertFalse(Phone.barShown());

		phone.press(Phone.FIRE);
		assertTrue(Phone.barShown());
		int picture = Phone.picture();
		Thread.sleep(2500);
		assertEquals(picture, Phone.picture());
	}

	@Test
	public void zoomWithKeysSevenAndNineTheZoomSlotAndItsList() throws Exception
	{
		phone = new Phone();
		// Key 7 (code 55) zooms in one step to 8999 and key 9 (code 57) zooms out to 9999. FIRE on
		// the zoom slot then zooms in to 8998.
		phone.press(55);
		assertEquals(8999, phone.field("zoom"));
		phone.press(57);
		assertEquals(9999, phone.field("zoom"));
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertEquals(8998, phone.field("zoom"));
		// the list: zoom in, zoom out, fit
		phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		// Fit brings zoom back to within 1 of 10000 and centres the camera on (120, 160), the
		// middle of the 240x320 screen.
		assertEquals(10000, phone.field("zoom"), 1);
		assertEquals(120, phone.field("cameraX"));
		assertEquals(160, phone.field("cameraY"));
	}

	@Test
	public void panMovesTheZoomedViewWithBlinkingArrowsAndRecentres() throws Exception
	{
		phone = new Phone();
		phone.press(55, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		// The four points are the right, left, top and bottom arrows. An arrow that blinks is
		// white in some but not all of 20 frames.
		int[] arrows = Phone.count(20, 0xFFFFFF, new int[] {234, 148}, new int[] {5, 148}, new int[] {119, 5}, new int[] {119, 284});
		for(int i = 0; i < 4; i++) assertTrue("arrow " + i + " blinks", arrows[i] > 0 && arrows[i] < 20);

		phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
		// One RIGHT and one DOWN move the camera by 1 each.
		assertEquals(121, phone.field("cameraX"));
		assertEquals(161, phone.field("cameraY"));
		assertEquals(3, phone.field("screenState"));

		phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(120, phone.field("cameraX"));
		assertEquals(160, phone.field("cameraY"));
	}

	@Test
	public void hashAndTheLastSlotHideTheBarAndTheHintFades() throws Exception
	{
		phone = new Phone();
		long hidden = System.currentTimeMillis();
		// Key # (code 35) hides the bar. The hint at (13, 306) shows SELECTED first, then turns to
		// picture 0's red no sooner than 5 s after the press.
		phone.press(35);
		assertFalse(Phone.barShown());
		assertEquals("hint of the selected slot", Phone.SELECTED, Phone.pixel(13, 306));
		Phone.waitFor(() -> Phone.pixel(13, 306) == Phone.RED);
		assertTrue("5 s without keys", System.currentTimeMillis() - hidden >= 5000);

		phone.press(35);
		assertTrue(Phone.barShown());
		// Five RIGHTs from slot 1 reach slot 6, the last one, whose FIRE hides the bar as well.
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertFalse(Phone.barShown());
	}

	@Test
	public void exitDialogResumesOrExits() throws Exception
	{
		phone = new Phone();
		phone.press(Phone.SOFT_RIGHT);
		// The dialog's buttons sit at x 81, 120 and 159 on y 159: resume, exit and open the link,
		// and exit. It opens with resume selected.
		assertEquals("resume selected", Phone.SELECTED, Phone.pixel(81, 159));
		phone.press(Phone.RIGHT);
		assertEquals(Phone.GREY, Phone.pixel(81, 159));
		assertEquals("exit and open the link selected", Phone.SELECTED, Phone.pixel(120, 159));
		phone.press(Phone.LEFT, Phone.FIRE);
		// Once the dialog closes, red from picture 0 shows where its middle button was.
		assertEquals(Phone.RED, Phone.pixel(120, 159));

		// LEFT from resume wraps to exit.
		phone.press(Phone.SOFT_RIGHT, Phone.LEFT);
		assertEquals("exit selected", Phone.SELECTED, Phone.pixel(159, 159));
		phone.send(Phone.FIRE);
		Phone.waitFor(Phone::ended);
		// The Phone constructor cleared launchUrl, so exiting this way must not ask the host to
		// open a URL.
		assertFalse(Phone.hostMessages.toString().contains("following URL"));
	}

	@Test
	public void exitAndOpenTheLinkAsksTheHostToOpenTheUrl() throws Exception
	{
		phone = new Phone();
		DiamondMIDlet.url = "http://localhost/diamond";
		phone.press(Phone.SOFT_RIGHT, Phone.RIGHT);
		phone.send(Phone.FIRE);
		// The host's message comes through the listener that Phone adds to Message.
		Phone.waitFor(() -> Phone.hostMessages.toString().contains("following URL: http://localhost/diamond"));
		Phone.waitFor(Phone::ended);
	}

	@Test
	public void theTimerKeepsTheLightOnWhileShownAndStopsWhileHidden() throws Exception
	{
		phone = new Phone();
		long shown = System.currentTimeMillis();
		// Ticks keep calling LCDLight.on, and at least one must push offAt 36 s or more past the
		// start.
		Phone.waitFor(() -> LCDLight.offAt >= shown + 36000);

		Display display = Phone.display();
		display.setCurrent(new Form("other"));
		Phone.waitFor(() -> PuzzleCanvas.getTimer(phone.canvas) == null);
		// The 100 ms sleep lets a tick already under way finish, so that offAt is stable before
		// the 300 ms check.
		Thread.sleep(100);
		long offAt = LCDLight.offAt;
		Thread.sleep(300);
		assertEquals("no tick while hidden", offAt, LCDLight.offAt);

		display.setCurrent(phone.canvas);
		// Showing the canvas again restarts the timer, and key 3 still browses afterwards.
		Phone.waitFor(() -> LCDLight.offAt > offAt);
		phone.press(51);
		assertEquals(Phone.GREEN, Phone.picture());
	}
}
