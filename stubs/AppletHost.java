/*
 * Stand-in for the browser's Java plug-in, the host that loads the applet: it hands RdpApplet
 * its parameters (name=value arguments) and its size (width, height), answers
 * getAppletContext(), makes javascript: URLs constructible, and prints each page the applet
 * shows, decoded. Run: java -cp target/TsWebPrint/tswebplus.jar stubs/AppletHost.java
 * width=1024 height=768 args="-g 800x600 -r script:CHAN localhost:3389" redirect=http://localhost/bye
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import solvotix.tsweb.juergenwagner.applet.RdpApplet;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

	private final Map<String, String> parameters = new HashMap<String, String>();

	private final Applet applet = new RdpApplet();

	public static void main(String[] args) throws Exception {
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				throw new UnsupportedOperationException("javascript: runs on the page");
			}
		});
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			host.parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		host.applet.setStub(host);
		host.applet.setSize(Integer.parseInt(host.parameters.getOrDefault("width", "800")),
				Integer.parseInt(host.parameters.getOrDefault("height", "600")));
		host.applet.init();
		host.applet.start();
	}

	public void showDocument(URL url) {
		System.out.println("page: " + URLDecoder.decode(url.toString().replace("+", "%2B"), StandardCharsets.UTF_8));
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Always true in this host, whereas the plug-in reports an applet active only between start
	 * and stop.
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * Null here, as in getCodeBase, where the plug-in gives the page's URL.
	 */
	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	/**
	 * Ignored here, whereas the plug-in resizes the applet.
	 */
	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
