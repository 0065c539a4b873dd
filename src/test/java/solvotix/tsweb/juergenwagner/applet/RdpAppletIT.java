package solvotix.tsweb.juergenwagner.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import solvotix.tsweb.juergenwagner.Common;
import solvotix.tsweb.juergenwagner.RdesktopFrame;
import solvotix.tsweb.juergenwagner.rdp5.ScriptChannel;

/**
 * RdpApplet in a page of this test, with a ServerSocket of the test as the terminal server.
 */
@SuppressWarnings("removal")
public class RdpAppletIT {

	static final String CONNECTED = "javascript:rdpstatus(\"CONNECTED\");";

	/** What the applet asked the page to show, in order. */
	static final List<String> page = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void javascriptUrls() {
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				return null;
			}
		});
	}

	@Before
	public void newPage() {
		page.clear();
	}

	/** An applet in the page, with the parameters name, value, ... */
	static Applet inPage(Applet applet, String... parameters) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < parameters.length; i += 2) map.put(parameters[i], parameters[i + 1]);
		applet.setStub((AppletStub) Proxy.newProxyInstance(RdpAppletIT.class.getClassLoader(),
				new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter": return map.get(args[0]);
					case "getAppletContext": return proxy;
					case "showDocument": page.add(args[0].toString()); return null;
					default: return method.getReturnType() == boolean.class ? false : null;
					}
				}));
		applet.setSize(1024, 768);
		return applet;
	}

	static void start(String... parameters) {
		Applet applet = inPage(new RdpApplet(), parameters);
		applet.init();
		applet.start();
	}

	static void waitFor(String url) throws Exception {
		for (int i = 0; i < 100 && !page.contains(url); i++) Thread.sleep(100);
		assertTrue(url + " in " + page, page.contains(url));
	}

	@Test
	public void sessionReportsItsChannelAndEndsWithTheRedirect() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			start("args", "-g 800x600 -r script:CHAN localhost:" + server.getLocalPort(), "redirect", "http://localhost/bye");
			Socket session = server.accept();
			waitFor(CONNECTED);
			session.getOutputStream().write("CHAN hello\n".getBytes());
			waitFor("javascript:rdpchannel(\"CHAN#hello\")");
			session.close();
			waitFor("http://localhost/bye");
			assertEquals(List.of("javascript:reseapp(1024,768);", CONNECTED, "javascript:rdpchannel(\"CHAN#hello\")",
					"javascript:rdpstatus(\"DISCONNECT\");", "http://localhost/bye"), page);
		}
	}

	@Test
	public void fullscreenTakesTheScreenLessTheDecorationsAndANearGeometryStays() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			start("args", "-g 1000x700 -f localhost:" + server.getLocalPort());
			Socket session = server.accept();
			waitFor(CONNECTED);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof RdesktopFrame && f.isShowing()).findFirst().get();
			assertEquals(new Dimension(screen.width - 8, screen.height - 26), frame.getSize());
			assertEquals(List.of(CONNECTED), page);
			session.close();
		}
	}

	@Test
	public void noServerGivesNoConnected() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		start("server", "localhost:" + port, "redirect", "http://localhost/bye");
		Thread.sleep(3000);
		assertEquals(List.of(), page);
	}

	@Test
	public void scriptChannelDecodesUtf16AndEscapesForThePage() throws Exception {
		Common common = new Common();
		common.applet = inPage(new Applet());
		ScriptChannel channel = new ScriptChannel("C", 0, common, true);
		channel.invokeJS("R\0C\0A\0_\0x\0y\0");
		channel.invokeJS("+\0|\0\u00e4\0!\0");
		channel.invokeJS("a\"b'<c>&%\\");
		channel.stop();
		assertEquals(List.of("javascript:rdpchannel(\"C#RCA_x\")", "javascript:rdpchannel(\"C#+|\\u00e4\")",
				"javascript:rdpchannel(\"C#a\\u0022b\\u0027\\u003cc\\u003e\\u0026\\u0025\\u005c\")"), page);
	}
}
