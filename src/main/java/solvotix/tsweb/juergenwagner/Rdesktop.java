/*
 * Reads the command line into the shared Options, makes one ScriptChannel for each "-r
 * script:NAME", and gives them to a new Rdp stored in common. It then sizes and shows the frame,
 * connects, and runs the main loop until the server closes. The channels are stopped and the frame
 * disposed however this ends, and an IOException comes back as an RdesktopException.
 */
package solvotix.tsweb.juergenwagner;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;

import solvotix.tsweb.juergenwagner.rdp5.ScriptChannel;

/**
 * Runs one session from its command line: [-g WxH] [-f] [-r script:NAME]... host[:port]
 */
public class Rdesktop {

	public Common common;

	private boolean underApplet;

	public Rdesktop(boolean underApplet, Common common) {
		this.underApplet = underApplet;
		this.common = common;
	}

	public void main_nonstatic(String[] args, RdesktopFrame frame) throws RdesktopException {
		Options options = common.options;
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-f")) options.fullscreen = true;
			else if (args[i].equals("-g") && i + 1 < args.length) {
				// For "800x600", x is 3, so the width is 800 and the height is 600. A geometry
				// without 'x' makes substring throw.
				String geometry = args[++i];
				int x = geometry.indexOf('x');
				options.width = Integer.parseInt(geometry.substring(0, x));
				options.height = Integer.parseInt(geometry.substring(x + 1));
			}
			else if (args[i].equals("-r") && i + 1 < args.length) {
				// "script:CHAN" yields the channel name "CHAN". Any other -r value is consumed and
				// ignored.
				if (args[++i].startsWith("script:")) names.add(args[i].substring(7));
			}
			else if (!args[i].startsWith("-") && options.hostname.length() == 0) {
				int colon = args[i].indexOf(':');
				options.hostname = colon < 0 ? args[i] : args[i].substring(0, colon);
				// "localhost:3390" gives port 3390. Without a colon the port stays 3389.
				if (colon >= 0) options.port = Integer.parseInt(args[i].substring(colon + 1));
			}
		}
		ScriptChannel[] channels = new ScriptChannel[names.size()];
		for (int i = 0; i < channels.length; i++)
			channels[i] = new ScriptChannel(names.get(i), 0, common, underApplet);
		common.rdp = new Rdp(channels);

		// Fullscreen runs after parsing, so it overrides any -g size.
		if (options.fullscreen) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			options.width = screen.width;
			options.height = screen.height;
			frame.checkFullScreenWidthHeight();
		}
		frame.setSize(options.width, options.height);
		frame.setVisible(true);
		try {
			common.rdp.connect(options.hostname, options.port);
			common.rdp.mainLoop();
		} catch (IOException e) {
			throw new RdesktopException("Connection to " + options.hostname + ":" + options.port + " failed: " + e);
		} finally {
			for (int i = 0; i < channels.length; i++) channels[i].stop();
			frame.dispose();
		}
	}
}
