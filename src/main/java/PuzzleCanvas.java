/*
 * Runs a 240 by 320 full-screen picture viewer as a state machine keyed on screenState. Loading
 * (9) draws a progress bar while resources load, splash (2) plays timed splash pictures, view (3)
 * shows one of eight pictures under an animated icon bar, transition (5) steps one of four effects
 * to the next picture, zoom (6) and pan (7) resample the picture from a pixel buffer, and dialog
 * (8) shows an exit box. A Timer ticking every 45 ms requests a repaint only while paintState is
 * 1, and paint holds it at 2 while it works, so frames never overlap. Keys are only recorded by
 * keyPressed and replayed by handleKey at the start of the next paint, so input and drawing share
 * the paint thread. bufferImage holds the composed picture and barGraphics draws bar icons into
 * the mutable image kept in slots[35].
 */
import com.samsung.util.LCDLight;

import java.io.DataInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleCanvas extends Canvas
{
	/**
	 * Cursor slot on the bar, 0 to 6; a slot maps to a menuItems row by row = slot > 1 ? slot + 1
	 * : slot, so rows 1 and 2 share slot 1.
	 */
	private int layoutIndex;
	private int previousIndex;
	private Timer timer;
	private int imageIndex;
	private int previousImageIndex;
	/**
	 * Codes read by paint: 2 splash, 3 view, 4 quit, 5 transition, 6 zoom, 7 pan, 8 exit dialog, 9
	 * loading.
	 */
	private int screenState;
	private Graphics barGraphics;
	/**
	 * 46 images read from the "/g" resource; slots[35] is replaced during loading by a mutable
	 * copy that bar icons are drawn into.
	 */
	private Image[] slots;
	/**
	 * 1 when stepping to the previous picture, -1 for the next; every transition effect mirrors
	 * its motion by this sign.
	 */
	private int direction;
	private DiamondMIDlet midlet;
	private boolean barShown;
	private boolean toggleBarPending;
	private boolean slideshowActive;
	private Image currentImage;
	private Image previousImage;
	/**
	 * Sixteen sparkles of four ints each; all start at zero, so updateSparkles respawns each one
	 * on its first call.
	 */
	private int[] sparkles = new int[64];
	private int choiceFrame;
	private int slideshowTimer;
	// 3 means no submenu is open
	private int submenu = 3;
	private int transitionStage = 0;
	/**
	 * Four frames per icon id, picked by the item's state column; the last frame repeats the
	 * first.
	 */
	public static final int[][] ICON_FRAMES = {{0, 1, 2, 0}, {41, 42, 43, 41}, {3, 4, 5, 3}, {6, 6, 7, 6}, {19, 20, 21, 19},
			{8, 9, 9, 8}, {10, 11, 11, 10}, {12, 13, 13, 12}, {14, 15, 15, 14}, {16, 17, 18, 16}, {22, 23, 24, 22},
			{25, 26, 27, 25}, {28, 29, 30, 28}};
	/**
	 * Indexed by menuItems row: rows 4, 5 and 6 list the icon ids of the submenus opened from bar
	 * slots 3, 4 and 5, which submenuState[2], [1] and [0] hold reordered.
	 */
	public static final int[][] SUBMENU_ITEMS = {{1}, {2}, {3}, {0}, {10, 11, 9}, {4, 9}, {5, 6, 7, 8}, {12}};
	// pairs of (icon, state) per submenu
	private int[][] submenuState = {{5, 1, 6, 0, 7, 0, 8, 0}, {4, 1, 9, 0}, {10, 1, 11, 3, 9, 3}};
	// icon, state, visible, unused, x, y, unused
	public int[][] menuItems = {{1, 0, 1, 0, 5, 3, 0}, {2, 1, 1, 0, 38, 3, 0}, {3, 0, 0, 0, 38, 3, 0}, {0, 0, 1, 0, 71, 3, 0},
			{10, 0, 1, 0, 111, 3, 0}, {4, 3, 1, 0, 144, 3, 0}, {5, 0, 1, 0, 177, 3, 0}, {12, 0, 1, 0, 210, 3, 0}};
	/**
	 * Pairs of (effect number, icon id): effect e shows icon EFFECT_ICONS[2e + 1], so effect 2
	 * shows icon 7, one of the ids in submenu 0.
	 */
	public static final int[] EFFECT_ICONS = {0, 5, 1, 6, 2, 7, 3, 8};
	public Display display;
	/**
	 * 1 idle and ready, 0 frame requested, 2 paint in progress; the timer only asks for a repaint
	 * from 1.
	 */
	private int paintState = 1;
	private int tickCounter;
	private int blinkFrame;
	public boolean blinkRequested;
	/**
	 * Red with rising alpha; drawBlink reads indices 0, 1, 2, 1, 0.
	 */
	public static final int[] BLINK_COLORS = {0x55FF0000, 0x99FF0000, 0xCCFF0000};
	/**
	 * 625 = 25 x 25, one bar icon; scratch space for the tinted blink copy of iconPixels.
	 */
	public int[] buffer = new int[625];
	private boolean transitionDone;
	private int effect = 0;
	private int swipeFrame;
	/**
	 * Half-width of the swipe gap in pixels, read forwards for direction -1 and backwards for
	 * direction 1.
	 */
	private static final int[] SWIPE_OFFSETS = {0, 7, 20, 35, 55, 75, 100, 120, 140};
	public static final int SWIPE_STEPS = PuzzleCanvas.SWIPE_OFFSETS.length;
	/**
	 * Index 0 is never read because slideFrame starts at 1; the run up to 255 and back to 240
	 * makes the new picture overshoot by up to 15 pixels before settling.
	 */
	public static final int[] SLIDE_OFFSETS = {5, 30, 70, 110, 160, 200, 230, 240, 250, 255, 245, 240};
	public static final int SLIDE_STEPS = PuzzleCanvas.SLIDE_OFFSETS.length;
	private int slideFrame = 1;
	/**
	 * Spiral over a 4 x 4 grid numbered row by row: the outer ring clockwise from the top left,
	 * then the inner four.
	 */
	public static final int[] TILE_ORDER = {0, 1, 2, 3, 7, 11, 15, 14, 13, 12, 8, 4, 5, 6, 10, 9};
	private static final int TILE_COUNT = PuzzleCanvas.TILE_ORDER.length;
	private int tileStep;
	public int currentTile;
	/**
	 * Screen row wipePosition + i of the edge band shows the picture row WIPE_OFFSETS[i] further
	 * down, so deeper band lines sample ever more distant rows.
	 */
	private static final int[] WIPE_OFFSETS = {1, 3, 5, 7, 8, 10, 12, 14, 15, 20, 30};
	/**
	 * Eleven band lines, one per WIPE_OFFSETS entry.
	 */
	private int wipeLines = PuzzleCanvas.WIPE_OFFSETS.length;
	private int wipeStep;
	private int wipeLimit;
	private int wipePosition;
	private boolean visible;
	public Image bufferImage;
	public Graphics bufferGraphics;
	private static int seed;
	private int barFrame;
	/**
	 * 2 means nothing pending; 0 starts the slideshow and 1 stops it, applied by drawView after
	 * four pressed frames.
	 */
	private int pendingChoice = 2;
	/**
	 * 4 redraws every bar icon then slides the bar in, 0 sliding in, 1 resting, 2 sliding out.
	 */
	private int barState = 4;
	private int barY;
	private boolean hintVisible = true;
	private long lastTime;
	private long idleTime;
	private Image loadingImage;
	private int loadStage;
	/**
	 * Three values per splash for stages 1, 2 and 3: stages 1 and 3 count paints, stage 2 waits
	 * milliseconds, so splash 0 holds 1800 ms and splash 1 holds 5000 ms.
	 */
	public static final int[] SPLASH_TIMINGS = {7, 1800, 7, 7, 5000, 7, 7, 300000, 7};
	private int splashIndex = 0;
	private Image splashImage;
	/**
	 * 0 loads the splash picture, 1 and 3 count paints, 2 holds for a time, 4 frees the picture
	 * and moves on.
	 */
	public int splashStage = 0;
	public int splashCounter;
	private int[] pixels;
	private int[] pixelCopy;
	public int splashWidth;
	public int splashHeight;
	private long splashTime;
	// zoom in units of 1/10000
	private int zoom = 10000;
	/**
	 * Pass p fills x offset p % 2 and y offset p / 2, so this order fills (0,0), (0,1), (1,0),
	 * then (1,1) of each 2 x 2 block.
	 */
	private int[] passOrder = {0, 2, 1, 3};
	private int zoomPass;
	private int zoomStage = 0;
	/**
	 * Copy of the current picture as 240 x 320 ARGB ints, filled when zooming starts.
	 */
	public int[] sourcePixels;
	private int[] zoomPixels;
	/**
	 * Where to go afterwards: the screenState before the dialog opened, 7 to resume panning after
	 * a bar animation, or 5 to run a transition after a zoom reset.
	 */
	private int savedState;
	private int arrowBlink;
	/**
	 * Picture point, in source pixels, drawn at the screen centre (120, 160).
	 */
	private int cameraX = 120;
	private int cameraY = 160;
	/**
	 * Largest view-space centre X: scaled width 2400000 / zoom minus half the screen minus 1, so
	 * 119 at zoom 10000 and 359 at zoom 5000.
	 */
	private int maxX = 2400000 / zoom - 120 - 1;
	private int maxY = 3200000 / zoom - 160 - 1;
	/**
	 * Pan distance per step; drawPan raises it from 2 to 6 while a direction key is held and
	 * keyReleased drops it back to 1.
	 */
	private int scrollStep = 1;
	private int scrollCount;
	private int arrowY;
	private int arrowBottomY;
	/**
	 * Smallest view-space centre; a pan step that cannot move resets the limit to the current
	 * centre.
	 */
	private int minX = 120;
	private int minY = 160;
	/**
	 * Pixels of hintIcon, tinted by drawBlink.
	 */
	private int[] iconPixels = new int[625];
	private Image hintIcon;
	public int submenuIndex;
	public int previousSubmenuIndex;
	/**
	 * Set when the zoom cannot grow further; zooming out and panning are then refused with a
	 * blink.
	 */
	private boolean zoomedOut = true;
	// 0 draws the zoom pixel buffer, 1 draws the current image
	private int imageMode = 1;
	private int buttonIndex = 0;
	private int dialogFrame;
	private boolean dialogOpening = true;
	/**
	 * One row per selected button; each row differs from the others at one position, whose id is
	 * the selected variant (38 vs 37 left, 40 vs 39 right, 45 vs 44 middle).
	 */
	private int[][] buttonIds = {{38, 39, 44}, {37, 40, 44}, {37, 39, 45}};
	public int dialogX;
	public int dialogY;
	private int menuSlot;
	/**
	 * Set by the '1' and '3' keys until updateFrame ends the transition; handleKey ignores every
	 * key while it is set.
	 */
	private boolean inputLocked;
	private boolean keyPending;
	private int lastKey;
	private int lastAction;
	/**
	 * True once the last key is released; auto-repeat paths test it before replaying lastKey.
	 */
	private boolean keyUp;

	public PuzzleCanvas(Display display, DiamondMIDlet midlet)
	{
		int row = 0;
		// Trace: row 0 has state 0, so the body runs once with row 1 and sets layoutIndex to 1;
		// then row 1 has state 1 and the loop stops.
		while(menuItems[row++][1] != 1)
		{
			layoutIndex = row - (row > 1 ? 1 : 0);
		}

		setFullScreenMode(true);
		barShown = true;

		this.display = display;
		this.midlet = midlet;

		// Runs the whole resource load inside the constructor; it waits until the canvas is shown.
		loadResources();
	}

	public final void keepLightOn(boolean on)
	{
		// Every timer tick calls this with true, so the light call repeats about every 45 ms while
		// the canvas is shown.
		if(on) LCDLight.on(36000);
	}

	private void logError(String s)
	{
		System.out.println(s);
		// Throwables caught in paint and loadResources end here, so any such error prints and
		// quits.
		DiamondMIDlet.quit();
	}

	public final void requestBlink()
	{
		blinkRequested = true;
	}

	public final void drawBlink(Graphics g, int row)
	{
		// Frames 0 to 4 give colour indices 0, 1, 2, 1, 0, a pulse up and back down.
		int colorIndex = 2 - Math.abs(blinkFrame % 4 - 2);

		// With the bar shown the pulse covers the slot's icon on the bar; otherwise it covers the
		// hint icon at (1, 294).
		int y = barShown ? barY + 3 : 294;
		int x = barShown ? menuItems[row][4] : 1;

		// Tints a copy so iconPixels keeps the untinted icon for the next frame.
		System.arraycopy(iconPixels, 0, buffer, 0, iconPixels.length);
		tintPixels(BLINK_COLORS[colorIndex], buffer, 25, 25);
		g.drawRGB(buffer, 0, 25, x, y, 25, 25, false);

		// Post-increment: frames 0 to 4 are drawn, five in all, then the blink clears.
		if(blinkFrame++ >= 4)
		{
			blinkFrame = 0;
			blinkRequested = false;
		}
	}

	/**
	 * Blends each channel toward the colour: out = (in * (255 - a) + c * a) >> 8; with 0xCCFF0000
	 * a white pixel becomes 0xFE3232. The alpha byte of the result is zero, so callers must draw
	 * with processAlpha false.
	 */
	public static final void tintPixels(int color, int pixels[], int width, int height)
	{
		int alpha = (color >> 24) & 0xff;
		int invAlpha = 255 - alpha;
		int i = width * height;
		while(i-- > 0)
		{
			int argb = pixels[i];
			int red = (((argb & 0xff0000) * invAlpha + (color & 0xff0000) * alpha) >> 8) & 0xff0000;
			int green = (((argb & 0xff00) * invAlpha + (color & 0xff00) * alpha) >> 8) & 0xff00;
			pixels[i] = red | green | (((argb & 0xff) * invAlpha + (color & 0xff) * alpha) >> 8 & 0xff);
		}
	}

	public final void drawMenuItem(Graphics graphics, int slot)
	{
		// Slot to row: slot 3 gives row 4; slots 0 and 1 keep their number.
		int row = slot > 1 ? slot + 1 : slot;
		// If row 1's visible flag is 0, row 2 is drawn in slot 1 instead.
		int shownRow = row + (menuItems[row][2] == 1 ? 0 : 1);
		graphics.drawImage(slots[ICON_FRAMES[menuItems[shownRow][0]][menuItems[shownRow][1]]], menuItems[shownRow][4], menuItems[shownRow][5], 0);

		// Redrawing the cursor slot also refreshes hintIcon and iconPixels so the hint and blink
		// show the new icon.
		if(layoutIndex == slot) updateHintIcon(submenu, 0x80000000);
	}

	public final void setClipRect(Graphics graphics, int x, int y, int width, int height)
	{
		// Widths and heights are capped to the screen, so callers may pass oversized extents.
		if(width > 240) width = 240;
		if(height > 320) height = 320;

		graphics.setClip(x, y, width, height);
		graphics.clipRect(x, y, width, height);
	}

	private final void collectGarbage()
	{
		Thread.yield();
		System.gc();
		Thread.yield();
	}

	private Image loadImage(int i)
	{
		try
		{
			// Pictures are resources named by index, so imageIndex 3 loads "/3.dat"; any failure
			// returns null.
			return Image.createImage("/" + i + ".dat");
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	public final void updateFrame(Graphics graphics, Graphics offscreen)
	{
		// transitionStage 0 only redraws the bar, 1 frees the zoom buffers and the old image before
		// loading the next (so two full pixel buffers and two images are never held together),
		// then falls into 2, which draws one transition frame per paint.
		switch(transitionStage)
		{
		case 0:
			// With the bar shown, this paint only redraws the bar and stage 1 runs on the next
			// paint.
			transitionStage = 1;
			if(barShown)
			{
				graphics.drawImage(slots[35], 0, 290, 0);
				return;
			}
			break;

		case 1:
			sourcePixels = null;
			zoomPixels = null;
			collectGarbage();

			previousImage = null;
			imageMode = 1;
			// zoom frees currentImage after copying its pixels, so the outgoing picture is
			// reloaded from its index in that case.
			previousImage = currentImage == null ? loadImage(previousImageIndex) : currentImage;
			currentImage = null;
			collectGarbage();

			currentImage = loadImage(imageIndex);
			// Falls through so the first effect frame is drawn in the same paint as the load.
			transitionStage = 2;

		case 2:
			switch(effect)
			{
			case 0:
				drawSlide(offscreen);
				break;

			case 1:
				drawSwipe(offscreen);
				break;

			case 2:
				drawWipe(offscreen, 8, 1);
				break;

			case 3:
				drawTileReveal(offscreen);
				break;

			default:
				break;
			}

			// Effects leave the offscreen clip narrowed; it is widened again before later
			// full-screen draws.
			setClipRect(offscreen, 0, 0, 240, 320);
			graphics.drawImage(bufferImage, 0, 0, 0);
			drawFrame(graphics);
			if(barShown) graphics.drawImage(slots[35], 0, 290, 0);

			if(transitionDone)
			{
				inputLocked = false;
				previousImage = null;
				collectGarbage();

				// Back to an unzoomed, centred view of the new picture in the resting view state.
				cameraX = 120;
				cameraY = 160;
				transitionDone = false;
				transitionStage = 0;
				barState = 1;
				zoom = 10000;
				screenState = 3;

				// A select pressed during the transition is applied now that screenState is 3;
				// keyUp stops the same press from repeating.
				if(toggleBarPending)
				{
					handleSelect(offscreen);
					toggleBarPending = false;
					keyUp = true;
				}

				// A held fire key, or a held '1' or '3' key matching the direction just used,
				// starts the next transition straight away.
				if(!keyUp && (lastAction == 8 || lastKey == 49 && direction == 1 || lastKey == 51 && direction == -1))
				{
					handleKey(lastKey, lastAction, offscreen);
					return;
				}
				// Slots 0 and 2 stay in the pressed state 2 during the transition and get state 1
				// back here.
				if(layoutIndex == 2 || layoutIndex == 0)
				{
					menuItems[menuSlot][1] = 1;
					drawMenuItem(barGraphics, layoutIndex);
				}
			}
			break;

		default:
			break;
		}
	}

	public final void drawSwipe(Graphics graphics)
	{
		// swipeFrame runs 1 to 8; the ninth call only finishes.
		if(++swipeFrame < SWIPE_STEPS)
		{
			// Direction 1 reads indices 7 down to 0 (gap 120 down to 0), direction -1 reads 1 up
			// to 8 (gap 7 up to 140).
			int offset = SWIPE_OFFSETS[(direction != 1 ? 0 : SWIPE_OFFSETS.length - 1) - direction * swipeFrame];
			setClipRect(graphics, 0, 0, 240, 320);
			// Direction 1: the new picture covers both sides and the old picture's centre gap
			// closes; direction -1: the old picture's side strips part to show the new picture.
			if(direction == 1)
			{
				graphics.drawImage(previousImage, 0 - cameraX + 120, 0 - cameraY + 160, 0);
				setClipRect(graphics, 0, 0, 120 - offset, 320);
				graphics.drawImage(currentImage, 0, 0, 0);

				setClipRect(graphics, 120 + offset, 0, 120 - offset, 320);
				graphics.drawImage(currentImage, 0, 0, 0);
			}
			else
			{
				graphics.drawImage(currentImage, 0, 0, 0);
				setClipRect(graphics, 0, 0, 120 - offset, 320);
				graphics.drawImage(previousImage, 0 - cameraX + 120, 0 - cameraY + 160, 0);

				setClipRect(graphics, 120 + offset, 0, 120 - offset, 320);
				graphics.drawImage(previousImage, 0 - cameraX + 120, 0 - cameraY + 160, 0);
			}
		}
		else
		{
			swipeFrame = 0;
			transitionDone = true;
		}
	}

	public final void drawSlide(Graphics graphics)
	{
		// Example with direction -1 at frame 9: offset -255, so the new picture sits at -255 + 240
		// = -15, left of its final place.
		int offset = direction * SLIDE_OFFSETS[slideFrame];
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(previousImage, offset + 0 - cameraX + 120, 0 - cameraY + 160, 0);
		// The new picture starts one screen width away on the side opposite the motion.
		graphics.drawImage(currentImage, offset - direction * 240 - 120 + 120 + 0, 0, 0);

		// Frames 1 to 11 are drawn; the last offset 240 puts the new picture exactly at 0.
		if(++slideFrame >= SLIDE_STEPS)
		{
			slideFrame = 1;
			transitionDone = true;
		}
	}

	public final void drawTileReveal(Graphics graphics)
	{
		if(tileStep < TILE_COUNT)
		{
			// Direction 1 walks the spiral backwards, inner tiles first.
			currentTile = direction == 1 ? TILE_ORDER[TILE_COUNT - tileStep++ - 1] : TILE_ORDER[tileStep++];
			// Tiles are 60 x 81, four rows covering 324 lines; tile 7 is at (180, 81).
			setClipRect(graphics, 0 + currentTile % 4 * 60, 0 + currentTile / 4 * 81, 60, 81);
			// Tiles from earlier calls stay in the offscreen buffer, so the picture builds up one
			// tile per frame.
			graphics.drawImage(currentImage, 0, 0, 0);
			return;
		}
		transitionDone = true;
		currentTile = 0;
		tileStep = 0;
	}

	public final void drawWipe(Graphics graphics, int step, int vertical)
	{
		// updateFrame passes vertical 1, which gives the 320-line limit.
		wipeLimit = vertical == 0 ? 240 : 320;
		// Direction -1 moves the edge down 0, 8, 16 ...; direction 1 moves it up from 312 by 8
		// each call.
		wipePosition = direction == -1 ? wipeStep++ * step : wipeLimit - ++wipeStep * step;

		// Direction -1 draws 41 frames up to 320; direction 1 runs to -24, where the 11-line band
		// has fully left the top.
		if(wipePosition <= wipeLimit && direction == -1 || wipePosition >= -3 * step && direction == 1)
		{
			// The band is taken from the picture being uncovered on the edge's leading side.
			Image image = direction == -1 ? currentImage : previousImage;
			// smeared edge lines of the wipe
			for(int line = 0; line < wipeLines; line++)
			{
				// Each band line is a one-pixel clip of a shifted copy of the image.
				setClipRect(graphics, 0, 0 + wipePosition + line, 240, 1);
				graphics.drawImage(image, 0 - cameraX + 120, 0 - WIPE_OFFSETS[line] - cameraY + 160, 0);
			}

			switch(direction)
			{
			case -1:
				// Direction -1: the new picture fills everything above the band.
				setClipRect(graphics, 0, 0, 240, 0 + wipePosition);
				break;

			case 1:
				// Direction 1: the new picture fills everything below the band.
				setClipRect(graphics, 0, 0 + wipePosition + wipeLines, 240, 320 + wipePosition);
				break;

			default:
				break;
			}

			graphics.drawImage(currentImage, 0, 0, 0);
			graphics.setClip(0, 0, 240, 320);
			return;
		}
		transitionDone = true;
		// wipeStep is reset so the next wipe starts again from its first frame.
		wipeStep = 0;
	}

	public final void showNotify()
	{
		visible = true;
		// No timer is started while loading; loadResources calls showNotify itself once it sets
		// screenState to 2.
		if(timer == null && screenState != 9)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				private final PuzzleCanvas canvas;

				{
					canvas = PuzzleCanvas.this;
				}

				public final void run()
				{
					// Skips ticks after hideNotify cleared the field.
					if(canvas.timer != null)
					{
						canvas.keepLightOn(true);
						canvas.tickCounter++;
						// A repaint is only requested when the previous paint has finished; ticks
						// counted meanwhile make paint chain another frame.
						if(canvas.paintState == 1)
						{
							canvas.tickCounter = 0;
							canvas.paintState = 0;
							canvas.repaint(0, 0, 240, 320);
						}
					}
				}
			}, 1L, 45L);
		}
		// A key held while the canvas was hidden is treated as released, so nothing auto-repeats.
		keyUp = true;
	}

	public final void hideNotify()
	{
		visible = false;
		if(timer != null)
		{
			// Cancelling drops the tick loop; showNotify makes a new Timer since a cancelled one
			// cannot be reused.
			timer.cancel();
			timer = null;
		}
	}

	public final synchronized void paint(Graphics g1)
	{
		try
		{
			// Only paints requested by the tick handshake or advanceLoading draw; others find
			// paintState 1 or 2 and draw nothing.
			if(paintState == 0)
			{
				paintState = 2;
				setClipRect(g1, 0, 0, 240, 320);
				if(screenState != 9)
				{
					// The recorded key is handled before drawing, so its state changes show in
					// this frame.
					if(keyPending) handleKey(lastKey, lastAction, g1);

					switch(screenState)
					{
					case 2:
						drawSplash(g1);
						break;

					case 3:
						drawView(g1);
						break;

					case 4:
						// Exit path: the timer is stopped before the application quits.
						hideNotify();
						DiamondMIDlet.quit();
						return;

					case 5:
						updateFrame(g1, bufferGraphics);
						break;

					case 6:
						drawZoom(g1, zoom);
						break;

					case 7:
						drawPan(g1);
						break;

					case 8:
						drawDialog(g1);
						setClipRect(g1, 0, 0, 240, 320);
						break;

					default:
						break;
					}
					drawIdleHint(g1);

					// With the bar hidden, the hint icon sits in the frame's bottom-left gap that
					// drawFrame leaves open while hintVisible is set.
					if(!barShown && hintVisible)
					{
						drawFrame(g1);
						g1.drawImage(hintIcon, 1, 294, 0);
					}
					if(blinkRequested) drawBlink(g1, menuSlot);

					keyPending = false;
					paintState = 1;
					// Ticks that arrived while painting start the next frame at once instead of
					// waiting for another tick.
					if(tickCounter > 0)
					{
						tickCounter = 0;
						paintState = 0;
						repaint(0, 0, 240, 320);
					}
				}
				else
				{
					if(pixels != null && pixelCopy != null)
					{
						// Loading screen: pixels are drawn as 240 x 320, so the loading picture
						// must be that size.
						g1.drawRGB(pixels, 0, 240, 0, 0, 240, 320, false);
						drawProgressBar(g1, loadStage);
					}
					keyPending = false;
					paintState = 1;
				}
				Thread.yield();
			}
		}
		catch(Throwable throwable)
		{
			logError(throwable.toString());
		}
	}

	private void drawProgressBar(Graphics graphics, int stage)
	{
		graphics.setColor(0xFFFF66);
		// Fill width is stage * 185 / 47, so stage 10 gives 39 pixels and stage 47 the full 185.
		graphics.fillRect(28, 209, (stage * 185) / 47, 1);
		graphics.setColor(0xFFCC00);
		graphics.fillRect(28, 210, (stage * 185) / 47, 1);
	}

	public static final int nextRandom()
	{
		if(seed == 0)
		{
			// Seeds from the clock, retrying until the seed is nonzero.
			do seed = (int)System.currentTimeMillis(); while(seed == 0);
		}
		// Multiplicative step modulo 2796203; after the first call |seed| stays below the modulus,
		// so 125 * seed fits in an int, and the result is 0 to 2796202.
		return Math.abs(seed = seed * 125 % 2796203);
	}

	// each sparkle uses four entries: delay, phase, x, y
	public static final void updateSparkles(Graphics graphics, int data[], int numSparkles, int left, int top, int width, int height, int minDelay, int delayRange)
	{
		for(int sparkleId = 0; sparkleId < numSparkles; sparkleId++)
		{
			int sparkleIndex = sparkleId << 2;
			// The delay counts down each call; once negative the sparkle is animating.
			if(--data[sparkleIndex] < 0)
			{
				// Phase counts 15 down to 0; below 0 the sparkle respawns with delay minDelay to
				// minDelay + delayRange - 1, phase 16 and a random spot in the rectangle.
				int phase = --data[sparkleIndex + 1];

				if(phase < 0)
				{
					data[sparkleIndex] = nextRandom() % delayRange + minDelay;
					data[sparkleIndex + 1] = 16;
					data[sparkleIndex + 2] = nextRandom() % width + left;
					data[sparkleIndex + 3] = nextRandom() % height + top;
				}
				else
				{
					int x = data[sparkleIndex + 2];
					int y = data[sparkleIndex + 3];
					graphics.setColor(0xFFFFFF);
					// phase >> 1 grows and shrinks the cross: 7 and 6 small, 5 medium, 4 and 3
					// large with a filled centre, 2 medium, 1 small, 0 nothing.
					switch(phase >> 1)
					{
					case 1:
					case 6:
					case 7:
						graphics.drawLine(x, y + 1, x + 2, y + 1);
						graphics.drawLine(x + 1, y, x + 1, y + 2);
						break;

					case 2:
					case 5:
						graphics.drawLine(x - 1, y + 1, x + 3, y + 1);
						graphics.drawLine(x + 1, y - 1, x + 1, y + 3);
						break;

					case 3:
					case 4:
						graphics.drawLine(x - 2, y + 1, x + 4, y + 1);
						graphics.drawLine(x + 1, y - 2, x + 1, y + 4);
						graphics.fillRect(x, y, 3, 3);
						break;

					default:
						break;
					}
				}
			}
		}
	}

	public final void drawFrame(Graphics graphics)
	{
		graphics.setColor(0);
		// While the hint icon is shown the left line stops above y 294 and the bottom line starts
		// at x 26, leaving its 25 x 25 corner open.
		int leftEnd = hintVisible ? 294 : 320;
		int bottomStart = hintVisible ? 26 : 0;

		graphics.drawLine(1, 10, 1, leftEnd - 1);
		graphics.drawLine(238, 0, 238, 320);
		graphics.drawLine(2, 1, 238, 1);
		graphics.drawLine(bottomStart, 318, 240, 318);

		graphics.setColor(0xB7BFFF);
		graphics.drawRect(0, 0, 239, 319);

		graphics.drawImage(slots[31], 1, 1, 0);
		graphics.drawImage(slots[34], 1, 1, 0);
		graphics.drawImage(slots[32], 229, 1, 0);
		graphics.drawImage(slots[34], 238, 1, 0);

		if(!hintVisible)
		{
			graphics.drawImage(slots[31], 1, 318, 0);
			graphics.drawImage(slots[33], 1, 309, 0);
		}

		graphics.drawImage(slots[32], 229, 318, 0);
		graphics.drawImage(slots[33], 238, 309, 0);
	}

	public final void applyMenuChoice(int choice)
	{
		switch(choice)
		{
		// Choice 0 swaps slot 1 to row 2's icon with state 1; choice 1 swaps back to row 1.
		case 0:
			menuItems[2][1] = 1;
			menuItems[2][2] = 1;
			menuItems[1][2] = 0;
			break;

		case 1:
			menuItems[1][1] = 1;
			menuItems[2][2] = 0;
			menuItems[1][2] = 1;
			break;

		default:
			break;
		}
		// Clears the pending choice so drawView stops animating it.
		pendingChoice = 2;
		choiceFrame = 0;
	}

	public final void drawView(Graphics graphics)
	{
		graphics.drawImage(bufferImage, 0, 0, 0);
		drawFrame(graphics);

		switch(barState)
		{
		case 4:
			// State 4 redraws all seven slots into the bar image, then falls into the slide-in.
			for(int slot = 0; slot < 7; slot++) drawMenuItem(barGraphics, slot);
			barState = 0;

		// barY runs 314, 308, 302, 296, 290 over frames 1 to 5, ending at the bar's resting top.
		case 0:
			// bar slides in
			graphics.drawImage(slots[35], 0, barY = 320 - 30 * ++barFrame / 5, 0);
			if(barFrame >= 5)
			{
				barFrame = 0;
				// A pan interrupted by the bar toggle resumes with limits for the current zoom.
				if(savedState == 7)
				{
					recomputeLimits();
					screenState = 7;
					savedState = 0;
				}
				// Row 7 is slot 6: state 1 if the cursor is on it, else 0.
				menuItems[7][1] = layoutIndex == 6 ? 1 : 0;
				drawMenuItem(barGraphics, 6);
				barState = 1;
				return;
			}
			break;

		case 1:
			if(barShown)
			{
				graphics.drawImage(slots[35], 0, 290, 0);
				// An open submenu's icons are redrawn above the bar each frame.
				if(submenu != 3)
				{
					drawIconRow(graphics, submenu);
				}
			}

			// Frames with choiceFrame 0 to 3 show the slot pressed; the fifth applies the choice.
			if(pendingChoice != 2)
			{
				int row = pendingChoice == 0 ? 1 : 2;
				if(choiceFrame++ >= 4)
				{
					slideshowActive = pendingChoice == 0;
					applyMenuChoice(pendingChoice);
				}
				else
				{
					menuItems[row][1] = 2;
				}
				drawMenuItem(barGraphics, layoutIndex);
				return;
			}

			// Each resting frame counts; after 40, at least 40 ticks of 45 ms, the next picture
			// slides in with direction -1.
			if(slideshowActive && ++slideshowTimer >= 40)
			{
				previousImageIndex = imageIndex;
				screenState = 5;
				imageIndex = (imageIndex + 1) % 8;
				direction = -1;
				slideshowTimer = 0;
				return;
			}
			break;

		case 2:
			// bar slides out
			menuItems[7][1] = 2;
			drawMenuItem(barGraphics, 6);
			// barY runs 296, 302, 308, 314, 320, taking the bar off the bottom.
			graphics.drawImage(slots[35], 0, barY = 320 - 30 * (5 - ++barFrame) / 5, 0);
			if(barFrame >= 5)
			{
				menuItems[7][1] = layoutIndex == 6 ? 1 : 0;
				updateHintIcon(submenu, 0x80000000);
				barFrame = 0;
				if(savedState == 7)
				{
					recomputeLimits();
					screenState = 7;
					savedState = 0;
				}
				barState = 1;
			}
			break;

		default:
			break;
		}
	}

	public final void resetState()
	{
		zoom = 10000;
		// State 4 makes the next view frame redraw every bar icon and slide the bar in.
		barState = 4;
		screenState = 3;
		barFrame = 0;
	}

	public final void accumulateTime(long now)
	{
		idleTime += now - lastTime;
		lastTime = now;
	}

	public final void resetIdleTime()
	{
		idleTime = 0L;
		// The hint shows only while the bar is hidden.
		hintVisible = !barShown;
		lastTime = System.currentTimeMillis();
	}

	public final void drawIdleHint(Graphics graphics)
	{
		if(!barShown)
		{
			// A pending or held key counts as activity and restarts the idle time.
			if(keyPending || !keyUp)
			{
				resetIdleTime();
			}

			accumulateTime(System.currentTimeMillis());

			// After 5 s idle the hint area is erased once by redrawing the picture and frame
			// clipped to the icon's 25 x 25 square.
			if(idleTime > 5000L)
			{
				if(hintVisible)
				{
					hintVisible = false;
					setClipRect(graphics, 1, 294, 25, 25);
					graphics.drawImage(bufferImage, 0, 0, 0);
					drawFrame(graphics);
				}
				hintVisible = false;
			}
		}
	}

	public final void loadResources()
	{
		screenState = 9;
		// "/g" holds records of an unsigned 16-bit length followed by that many image bytes: the
		// loading picture first, then the 46 slot images.
		DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/g"));

		try
		{
			byte loadingData[] = new byte[datainputstream.readUnsignedShort()];
			datainputstream.readFully(loadingData);

			loadingImage = Image.createImage(loadingData, 0, loadingData.length);

			int width = loadingImage.getWidth();
			int height = loadingImage.getHeight();

			bufferImage = Image.createImage(240, 320);
			bufferGraphics = bufferImage.getGraphics();
			pixels = new int[height * width];
			// Keeps the loading picture as ints so paint can draw it with drawRGB while the rest
			// loads.
			copyImagePixels(loadingImage, pixels, width, width, height);

			loadingImage = null;
			collectGarbage();

			pixelCopy = new int[width * height];

			// Busy-waits until the platform calls showNotify, since paint only runs for a shown
			// canvas.
			display.setCurrent(this);
			while(!visible) Thread.yield();
			currentImage = loadImage(imageIndex);

			slots = new Image[46];
			// Each advanceLoading call paints the progress bar synchronously; 50 calls are made
			// here, so the bar reaches its cap of 47 before the end.
			advanceLoading();
			for(int i = 0; i < 46; i++)
			{
				byte data[] = new byte[datainputstream.readUnsignedShort()];
				datainputstream.readFully(data);
				slots[i] = Image.createImage(data, 0, data.length);
				advanceLoading();
			}

			// the menu bar is drawn into its own mutable image
			Image image = Image.createImage(240, 30);
			// barGraphics keeps drawing icons onto this mutable image, which from now on is what
			// slots[35] draws.
			barGraphics = image.getGraphics();
			barGraphics.drawImage(slots[35], 0, 0, 0);
			slots[35] = image;
			advanceLoading();
			datainputstream.close();

			advanceLoading();

			// The progress bar is baked into pixels, which are then read back from bufferImage as
			// 240 x 320.
			bufferGraphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, false);
			drawProgressBar(bufferGraphics, loadStage);

			copyImagePixels(bufferImage, pixels, 240, 240, 320);
			collectGarbage();
			advanceLoading();

			collectGarbage();
			// The next painted frame starts the splash sequence.
			screenState = 2;

			// bufferImage now holds the first picture centred, ready for the view.
			bufferGraphics.drawImage(currentImage, -cameraX + 120, -cameraY + 160, 0);
			showNotify();
		}
		catch(Throwable throwable)
		{
			logError(throwable.toString());
		}
	}

	public final void advanceLoading()
		throws Exception
	{
		// Capped at 47, the drawProgressBar divisor.
		loadStage += loadStage < 47 ? 1 : 0;
		paintState = 0;
		repaint(0, 0, 240, 320);
		// No timer runs during loading, so the repaint is forced through synchronously.
		serviceRepaints();
	}

	private final void drawBackdrop(Graphics gfx)
	{
		gfx.setColor(0xFFFFFF);
		gfx.fillRect(0, 0, 240, 320);

		int x = 0;
		int y = 0;

		if(splashImage != null)
		{
			// Centres the picture: (240 - width) >> 1 and (320 - height) >> 1.
			gfx.drawImage(splashImage, x = 240 - splashWidth >> 1, y = 320 - splashHeight >> 1, 0);
		}

		// Entry splashIndex * 3 + splashStage - 1, so splash 1 in stage 2 reads index 4, 5000 ms.
		int timing = SPLASH_TIMINGS[splashIndex * 3 + splashStage - 1];

		// Stage 2 waits on the clock; stages 1 and 3 count paints.
		if(splashStage != 1 && splashStage != 3)
		{
			if(splashStage == 2 && System.currentTimeMillis() - splashTime >= timing)
			{
				splashStage = 3;
				splashCounter = 0;
			}
		}
		else
		{
			// The picture is drawn again from the int copy each counted frame.
			System.arraycopy(pixels, 0, pixelCopy, 0, pixels.length);
			gfx.drawRGB(pixelCopy, 0, splashWidth, x, y, splashWidth, splashHeight, false);

			if(splashCounter++ >= timing)
			{
				// Stage 1 moves to 2 and 3 moves to 4, restarting the counter and the stage timer.
				splashStage = splashStage == 1 ? 2 : splashStage == 3 ? 4 : 3;
				splashCounter = 0;
				splashTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Copies row by row so only one row of temporary memory is needed. Destination rows are width
	 * apart, and every caller passes scanlength equal to width.
	 */
	private void copyImagePixels(Image image, int pixels[], int scanlength, int width, int height)
	{
		// One row buffer is allocated per call and reused for every row.
		int row[] = new int[width];

		for(int y = 0; y < height; y++)
		{
			image.getRGB(row, 0, scanlength, 0, y, width, 1);
			System.arraycopy(row, 0, pixels, y * width, width);
		}
		collectGarbage();
	}

	public final void drawSplash(Graphics graphics)
	{
		switch(splashStage)
		{
		case 0:
			{
				// "/s" holds length-prefixed records, one per splash; earlier ones are skipped by
				// their lengths.
				DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/s"));
				try
				{
					for(int i = 0; i < splashIndex; i++) datainputstream.skip(datainputstream.readUnsignedShort());

					byte data[] = new byte[datainputstream.readShort()];
					datainputstream.readFully(data);
					datainputstream.close();

					// Old buffers are dropped and collected before the next picture is decoded, so
					// two sets are never held together.
					pixelCopy = null;
					pixels = null;
					splashImage = null;
					collectGarbage();

					splashImage = Image.createImage(data, 0, data.length);
					splashWidth = splashImage.getWidth();
					splashHeight = splashImage.getHeight();

					pixels = new int[splashWidth * splashHeight];
					copyImagePixels(splashImage, pixels, splashWidth, splashWidth, splashHeight);

					pixelCopy = new int[splashWidth * splashHeight];
				}
				catch(Exception exception)
				{
					logError(exception.toString());
				}
				// Falls through so the new picture is drawn in the same paint.
				splashStage = 1;
			}

		case 1:
		case 2:
		case 3:
			drawBackdrop(graphics);
			// Sparkles only play during splash 1's timed hold.
			if(splashIndex == 1 && splashStage == 2)
				updateSparkles(graphics, sparkles, 16, 0, 0, 240, 320, 1, 15);
			break;

		case 4:
			splashCounter = 0;
			splashImage = null;
			pixels = null;
			pixelCopy = null;
			collectGarbage();
			splashStage = 0;
			// Splash 0 leads to splash 1; splash 1 clears the screen and hands over to the view
			// with a fresh bar.
			switch(splashIndex)
			{
			case 0:
				splashIndex = 1;
				break;

			case 1:
			case 2:
				clearScreen(graphics);
				splashIndex = 0;
				resetState();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		// Any key jumps to the end of splash 1, so the next paint enters the view.
		if(keyPending)
		{
			splashIndex = 1;
			splashStage = 4;
		}
	}

	private final void clearScreen(Graphics graphics)
	{
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, 240, 320);
	}

	public final void drawZoom(Graphics graphics, int zoomLevel)
	{
		switch(zoomStage)
		{
		case 0:
			// Stage 0 shows the current picture unchanged for one frame before resampling starts.
			drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
			if(barShown) graphics.drawImage(slots[35], 0, 290, 0);

			zoomStage = 1;
			return;

		case 1:
			// First zoom from a decoded image: its pixels are copied out and the Image freed,
			// leaving two 76800-int buffers (240 x 320) instead.
			if(imageMode != 0)
			{
				previousImage = null;
				collectGarbage();

				if(sourcePixels == null) sourcePixels = new int[76800];
				collectGarbage();

				copyImagePixels(currentImage, sourcePixels, 240, 240, 320);
				currentImage = null;
				collectGarbage();

				if(zoomPixels == null) zoomPixels = new int[76800];
				collectGarbage();

				imageMode = 0;
			}
			// Falls through so the first pass runs in the same paint.
			zoomStage = 2;

		case 2:
			if(zoomPass < 4)
			{
				// each pass fills one pixel of every 2x2 block
				int pass = passOrder[zoomPass++ % 4];
				int offsetX = pass % 2;
				int offsetY = pass / 2;
				// Source left edge: half the sampled width left of the camera; at zoom 5000 and
				// cameraX 120 that is 60.
				int startX = cameraX - (240 * zoomLevel / 10000 >> 1);
				int startY = cameraY - (320 * zoomLevel / 10000 >> 1);

				// An index past either buffer throws, which ends this pass early and leaves its
				// remaining pixels unchanged.
				try
				{
					// Source step per screen pixel in 8 fractional bits: zoom 5000 gives 128, so
					// screen x 100 reads source x 60 + 50 = 110.
					int zoomFactor = (zoomLevel << 8) / 10000;
					for(int y = offsetY; y < 320; y += 2)
					{
						int srcRow = (startY + zoomLevel * y / 10000) * 240;
						int targetOffset = y * 240;
						for(int x = offsetX; x < 240; x += 2)
						{
							zoomPixels[targetOffset + x] = sourcePixels[startX + (zoomFactor * x >> 8) + srcRow] | 0xff000000;
						}
					}
				}
				catch(Exception e)
				{
					// pixels outside the source are skipped
				}

				// Each pass redraws the whole buffer, so the picture sharpens over four paints.
				drawPixelRegion(bufferGraphics, 0, 240, 0, 0, 240, 320);
				graphics.drawImage(bufferImage, 0, 0, 0);
				if(barShown)
				{
					graphics.drawImage(slots[35], 0, 290, 0);
					return;
				}
			}
			else if(screenState == 7 || zoomPass >= 4)
			{
				// Fire held on slot 3 repeats the zoom slot's action once the picture is complete.
				if(!keyUp && lastAction == 8 && layoutIndex == 3 && !inputLocked)
				{
					zoomPass = 0;
					handleKey(lastKey, lastAction, graphics);
					return;
				}

				if(screenState != 7)
				{
					// A zoom reset made before a slide goes on to the transition unless it came
					// from slot 1 by the menu; choiceFrame 4 applies the pending slideshow choice
					// on the next view frame.
					if(savedState == 5)
					{
						screenState = layoutIndex == 1 && !inputLocked ? 3 : 5;
						choiceFrame = 4;
						savedState = 3;
						barState = 1;
						resetView();
					}
					else
					{
						screenState = 3;
					}
					zoomStage = 0;
				}
				// In pan the passes restart each time, so the picture keeps resampling as the
				// camera moves.
				zoomPass = 0;
				if(layoutIndex == 3)
				{
					menuItems[menuSlot][1] = 1;
					drawMenuItem(barGraphics, layoutIndex);
				}
			}
			break;

		default:
			break;
		}
	}

	public final void resetView()
	{
		zoomedOut = true;
		zoomStage = 0;
		zoom = 10000;

		cameraX = 120;
		cameraY = 160;
		clampView();
	}

	public final void handleSelect(Graphics graphics)
	{
		switch(screenState)
		{
		case 3:
			if(barState == 1)
			{
				// Only a resting bar toggles; the bar slides out if it was shown, else in.
				barState = barShown ? 2 : 0;
				barShown = !barShown;
				hintVisible = false;

				if(submenu != 3)
				{
					// Offset 482 is 2 * 240 + 2, pixel (2, 2): the picture above the bar is
					// redrawn to erase the submenu column.
					drawPixelRegion(graphics, 482, 240, 2, 2, 236, 288);
					closeSubmenu(submenuIndex);
				}
			}
			break;

		case 5:
			// During a transition the toggle waits until updateFrame finishes it.
			toggleBarPending = true;
			break;

		case 7:
			// Pan: the arrows are erased and savedState 7 makes drawView resume panning when the
			// bar animation ends.
			drawCorners(graphics);
			arrowBlink = 10;
			toggleBarPending = false;
			savedState = 7;
			screenState = 3;
			barState = barShown ? 2 : 0;
			barShown = !barShown;
			break;

		default:
			break;
		}
		// Hiding the bar starts the idle hint and refreshes its icon, except during a transition.
		if(!barShown)
		{
			resetIdleTime();
			if(screenState != 5)
			{
				updateHintIcon(submenu, 0x80000000);
			}
		}
		else
		{
			hintVisible = false;
			menuItems[7][1] = 2;
		}
	}

	public final void drawCorners(Graphics graphics)
	{
		int sideY = barShown ? 145 : 160;
		int bottomY = barShown ? 281 : 311;

		// Offsets are y * 240 + x into the zoom buffer: the left arrow at y 145 starts at 34802,
		// the right one at x 231 = 240 - 2 - 7.
		drawPixelRegion(graphics, sideY * 240 + 2, 240, 2, sideY, 7, 8);
		drawPixelRegion(graphics, sideY * 240 + 240 - 2 - 7, 240, 231, sideY, 7, 8);

		drawPixelRegion(graphics, bottomY * 240 + 116, 240, 116, bottomY, 7, 7);
		// 596 is 2 * 240 + 116, the top arrow at (116, 2).
		drawPixelRegion(graphics, 596, 240, 116, 2, 7, 8);
	}

	public final void drawPan(Graphics graphics)
	{
		// The same view-space centre clampView computes, through 8 extra fractional bits.
		int viewX = (cameraX * 10000 << 8) / zoom >> 8;
		int viewY = (cameraY * 10000 << 8) / zoom >> 8;
		drawZoom(graphics, zoom);

		arrowY = barShown ? 145 : 160;
		arrowBottomY = barShown ? 281 : 311;
		// blinking scroll arrows
		if((arrowBlink++ & 0xf) < 8)
		{
			// An arrow is drawn only while more picture lies beyond that edge; arrowBlink shows
			// them 8 of every 16 paints.
			if(viewX < maxX) graphics.drawImage(slots[36], 231, arrowY, 0);
			// Transforms 6, 3 and 5 are the MIDP Sprite rotations by 270, 180 and 90 degrees,
			// turning the one arrow image toward each edge.
			if(viewY > minY) graphics.drawRegion(slots[36], 0, 0, 7, 7, 6, 116, 2, 0);
			if(viewX > minX) graphics.drawRegion(slots[36], 0, 0, 7, 7, 3, 2, arrowY, 0);
			if(viewY < maxY) graphics.drawRegion(slots[36], 0, 0, 7, 7, 5, 116, arrowBottomY, 0);
		}

		if(!keyUp && (lastAction == 2 || lastAction == 5 || lastAction == 1 || lastAction == 6))
		{
			// Held direction keys accelerate: scrollCount 0 to 2 gives step 2, 3 to 5 gives 3,
			// reaching 6 from 12 on.
			scrollStep = Math.min(Math.abs(scrollCount++ / 3) + 2, 6);
			handleKey(lastKey, lastAction, graphics);
		}
	}

	private final void recomputeLimits()
	{
		// Scaled picture size minus half the screen minus 1, in view space.
		maxX = 2400000 / zoom - 120 - 1;
		maxY = 3200000 / zoom - 160 - 1;
	}

	public final void updateHintIcon(int menu, int reserved)
	{
		int row = layoutIndex > 1 ? layoutIndex + 1 : layoutIndex;
		int shownRow = row + (menuItems[row][2] == 1 ? 0 : 1);
		// With a submenu open the hint shows its selected item instead of the bar slot.
		Image image = submenu == 3 ? slots[ICON_FRAMES[menuItems[shownRow][0]][menuItems[shownRow][1]]]
				: slots[ICON_FRAMES[submenuState[menu][submenuIndex << 1]][submenuState[menu][(submenuIndex << 1) + 1]]];
		hintIcon = image;
		copyImagePixels(image, iconPixels, 25, 25, 25);
	}

	public final void moveCursor(Graphics graphics)
	{
		previousIndex = layoutIndex;
		int previousShift = layoutIndex > 1 ? 1 : 0;
		// Clears the old slot's cursor state through the same slot-to-row shift.
		menuItems[previousIndex + previousShift][1] = 0;
		// Left steps back and anything else forward, wrapping over seven slots: slot 0 with left
		// goes to 6.
		layoutIndex = lastAction == 2 ? (7 + layoutIndex - 1) % 7 : (layoutIndex + 1) % 7;

		int shift = layoutIndex > 1 ? 1 : 0;
		menuItems[layoutIndex + shift][1] = 1;

		drawMenuItem(barGraphics, previousIndex);
		drawMenuItem(barGraphics, layoutIndex);
	}

	public final void drawIconRow(Graphics gfx, int menu)
	{
		for(int i = 0; i < SUBMENU_ITEMS[menuSlot].length; i++)
		{
			// Item i is drawn 25 pixels above item i - 1: at bar top 290 plus the slot's y 3, item
			// 0 at 293, item 1 at 268.
			gfx.drawImage(slots[ICON_FRAMES[submenuState[menu][i << 1]][submenuState[menu][(i << 1) + 1]]],
					menuItems[menuSlot][4], 290 - 25 * i + menuItems[menuSlot][5], 0);
		}
	}

	public final void chooseSubmenuItem(int menu, int item, int slot)
	{
		int row = slot > 1 ? slot + 1 : slot;
		int itemCount = SUBMENU_ITEMS[row].length;

		// The chosen icon becomes both the bar slot's icon and submenu entry 0, each with state 1.
		menuItems[row][0] = submenuState[menu][0] = submenuState[menu][item << 1];
		menuItems[row][1] = submenuState[menu][1] = 1;

		// the chosen item moves to the front, the others follow
		int target = itemCount - 1;
		// Refills entries 1 onward from the fixed list without the chosen id: choosing 11 from
		// {10, 11, 9} gives 11, 10, 9.
		for(int i = itemCount - 1; i >= 0; i--)
		{
			if(submenuState[menu][0] != SUBMENU_ITEMS[row][i])
			{
				submenuState[menu][target << 1] = SUBMENU_ITEMS[row][i];
				submenuState[menu][(target << 1) + 1] = 0;
				target--;
			}
		}
	}

	public final void moveSubmenuCursor(int menu)
	{
		int max = SUBMENU_ITEMS[menuSlot].length;
		// Opening with the bar shown leaves index -1, so the first up press lands on item 0.
		previousSubmenuIndex = submenuIndex >= 0 ? submenuIndex : 0;
		// Up moves one item higher in the column, wrapping; down moves back.
		submenuIndex = lastAction == 1 ? (submenuIndex + 1) % max : (submenuIndex + max - 1) % max;

		submenuState[menu][2 * previousSubmenuIndex + 1] = 0;
		submenuState[menu][2 * submenuIndex + 1] = 1;

		if(submenuIndex != previousSubmenuIndex && !barShown) updateHintIcon(menu, 0x80000000);
	}

	public final void clampView()
	{
		int viewX = cameraX * 10000 / zoom;
		int viewY = cameraY * 10000 / zoom;

		// A centre too far left snaps back: at zoom 5000 cameraX 50 gives view 100, so cameraX
		// becomes 60.
		if(viewX <= 120)
		{
			cameraX = zoom <= 10000 ? 120 * zoom / 10000 : 120;
		}
		else if(viewX >= maxX)
		{
			cameraX = zoom <= 10000 ? maxX * zoom / 10000 : 120;
		}

		if(viewY <= 160)
		{
			cameraY = zoom <= 10000 ? 160 * zoom / 10000 : 160;
			return;
		}
		if(viewY > maxY)
		{
			cameraY = zoom <= 10000 ? maxY * zoom / 10000 : 160;
		}
	}

	public final void applyAction(int row, int action, Graphics graphics, boolean byKey)
	{
		zoomPass = 0;

		switch(action)
		{
		case 9:
			// Action 9 restores zoom 10000; when already there and no slide waits, the blink shows
			// there is nothing to do.
			if(zoom == 10000 && savedState != 5)
			{
				requestBlink();
				break;
			}
			zoomedOut = true;
			zoom = 10001;
			screenState = 6;
			if(!byKey) menuItems[row][1] = 2;
			break;

		case 10:
			// Zoom in lowers zoom by 1001 below 10000, so 10000 becomes 8999; from above 10000 it
			// lands on 10000.
			zoom--;
			zoomedOut = false;
			if(zoom > 1000)
			{
				if(!byKey)
				{
					// A menu zoom-in also resets the pan slot's and submenu 1's icon states.
					submenuState[2][3] = submenuState[2][5] = menuItems[5][1] = 0;
					submenuState[1][1] = 1;
					menuItems[row][1] = 2;
				}
				screenState = 6;
				zoom -= zoom > 10000 ? zoom - 10000 : 1000;
				break;
			}
			if(!byKey)
			{
				requestBlink();
			}
			break;

		case 11:
			if(!zoomedOut)
			{
				// Zoom out adds 1000; once the picture no longer exceeds the screen, as at 8999 +
				// 1000 = 9999 where 2400000 / 9999 is 240, it stops at 9999 and sets zoomedOut.
				zoom += zoom < 10000 ? 1000 : 3000;
				if(2400000 / zoom <= 240 || 3200000 / zoom <= 320)
				{
					zoom = 9999;
					zoomedOut = true;
				}
				screenState = 6;
				if(!byKey) menuItems[row][1] = 2;
				break;
			}
			if(!byKey)
			{
				requestBlink();
			}
			break;

		default:
			break;
		}

		recomputeLimits();
		// Zooming out or resetting can push the centre past the new limits, so it is clamped.
		if(action == 9 || action == 11) clampView();
		if(savedState != 5)
		{
			drawMenuItem(barGraphics, 4);
		}
	}

	public final void closeSubmenu(int item)
	{
		// The item's highlight moves back to entry 0 before the submenu closes.
		submenuState[submenu][(item << 1) + 1] = 0;
		submenuState[submenu][1] = 1;
		submenu = 3;
		submenuIndex = 0;
	}

	public final void drawPixelRegion(Graphics graphics, int offset, int scanlength, int x, int y, int width, int height)
	{
		switch(imageMode)
		{
		case 0:
			// processAlpha is true, so the buffer pixels carry the opaque alpha set when they were
			// filled.
			graphics.drawRGB(zoomPixels, offset, scanlength, x, y, width, height, true);
			break;

		case 1:
			// Image mode draws the whole picture at the camera position, whatever the region
			// arguments.
			graphics.drawImage(currentImage, 0 - cameraX + 120, 0 - cameraY + 160, 0);
			break;

		default:
			break;
		}
		drawFrame(graphics);
	}

	public final void drawButtons(Graphics gfx)
	{
		// Left at x 69, right at 147, middle at 108.
		gfx.drawImage(slots[buttonIds[buttonIndex][0]], 69, 147, 0);
		gfx.drawImage(slots[buttonIds[buttonIndex][1]], 147, 147, 0);
		gfx.drawImage(slots[buttonIds[buttonIndex][2]], 108, 147, 0);
	}

	private void drawDialogBox(Graphics gfx, int boxWidth, int boxHeight)
	{
		gfx.setColor(0x202020);
		// Shadow one pixel down and right, under a clipped box.
		gfx.fillRect(dialogX + 1, dialogY + 1, boxWidth, boxHeight);
		setClipRect(gfx, dialogX, dialogY, boxWidth, boxHeight);
		gfx.setColor(0x99111177);
		gfx.fillRect(dialogX, dialogY, boxWidth - 1, boxHeight - 1);
		gfx.setColor(0xB7BFFF);
		gfx.drawRect(dialogX, dialogY, boxWidth - 1, boxHeight - 1);
		drawButtons(gfx);
	}

	public final void drawDialog(Graphics gfx)
	{
		gfx.drawImage(bufferImage, 0, 0, 0);
		drawFrame(gfx);

		if(barShown) gfx.drawImage(slots[35], 0, 290, 0);

		// Five frames each way: w = 125 * frame / 5 and h = 50 * frame / 5, centred, so frame 2 is
		// 50 x 20 at (95, 150).
		if(dialogOpening && dialogFrame < 5 || !dialogOpening && dialogFrame > 0)
		{
			int w = 125 * (dialogFrame += dialogOpening ? 1 : -1) / 5;
			int h = 50 * dialogFrame / 5;
			dialogX = 240 - w >> 1;
			dialogY = 320 - h >> 1;
			drawDialogBox(gfx, w, h);
			return;
		}
		// Fully open: the box stays drawn until a button closes it.
		if(dialogOpening)
		{
			drawDialogBox(gfx, 125, 50);
			return;
		}
		// Closed: the state saved when the dialog opened comes back.
		screenState = savedState;
		savedState = 3;

		// A bar animation cut short by the dialog is put to rest with slot 6 redrawn.
		if(barState == 0 || barState == 2)
		{
			barState = 1;
			menuItems[7][1] = layoutIndex == 6 ? 1 : 0;
			drawMenuItem(barGraphics, 6);
		}
		barFrame = 0;
		dialogFrame = 0;
		dialogOpening = true;
	}

	public final void startSlide(int slot, int row, Graphics graphics, boolean byKey)
	{
		toggleBarPending = false;

		// A zoomed picture is reset first; savedState 5 makes drawZoom continue into the
		// transition.
		if(imageMode == 0)
		{
			cameraX = 120;
			cameraY = 160;
			screenState = 6;
			savedState = 5;
			applyAction(row, 9, graphics, byKey);
		}
		else
		{
			screenState = 5;
		}

		previousImageIndex = imageIndex;
		direction = slot == 0 ? 1 : -1;
		// Slot 0 steps back, wrapping: index 0 goes to 7.
		imageIndex = slot == 0 ? (8 + imageIndex - 1) % 8 : (imageIndex + 1) % 8;
	}

	public final void handleKey(int keyCode, int gameAction, Graphics graphics)
	{
		if(!inputLocked)
		{
			// menuSlot is the menuItems row of the cursor slot.
			menuSlot = layoutIndex > 1 ? layoutIndex + 1 : layoutIndex;
			keySwitch:
			switch(keyCode)
			{
			case -8:
				// Soft keys are ignored while the bar slides.
				if(screenState == 3 && (barState == 0 || barState == 2))
					break;
				// Outside the dialog, loading and splash, the key closes an open submenu, or else
				// opens the exit dialog.
				if(screenState != 8 && screenState != 9 && screenState != 2)
				{
					if(submenu != 3)
					{
						closeSubmenu(submenuIndex);
						drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
						return;
					}
					savedState = screenState;
					screenState = 8;
					return;
				}
				// In the open dialog, the first press selects button 1 and a second press with it
				// selected quits.
				if(screenState == 8 && dialogFrame == 5)
				{
					if(buttonIndex == 1)
					{
						screenState = 4;
						return;
					}
					buttonIndex = 1;
					return;
				}
				break;

			case -7:
				// Same handling as key -8.
				if(screenState == 3 && (barState == 0 || barState == 2))
					break;
				if(screenState != 8 && screenState != 9 && screenState != 2)
				{
					if(submenu != 3)
					{
						closeSubmenu(submenuIndex);
						drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
						return;
					}
					savedState = screenState;
					screenState = 8;
					return;
				}
				if(screenState == 8 && dialogFrame == 5)
				{
					if(buttonIndex == 1)
					{
						screenState = 4;
						return;
					}
					buttonIndex = 1;
					return;
				}
				break;

			// Pound toggles the bar.
			case 35:
				handleSelect(graphics);
				return;

			case 49:
			case 51:
				// '1' and '3' step to the previous or next picture from a resting view without the
				// slideshow, locking input until the transition ends.
				if(screenState == 3 && !slideshowActive && barState == 1)
				{
					int slideDirection = keyCode == 49 ? 0 : 2;
					inputLocked = true;
					startSlide(slideDirection, menuSlot, graphics, true);
					return;
				}
				break;

			case 55:
			case 57:
				if(screenState == 3 && !slideshowActive && barState == 1)
				{
					// '7' zooms in and '9' zooms out.
					int action = keyCode == 55 ? 10 : 11;
					applyAction(menuSlot, action, graphics, true);
					return;
				}
				break;

			default:
				switch(gameAction)
				{
				case 1:
					// Up on slot 3, 4 or 5 opens its submenu.
					if(submenu == 3 && savedState != 7 && screenState == 3 && barState == 1)
					{
						switch(layoutIndex)
						{
						case 3:
							submenu = 2;
							break;

						case 4:
							submenu = 1;
							break;

						case 5:
							submenu = 0;
							break;

						default:
							break;
						}
						submenuIndex = barShown ? -1 : 0;
					}
					if(submenu != 3) moveSubmenuCursor(submenu);

					if(screenState == 7)
					{
						// Pans by the full step if that keeps the centre 2 * step inside minY,
						// else by 1 if possible; at zoom 5000, cameraY 90 and step 2, 176 - 4 =
						// 172 >= 160 allows 2.
						int move = (cameraY - scrollStep) * 10000 / zoom - 2 * scrollStep >= minY ? scrollStep
								: (cameraY - 1) * 10000 / zoom >= minY ? 1 : 0;
						cameraY -= move;
						minY = move == 0 ? cameraY * 10000 / zoom : minY;
						return;
					}
					break;

				case 2:
					// Left or right cancels a running slideshow.
					if(slideshowActive && screenState != 8)
					{
						applyMenuChoice(1);
						drawMenuItem(barGraphics, layoutIndex);
						slideshowActive = false;
					}

					switch(screenState)
					{
					case 3:
						if(barState == 1)
						{
							if(submenu != 3)
							{
								drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
								closeSubmenu(submenuIndex);
							}
							moveCursor(graphics);
						}
						break;

					case 7:
						{
							int move = (cameraX - scrollStep) * 10000 / zoom >= minX ? scrollStep
									: (cameraX - 1) * 10000 / zoom >= minX ? 1 : 0;
							cameraX -= move;
							minX = move == 0 ? cameraX * 10000 / zoom : minX;
							break;
						}

					case 8:
						// Left moves the dialog selection one way and right the other, over three
						// buttons.
						buttonIndex = (buttonIndex + 1) % buttonIds.length;
						break;

					default:
						break;
					}
					return;

				case 5:
					if(slideshowActive && screenState != 8)
					{
						applyMenuChoice(1);
						drawMenuItem(barGraphics, layoutIndex);
						slideshowActive = false;
					}

					switch(screenState)
					{
					case 3:
						if(barState == 1)
						{
							if(submenu != 3)
							{
								drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
								closeSubmenu(submenuIndex);
							}
							moveCursor(graphics);
						}
						break;

					case 7:
						{
							int move = (cameraX + scrollStep) * 10000 / zoom <= maxX ? scrollStep
									: (cameraX + 1) * 10000 / zoom <= maxX ? 1 : 0;
							cameraX += move;
							maxX = move == 0 ? cameraX * 10000 / zoom : maxX;
							break;
						}

					case 8:
						buttonIndex = (buttonIndex + buttonIds.length - 1) % buttonIds.length;
						break;

					default:
						break;
					}
					return;

				case 6:
					if(submenu != 3) moveSubmenuCursor(submenu);

					if(screenState == 7)
					{
						int move = (cameraY + scrollStep) * 10000 / zoom + 2 * scrollStep <= maxY ? scrollStep
								: (cameraY + 1) * 10000 / zoom <= maxY ? 1 : 0;
						cameraY += move;
						maxY = move == 0 ? cameraY * 10000 / zoom : maxY;
						return;
					}
					break;

				case 8:
					switch(screenState)
					{
					case 3:
						if(submenu == 3)
						{
							if(barState == 1)
							{
								switch(layoutIndex)
								{
								case 0:
								case 2:
									if(!slideshowActive && barState == 1)
									{
										// Menu slides leave input unlocked, so other keys work
										// during them.
										menuItems[menuSlot][1] = 2;
										inputLocked = false;
										startSlide(layoutIndex, menuSlot, graphics, false);
									}
									break;

								case 1:
									// Slot 1 toggles the slideshow: pendingChoice 0 starts it and
									// 1 stops it, and slideshowTimer 40 makes the first advance
									// come on the first resting frame after the choice applies.
									if(imageMode == 0)
									{
										savedState = 5;
										screenState = 6;
										applyAction(menuSlot, 9, graphics, false);
									}
									// With the bar shown, the end of the next transition toggles
									// it; with the bar hidden and the slideshow running, the bar
									// comes back now.
									if(barShown)
									{
										toggleBarPending = true;
									}
									else if(slideshowActive)
									{
										handleSelect(graphics);
									}
									choiceFrame = 0;
									pendingChoice = slideshowActive ? 1 : 0;
									slideshowTimer = 40;
									break;

								case 3:
									// The slot's icon id is itself the action number 9, 10 or 11.
									applyAction(menuSlot, menuItems[menuSlot][0], graphics, false);
									break;

								case 4:
									// Panning is only offered while zoomed in.
									if(!zoomedOut)
									{
										recomputeLimits();
										screenState = 7;
										menuItems[menuSlot][1] = 2;
										break;
									}
									requestBlink();
									break;

								case 5:
									// Cycles four effects and shows the matching icon from
									// EFFECT_ICONS.
									effect = (effect + 1) % 4;
									menuItems[6][0] = EFFECT_ICONS[(effect << 1) + 1];
									break;

								case 6:
									handleSelect(graphics);
									break;

								default:
									break;
								}
								drawMenuItem(barGraphics, layoutIndex);
								return;
							}
							break;
						}

						switch(submenu)
						{
						case 0:
							chooseSubmenuItem(submenu, submenuIndex, 5);
							drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
							// Finds the effect whose icon matches the one now in entry 0.
							for(int i = 0; i < SUBMENU_ITEMS[menuSlot].length; i++)
							{
								if(EFFECT_ICONS[(i << 1) + 1] == submenuState[submenu][0])
								{
									effect = EFFECT_ICONS[i << 1];
								}
							}
							drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
							submenuIndex = 0;
							break;

						case 1:
							drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
							switch(submenuIndex)
							{
							case 0:
								if(!zoomedOut)
								{
									menuItems[menuSlot][1] = 2;
									screenState = 7;
									break;
								}
								requestBlink();
								break;

							case 1:
								// Recentre blinks if the camera is already centred, else redraws
								// through the zoom state.
								if(cameraX == 120 && cameraY == 160)
								{
									requestBlink();
									break;
								}
								cameraX = 120;
								cameraY = 160;
								clampView();
								recomputeLimits();
								menuItems[menuSlot][1] = 1;
								screenState = 6;
								break;

							default:
								break;
							}

							submenuState[1][3] = 0;
							submenuState[1][1] = 1;
							submenuIndex = 0;
							break;

						case 2:
							{
								int chosenAction;
								// Entry id 9 resets the zoom without reordering the submenu; any
								// other entry is moved to the front and its id applied.
								if(submenuState[submenu][submenuIndex << 1] != 9)
								{
									chooseSubmenuItem(submenu, submenuIndex, 3);
									chosenAction = menuItems[menuSlot][0];
								}
								else
								{
									// Stops the held fire key from repeating the reset.
									keyUp = true;
									submenuState[submenu][(submenuIndex << 1) + 1] = 0;
									submenuState[submenu][1] = 1;
									chosenAction = 9;
								}
								drawPixelRegion(graphics, 0, 240, 0, 0, 240, 320);
								applyAction(menuSlot, chosenAction, graphics, false);
								submenuIndex = 0;
								break;
							}

						default:
							break;
						}

						submenu = 3;
						drawMenuItem(barGraphics, layoutIndex);
						return;

					case 5:
						// Fire during a slideshow transition with the bar hidden stops the
						// slideshow and shows the bar once the transition ends.
						if(!barShown && slideshowActive)
						{
							toggleBarPending = true;
							choiceFrame = 0;
							pendingChoice = slideshowActive ? 1 : 0;
							slideshowTimer = 40;
							return;
						}
						break;

					case 6:
						// Fire during zoom repeats the zoom slot's action.
						applyAction(menuSlot, menuItems[menuSlot][0], graphics, false);
						return;

					case 7:
						// Fire during pan ends it and redraws through the zoom state.
						menuItems[menuSlot][1] = 1;
						drawMenuItem(barGraphics, layoutIndex);
						screenState = 6;
						zoomPass = 0;
						submenu = 3;
						submenuState[1][1] = 1;
						submenuState[1][3] = 0;
						return;

					case 8:
						// Button 0 starts closing the dialog, 1 exits, and 2 sets launchUrl
						// and exits.
						switch(buttonIndex)
						{
						case 0:
							if(dialogOpening)
							{
								dialogFrame = 5;
								dialogOpening = false;
								return;
							}
							break keySwitch;

						case 1:
							break;

						case 2:
							DiamondMIDlet.launchUrl = true;
							break;

						default:
							break keySwitch;
						}
						screenState = 4;
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
				break;
			}
		}
	}

	private int mapKey(int keyCode)
	{
		try
		{
			switch(keyCode)
			{
			// Soft keys give no game action and are marked released, so they never auto-repeat.
			case -8:
				break;

			case -7:
				keyUp = true;
				break;

			// Falls through to act as fire but counts as released at once.
			case -6:
				keyUp = true;

			case 53:
				return 8;

			case 35:
			case 42:
			case 48:
			case 49:
			case 51:
			case 55:
			case 57:
				// Keys that handleKey reads by keyCode give no game action.
				return 0;

			// Number keys 2, 4, 6 and 8 give up, left, right and down.
			case 50:
				return 1;

			case 52:
				return 2;

			case 54:
				return 5;

			case 56:
				return 6;

			default:
				// getGameAction throws IllegalArgumentException for an invalid key code, which the
				// catch turns into 0.
				return getGameAction(keyCode);
			}
			keyUp = true;
		}
		catch(IllegalArgumentException e)
		{
			// unknown key codes map to no action
		}
		return 0;
	}

	public final void keyPressed(int keyCode)
	{
		// Only the last key before the next paint is handled; an earlier press in the same gap is
		// overwritten.
		keyPending = true;
		keyUp = false;

		lastKey = keyCode;
		lastAction = mapKey(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		// Releasing any key resets the pan speed.
		scrollCount = 0;
		scrollStep = 1;

		keyUp = true;
	}

	/**
	 * Static accessors give outside code the timer and the tick and paint handshake fields; the
	 * setters return the value they store.
	 */
	public static final Timer getTimer(PuzzleCanvas canvas)
	{
		return canvas.timer;
	}

	public static final int incrementTicks(PuzzleCanvas canvas)
	{
		return ++canvas.tickCounter;
	}

	public static final int getPaintState(PuzzleCanvas canvas)
	{
		return canvas.paintState;
	}

	public static final int setTickCounter(PuzzleCanvas canvas, int num)
	{
		canvas.tickCounter = num;
		return num;
	}

	public static final int setPaintState(PuzzleCanvas canvas, int num)
	{
		canvas.paintState = num;
		return num;
	}
}
