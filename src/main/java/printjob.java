import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class printjob {

	/**
	 * Starts the print helper: args[0] is the downloaded PDF, handled by the mode in jw_pdf.opt.
	 */
	public static void main(String[] args) {
		fhandler.main(new String[] {args[0]});
		new FileChooser(new File(args[0]).getName(), 300, 100, args[0]);
	}

	/**
	 * Prints the message and appends it to error_jw.txt in the base folder: ~/TsWebPrint when
	 * tswebplus.jar is there, else the folder of the jar holding this class.
	 */
	public static void errToFile(String Error) {
		System.out.println(Error);
		String S = System.getProperty("file.separator");
		String pdfprintpath = System.getProperty("user.home")+S+"TsWebPrint";
		String myjar = URLDecoder.decode(printjob.class.getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.UTF_8);
		if (!new File(pdfprintpath+S+"tswebplus.jar").exists() && myjar.endsWith(".jar")) {
			pdfprintpath = new File(myjar).getParent();
		}
		try {
			FileWriter fout = new FileWriter(pdfprintpath+S+"error_jw.txt", true);
			fout.write(Error+"\r\n");
			fout.close();
		} catch (IOException e) {
		}
	}
}
