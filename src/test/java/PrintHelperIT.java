/*
 * Runs printjob and FileChooser inside the test JVM, under a temporary home whose TsWebPrint
 * folder holds an empty tswebplus.jar. That file makes errToFile log into that folder, which is
 * also where the mode file jw_pdf.opt and the folder file jw_print.opt are read and written. The
 * save window is driven through its fields and buttons on the event thread. Every frame is
 * disposed after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The print helper as printjob starts it, installed in ~/TsWebPrint of a temporary home.
 */
public class PrintHelperIT {

	static File base;

	@BeforeClass
	public static void install() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// Set before any printjob call, since errToFile reads user.home each time.
		System.setProperty("user.home", home.getPath());
		base = new File(home, "TsWebPrint");
		base.mkdir();
		new File(base, "tswebplus.jar").createNewFile();
	}

	@After
	public void closeWindows() {
		// Leaves no earlier save window showing for window() to find.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	static void write(String name, String text) throws Exception {
		Files.writeString(new File(base, name).toPath(), text);
	}

	static String read(String name) throws Exception {
		return Files.readString(new File(base, name).toPath());
	}

	/** A new download of the test PDF. */
	static File pdf() throws Exception {
		// A new folder per call keeps each job.pdf apart.
		File f = new File(Files.createTempDirectory("down").toFile(), "job.pdf");
		Files.copy(PrintHelperIT.class.getResourceAsStream("/hello.pdf"), f.toPath());
		return f;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 100 polls at 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/** The save window that printjob opens in mode 3. */
	static FileChooser window(File pdf) throws Exception {
		// The mode must be on disk before printjob.main reads it.
		write("jw_pdf.opt", "3");
		printjob.main(new String[] {pdf.getPath()});
		for (Frame f : Frame.getFrames())
			if (f instanceof FileChooser && f.isShowing()) return (FileChooser) f;
		throw new AssertionError("no save window");
	}

	@Test
	public void handsOverAReadOnlyPdfInTheDefaultMode() throws Exception {
		// With no mode file, the test expects one holding "1" afterwards.
		new File(base, "jw_pdf.opt").delete();
		File pdf = pdf();
		// The owner write bit must be back afterwards, and the log must mention the attempt.
		pdf.setWritable(false);
		printjob.main(new String[] {pdf.getPath()});
		assertTrue(Files.getPosixFilePermissions(pdf.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		assertEquals("1", read("jw_pdf.opt"));
		// mode 1 runs PrintServices with the print dialog
		assertTrue(read("error_jw.txt").contains("Try to set writable bit"));
		// The logged command quotes the path and has no "silent", which matches the dialog mode.
		assertTrue(read("error_jw.txt").contains(" PrintServices '" + pdf + "'\r\n"));
	}

	@Test
	public void savesTheCopyAndLogsAFailedSave() throws Exception {
		File pdf = pdf();
		File folder = Files.createTempDirectory("saved").toFile();
		FileChooser w = window(pdf);
		// invokeAndWait finishes the save before the copy is compared.
		SwingUtilities.invokeAndWait(() -> {
			w.filename.setText("copy.pdf");
			w.dir.setText(folder.getPath());
			w.save.doClick();
		});
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(folder, "copy.pdf").toPath()));
		SwingUtilities.invokeAndWait(() -> {
			// The missing folder makes the save fail and log the error. closeme then disposes the
			// window, which isDisplayable confirms.
			w.dir.setText(folder + "/missing");
			w.save.doClick();
			w.closeme.doClick();
		});
		assertTrue(read("error_jw.txt").contains("copy.pdf (No such file or directory) in the specified directory."));
		assertFalse(w.isDisplayable());
	}

	@Test
	public void keepsTheSelectedFolderForTheNextStart() throws Exception {
		File folder = Files.createTempDirectory("chosen").toFile();
		FileChooser w = window(pdf());
		// The click is queued, not waited on, because the test thread must then find and answer
		// the dialog.
		SwingUtilities.invokeLater(() -> w.getJMenuBar().getMenu(0).getItem(0).doClick());
		JFileChooser[] c = new JFileChooser[1];
		// Takes the first component of any showing JDialog as the file chooser.
		waitFor(() -> {
			for (Window d : Window.getWindows())
				if (d instanceof JDialog && d.isShowing()) c[0] = (JFileChooser) ((JDialog) d).getContentPane().getComponent(0);
			return c[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			// folders and *.pdf are shown, the test is case-sensitive
			assertTrue(c[0].getFileFilter().accept(folder));
			assertTrue(c[0].getFileFilter().accept(new File("a.pdf")));
			assertFalse(c[0].getFileFilter().accept(new File("a.PDF")));
			// Choosing a file inside folder must put the folder, not the file, into dir and
			// jw_print.opt.
			c[0].setSelectedFile(new File(folder, "mine.pdf"));
			c[0].approveSelection();
		});
		waitFor(() -> w.dir.getText().equals(folder.getPath()));
		assertEquals(folder.getPath(), read("jw_print.opt"));
		w.dispose();
		// A fresh save window reads jw_print.opt back and starts in the same folder.
		assertEquals(folder.getPath(), window(pdf()).dir.getText());
	}

	@Test
	public void takesOnlyAnExactModeElsePrintsWithTheDialog() throws Exception {
		File pdf = pdf();
		// Each pair is the file content and the expected mode. "13" stays 13, while "2\n" and "7"
		// both fall back to 1.
		String[][] cases = {{"13", "13"}, {"2\n", "1"}, {"7", "1"}};
		for (String[] c : cases) {
			write("jw_pdf.opt", c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), new FileChooser("job.pdf", 300, 100, pdf.getPath()).getprintstate());
		}
	}

	@Test
	public void splitsReplacesAndQuotesForTheShell() throws Exception {
		FileChooser w = window(pdf());
		// Leading and doubled spaces give no empty element.
		assertArrayEquals(new String[] {"-exit-on-print", "-print-to-default"}, w.splittoarr("  -exit-on-print  -print-to-default", ' '));
		// A trailing separator does give an empty last element.
		assertArrayEquals(new String[] {"a", "b", ""}, w.splittoarr("a b ", ' '));
		// Each pass replaces one "//" with "/" from the left, without rescanning. So "///" becomes
		// "//", giving "a/b//c".
		assertEquals("a/b//c", w.replaceString("a//b///c", "//", "/"));
		// The quote in the path is written as '\'' inside the single-quoted shell argument.
		w.startPrint("/tmp/it's.pdf", true);
		assertTrue(read("error_jw.txt").contains(" PrintServices '/tmp/it'\\''s.pdf' silent\r\n"));
	}
}
