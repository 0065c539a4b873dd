package solvotix.tsweb.juergenwagner;

import java.awt.Frame;

/**
 * The session window. Drawing the remote desktop is the renderer's part: here the window stays
 * a plain blank area of the session's size.
 */
public class RdesktopFrame extends Frame {

	public Common common;

	public RdesktopFrame() {
		super("Remote Desktop");
	}

	public RdesktopFrame(Common common) {
		this();
		this.common = common;
	}

	public void setCommon(Common common) {
		this.common = common;
	}

	/**
	 * Called in fullscreen once the size is the screen's; subclasses may fit it.
	 */
	protected void checkFullScreenWidthHeight() {
	}
}
