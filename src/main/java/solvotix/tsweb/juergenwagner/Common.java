package solvotix.tsweb.juergenwagner;

import java.applet.Applet;

/**
 * The state one session shares between its parts.
 */
public class Common {

	public Options options = new Options();

	public Rdp rdp;

	public RdesktopFrame frame;

	/** The applet that hosts the session; null when not run under an applet. */
	public Applet applet;
}
