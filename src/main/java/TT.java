/*
 * Ensures only one copy of this program runs per working folder. The folder is TsWebPrint under
 * the user's home, or, when tswebplus.jar is missing there, the folder of the jar this class was
 * loaded from. An exclusive lock on lock.ack decides: if another process holds it the program
 * exits, otherwise it keeps running while holding the lock.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class TT {
	
	static String S=System.getProperty("file.separator");
	static String myJava=System.getProperty("java.home");
	static String USERPROFILE=System.getProperty("user.home");
	static String pdfprintpath=USERPROFILE+S+"TsWebPrint";
	static String tempPdfPath=pdfprintpath+S+"temp";
	static String filelocked=TT.pdfprintpath+S+"lock.ack";
	static boolean runme=true;

	
		public static void main (String[] args) throws Exception  {

			if (!new File(pdfprintpath+S+"tswebplus.jar").exists()) {
				
				try {
					
					//--- Get my executable file name from class loader ---------------------
					String defcp=System.getProperty("file.encoding");
					System.setProperty("file.encoding", "UTF-8");
					
				    URL urlMyJar=TT.class.getClassLoader().getResource(TT.class.getName() + ".class");
				    String myf=URLDecoder.decode(urlMyJar.getFile());
				    System.setProperty("file.encoding", defcp);
				    
				    // A jar URL such as file:/opt/app/x.jar!/TT.class loses its five-character
				    // file: prefix and everything from the last !, leaving /opt/app/x.jar, whose
				    // parent /opt/app becomes the folder. Without a !, substring throws and the
				    // catch restores the home-based paths.
				    USERPROFILE=new File(myf.substring(5, myf.lastIndexOf("!"))).getParent().toString();
					pdfprintpath=USERPROFILE;
					tempPdfPath=pdfprintpath+S+"temp";
				}
				catch (Exception e) {
					USERPROFILE=System.getProperty("user.home");
					S=System.getProperty("file.separator");
					myJava=System.getProperty("java.home");
					pdfprintpath=USERPROFILE+S+"TsWebPrint";
					tempPdfPath=pdfprintpath+S+"temp";
				}
			}
			

		 	FileLock lock;
		 	filelocked=pdfprintpath+S+"lock.ack";
		 	File f = new File(filelocked);
		 	
			if (!f.exists()) {
				f.createNewFile();
			}
			
			// The lock file lies in the folder worked out above.
			FileChannel channel = new FileOutputStream(TT.filelocked).getChannel();
			// tryLock returns null rather than blocking when another process holds the lock.
			lock=channel.tryLock();

			  
			  
				if (lock==null) {
					System.out.println("Server running, exiting");
					System.exit(0);
				}
				else {
					System.out.println("Server not running, starting");

		    }
			
			synchronized(TT.class) {
				// Parks the main thread until something notifies on TT.class, so the process and
				// its lock stay alive.
				TT.class.wait();
			}

	  }
	
   
}
