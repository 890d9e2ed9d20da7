/*
 * Starts the puzzle game. startApp decodes a URL from the bundled /pku resource into the static
 * url field and creates the canvas once. The static quit opens that URL when launchUrl is set,
 * then ends the MIDlet through the instance saved by the constructor.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DiamondMIDlet
    extends MIDlet
{
    private static DiamondMIDlet instance;
    private PuzzleCanvas canvas;

    public static String url;
    public static boolean launchUrl = false;

    public DiamondMIDlet()
    {
        instance = this;
    }

    public final void startApp()
    {
        System.gc();

        byte[] buf;
        DataInputStream in = null;
		try {
			// Decode the XOR-scrambled URL stored in the /pku resource
			in = new DataInputStream(getClass().getResourceAsStream("/pku"));
			
			int seed = in.readInt();
			byte n = 0;
			int i1 = seed * -seed;
			int k = in.readInt() ^ i1;
			int i2 = i1 * -i1;
			int m = in.readInt() ^ i2;
			int len = in.readUnsignedShort();
			buf = new byte[len & 0x3FF];
			in.readFully(buf);
	
			while (--len >= 0) {
			    // Walks the buffer from its end, XORing each byte with the next keystream value i2
			    // = i2 * k % m and summing the decoded bytes into n, which wraps as a byte.
			    n += buf[len] ^= (i2 = i2 * k % m);
			}
			
			// url is set only if the trailing checksum byte matches; on a mismatch or an exception
			// it keeps its previous value.
			if (in.readByte() == n) {
			    url = new String(buf, "UTF-8");
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) {}
			}
		}
        // startApp can run again after pauseApp, so the canvas is built only once.
        if (canvas == null) {
            canvas = new PuzzleCanvas(Display.getDisplay(this), this);
        }
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final static void quit()
    {
		try {
        	if (launchUrl && instance != null) {
            	instance.platformRequest(DiamondMIDlet.url);
            	Thread.sleep(100);
        	}
		} catch (Exception e) {
		} finally {
			instance.notifyDestroyed();
		}
        instance = null;
    }
}
