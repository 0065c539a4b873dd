import java.awt.Desktop;
import java.io.File;

public class fhandler {
	
	public static void main (String[] args, int[] todo) {
		
		try {
			
			// Drops the first and last character, e.g. "\"a.pdf\"" becomes a.pdf. Shorter input
			// throws and is logged.
			args[0]=args[0].substring(1, args[0].length()-1);
			File f1=new File (args[0]);
			
			if (f1.exists()) {
					if (Desktop.isDesktopSupported()) {
							// A mode of 2 prints the file; any other value opens it.
							if (todo[0]==2) {
					    		Desktop.getDesktop().print(f1);
					    	}
					    	else {
					    		Desktop.getDesktop().open(f1);
					    	}
					}
			}
		}
		catch (Exception ex) {
			printjob.errToFile("fhandler failed: " + ex);
		};
		
	}
	
	
	public static void main (String[] args) {
		  try {File f1=new File (args[0]);
		  		f1.setWritable(true);
		  		printjob.errToFile("Try to set writable bit on file with java 1.6");
		   }
		  catch (Exception ex){}
	}
}
