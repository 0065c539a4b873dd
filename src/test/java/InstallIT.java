/*
 * Copies the built jars from target/TsWebPrint into a temporary install folder. Each program then
 * runs as a separate java process whose user.home is a temporary home. The tests check the effect
 * of each program: a new printer output file, a viewer or PDF program process, the TT lock answer,
 * and the clipboard. Processes are found through their command lines, and after each test those
 * naming the downloads folder are destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The programs started from a copy of the install folder, outside a temporary home.
 */
public class InstallIT {

	/**
	 * inst holds the jars and jw_pdf.opt. Every test PDF lies under downloads, so its path marks
	 * the processes the tests started.
	 */
	static File home, inst, downloads;

	@BeforeClass
	public static void install() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		inst = Files.createTempDirectory("install").toFile();
		downloads = Files.createTempDirectory("down").toFile();
		new File(inst, "icepdf").mkdir();
		for (String jar : new String[] {"tswebplus.jar", "icepdf/icepdf-viewer.jar", "icepdf/icepdf-core.jar", "icepdf/jwprint.jar"})
			Files.copy(Paths.get("target/TsWebPrint", jar), new File(inst, jar).toPath());
	}

	/** Ends the viewers that the tests opened. */
	@After
	public void closeViewers() {
		// Runs after each test, so a viewer left from one test is not matched by the next.
		commandLines().filter(p -> p.info().commandLine().get().contains(downloads.getPath())).forEach(ProcessHandle::destroy);
	}

	static Stream<ProcessHandle> commandLines() {
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().isPresent());
	}

	static Process start(String... args) throws Exception {
		// The child sees the temporary home and only tswebplus.jar on its class path. The first of
		// args names the class to run.
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp", inst + "/tswebplus.jar"));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** Hands a new download of the test PDF to printjob in the given mode. */
	static String printjob(String mode) throws Exception {
		// Each call overwrites the mode, so only the latest job's mode is on disk.
		Files.writeString(new File(inst, "jw_pdf.opt").toPath(), mode);
		// A new folder per call, named after the mode, gives each job.pdf its own path. That path
		// can then be matched in command lines.
		File pdf = new File(Files.createTempDirectory(downloads.toPath(), mode).toFile(), "job.pdf");
		Files.copy(InstallIT.class.getResourceAsStream("/hello.pdf"), pdf.toPath());
		// printjob itself must exit with 0. What it launches keeps running, so callers then poll.
		assertEquals(0, start("printjob", pdf.getPath()).waitFor());
		return pdf.getPath();
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		// Polls up to 300 times at 200 ms, about a minute. The final check still passes a success
		// that came late.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(200);
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void printsSilentlyToTheDefaultPrinter() throws Exception {
		// cups-pdf writes each job into ~/PDF of the user who prints
		File out = new File(System.getenv("HOME"), "PDF");
		// Counting first means only a new job satisfies the wait. A missing folder counts as 0.
		int before = out.exists() ? out.list().length : 0;
		printjob("2");
		waitFor("a new PDF in " + out, () -> out.exists() && out.list().length > before);
	}

	@Test
	public void previewsInTheIcepdfViewer() throws Exception {
		String pdf = printjob("0");
		waitFor("the viewer", () -> commandLines().anyMatch(p -> p.info().commandLine().get().contains("icepdf-viewer.jar -loadfile " + pdf)));
	}

	@Test
	public void opensWithTheDesktopsPdfProgram() throws Exception {
		String pdf = printjob("4");
		// Matches any process whose command line ends with the PDF path as its last argument.
		waitFor("a PDF program", () -> commandLines().anyMatch(p -> p.info().commandLine().get().endsWith(" " + pdf)));
	}

	@Test
	public void secondTTExitsWhileTheFirstHoldsTheLock() throws Exception {
		Process first = start("TT");
		try {
			// The first TT must report that it is starting. The second, started while the first
			// runs, must exit with 0, print that the server runs, and leave lock.ack in the
			// install folder.
			assertEquals("Server not running, starting", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
			Process second = start("TT");
			assertEquals(0, second.waitFor());
			assertEquals("Server running, exiting", new String(second.getInputStream().readAllBytes()).trim());
			assertTrue(new File(inst, "lock.ack").exists());
		} finally {
			first.destroy();
		}
	}

	@Test
	public void setclipPutsTheTextOnTheClipboard() throws Exception {
		// in this process: on X11 the clipboard's text lives as long as the process that set it
		new setclip().setClipboardContents("text for the page");
		assertEquals("text for the page", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
