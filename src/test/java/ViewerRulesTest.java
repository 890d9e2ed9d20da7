/*
 * Each test starts DiamondMIDlet through a fresh Phone, presses keys by code and checks an edge of
 * one rule. It reads either screen colours at fixed points or PuzzleCanvas fields by reflection.
 * The @After close ends the MIDlet, so the next test's Phone can start it again in the same
 * emulator.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The rules the viewer's jobs rest on, where a fault would hide. */
public class ViewerRulesTest
{
	private Phone phone;

	@After
	public void close()
	{
		if(phone != null) phone.close();
	}

	@Test
	public void picturesAndSlotsWrapAround() throws Exception
	{
		phone = new Phone();
		// Key 1 (code 49) on picture 0 wraps back to picture 7, and key 3 (code 51) on picture 7
		// wraps on to picture 0.
		phone.press(49);
		assertEquals(Phone.PICTURES[7], Phone.picture());
		phone.press(51);
		assertEquals(Phone.RED, Phone.picture());

		// The viewer starts on slot 1, so the first LEFT reaches slot 0 and the second wraps to
		// slot 6.
		phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(Phone.SELECTED, Phone.slot(6));
		assertEquals(Phone.GREY, Phone.slot(0));
		phone.press(Phone.RIGHT);
		assertEquals(Phone.SELECTED, Phone.slot(0));
		assertEquals(Phone.GREY, Phone.slot(6));
	}

	@Test
	public void zoomGoesInStepsAndBlinksWhereNoStepIsLeft() throws Exception
	{
		phone = new Phone();
		phone.press(Phone.RIGHT, Phone.RIGHT);
		// Two RIGHTs select the zoom slot, and each FIRE there lowers zoom by 1001: 9999 - 1001 =
		// 8998 is not on the list, but 8999, 7998 and so on down to 991 are. After 991 the next
		// press finds no step and blinks.
		for(int step : new int[] {8999, 7998, 6997, 5996, 4995, 3994, 2993, 1992, 991})
		{
			assertFalse(phone.blinks(Phone.FIRE));
			assertEquals(step, phone.field("zoom"));
		}
		assertTrue("no zoom in past the last step", phone.blinks(Phone.FIRE));
		// the list: zoom in, zoom out, fit
		phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertTrue("no zoom out at fit", phone.blinks(Phone.UP, Phone.UP, Phone.FIRE));
	}

	@Test
	public void panNeedsAZoomStopsAtTheEdgesAndRecentresOnlyOffCentre() throws Exception
	{
		phone = new Phone();
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		// Three RIGHTs select the pan slot.
		assertTrue("no pan when not zoomed", phone.blinks(Phone.FIRE));
		phone.press(55);
		// Key 7 (code 55) has zoomed in, yet the view is still centred, so recentre, picked with
		// UP UP FIRE, has nothing to do.
		assertTrue("no recentre when centred", phone.blinks(Phone.UP, Phone.UP, Phone.FIRE));

		phone.press(Phone.FIRE);
		int[] right = {234, 148}, left = {5, 148};
		// Fifteen steps would go past the right edge, so cameraX holding at 131 shows that panning
		// stops there. At the edge the right arrow never shows white in 20 frames, while the left
		// one does.
		for(int i = 0; i < 15; i++) phone.press(Phone.RIGHT);
		assertEquals(131, phone.field("cameraX"));
		int[] arrows = Phone.count(20, 0xFFFFFF, right, left);
		assertTrue(arrows[0] == 0 && arrows[1] > 0);

		for(int i = 0; i < 30; i++) phone.press(Phone.LEFT);
		assertEquals(108, phone.field("cameraX"));
		arrows = Phone.count(20, 0xFFFFFF, right, left);
		assertTrue(arrows[0] > 0 && arrows[1] == 0);
	}

	@Test
	public void keysOneAndThreeAreIgnoredWhileTheSlideshowPlaysAndAnArrowStopsIt() throws Exception
	{
		phone = new Phone();
		final List<Integer> shown = Collections.synchronizedList(new ArrayList<Integer>());
		Phone.watchFrames(frame -> {
			int colour = frame.getRGB(120, 120) & 0xFFFFFF;
			if(shown.isEmpty() || shown.get(shown.size() - 1) != colour) shown.add(colour);
		});
		// FIRE on slot 1 starts the slideshow. The keys 1, 1 and 3 must neither skip nor go back,
		// so the colours seen must follow PICTURES from the start.
		phone.press(Phone.FIRE, 49, 49, 51);
		Phone.waitFor(() -> shown.size() >= 3);
		phone.press(Phone.RIGHT);
		Phone.watchFrames(null);
		for(int i = 0; i < shown.size(); i++) assertEquals("one picture on at a time", Phone.PICTURES[i], (int)shown.get(i));

		int picture = Phone.picture();
		// 2.5 s is longer than one slideshow interval, so a picture change in that time would mean
		// the slideshow still runs.
		Thread.sleep(2500);
		assertEquals("stopped", picture, Phone.picture());
	}

	@Test
	public void aSoftKeyInTheOpenDialogPicksExitAndASecondExits() throws Exception
	{
		phone = new Phone();
		// The first soft key opens the dialog and the second moves its selection to exit, the
		// button at (159, 159).
		phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals("exit selected", Phone.SELECTED, Phone.pixel(159, 159));
		// send, not press: press waits for the viewer to settle, and here the MIDlet ends instead.
		phone.send(Phone.SOFT_RIGHT);
		Phone.waitFor(Phone::ended);
	}
}
