import javax.swing.JPanel;

import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.PrintHelper;

public class PrintServices {

	/**
	 * Prints every page of the PDF args[0] with the print dialog, or, when args[1] is "silent",
	 * straight to the default printer.
	 */
	public static void main(String[] args) throws Exception {
		boolean silent = args.length > 1 && args[1].equals("silent");
		Document document = new Document();
		document.setFile(args[0]);
		PrintHelper printHelper = new PrintHelper(new JPanel(), document.getPageTree(), 0);
		if (printHelper.setupPrintService(0, document.getNumberOfPages() - 1, 1, true, !silent)) {
			printHelper.print();
		}
		document.dispose();
		System.exit(0);
	}
}
