/*
 * Frame variant that, in fullscreen mode, trims the configured height by 26 and width by 8; each
 * call trims again.
 */
package solvotix.tsweb.juergenwagner;

public class RdesktopFrame_Localised extends RdesktopFrame {

	public RdesktopFrame_Localised(Common com) {
		super(com);
	}

	public RdesktopFrame_Localised() {
		super();
	}

	/**
	 * Override if needed
	 */
	protected void checkFullScreenWidthHeight() {
		if (common.options.fullscreen) {
			common.options.height = common.options.height - 26;
			common.options.width = common.options.width - 8;
		}
		
	}
	
}
