package solvotix.tsweb.juergenwagner.applet;

import java.applet.Applet;

import solvotix.tsweb.juergenwagner.Common;
import solvotix.tsweb.juergenwagner.RdesktopFrame_Localised;
import solvotix.tsweb.juergenwagner.rdp5.ScriptChannel;

/**
 * The class the browser's Java plug-in starts. Parameters: server (host[:port]), args (a whole
 * command line that replaces the server when not empty) and redirect (the page shown after the
 * session).
 */
public class RdpApplet extends Applet {

	private Common common;

	/** Carries this applet's calls to the page, over the bridge of the script channels. */
	private ScriptChannel page;

	private RdpThread rdpThread;

	public void init() {
		String server = getParameter("server");
		String argz = getParameter("args");
		common = new Common();
		common.applet = this;
		page = new ScriptChannel("applet", 0, common, true);
		page.stop(); // its bridge alone is used
		rdpThread = new RdpThread(common, new String[] {server == null ? "" : server}, getParameter("redirect"),
				this, argz == null ? "" : argz, new RdesktopFrame_Localised(common), this);
	}

	public void start() {
		if (rdpThread.getState() == Thread.State.NEW) rdpThread.start();
	}

	public boolean invokeJSnetscape(boolean testbridge, String z) {
		return page.invokeJSnetscape(testbridge, z);
	}

	public void invokeJSOwn(String code) {
		page.invokeJSOwn(code);
	}

	/** Tells the page the session's state, e.g. CONNECTED or DISCONNECT. */
	public void invokeJS(String state) {
		page.invokeJSOwn("rdpstatus(\"" + state + "\");");
	}
}
