/*
 * Shows a small Swing window for saving an already downloaded PDF, or hands the PDF straight to an
 * external viewer or printer, depending on a mode number stored in jw_pdf.opt. The constructor
 * does all of the setup. It settles the working folder, reads the saved target folder and the
 * mode, and then either builds the dialog or calls startPreview, startPrint, startPreviewLocal or
 * startSumatra. Those launchers build command arrays and pass them to executemeprint, which runs
 * each command on a new thread and never waits for it. Errors are printed and appended to a log
 * through errToFile. OpenAction stores the chosen folder in jw_print.opt, and setDefPath reads it
 * back the next time the frame is built.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * The frame is both the dialog window and the holder of all path and mode state; the launchers and
 * listeners read these fields instead of taking them as arguments.
 */
public class FileChooser extends JFrame{
	/**
	 * filename holds the editable target file name and dir the read-only target folder; both are
	 * copied into fileToBeSaved and defaultpath when Save or Preview is pressed.
	 */
	protected JTextField filename = new JTextField(), dir = new JTextField();
	protected JButton save = new JButton("Save PDF?");
	protected JButton closeme = new JButton("Close?");
	protected JButton previewme = new JButton("Preview/Save?");
	/**
	 * Set to this only when the dialog is built; in the direct launch modes it stays null, and
	 * only the button listeners and FileCopy use it.
	 */
	protected JFrame MyFrame = null;

	/** Name of the java executable. */
	String myExecc = "java";
	/**
	 * The Java home used to start the viewer and printer jars; on Mac its spaces are
	 * backslash-escaped because it is placed inside /bin/sh -c command strings.
	 */
	String myJava = System.getProperty("java.home");
	/**
	 * Chooses how the Windows launchers start programs: "yes" wraps the command in cmd.exe /C and
	 * "no" runs it directly; with any other value those launchers start nothing.
	 */
	String cmdexe = "no";
	String S = System.getProperty("file.separator");
	String USERPROFILE = System.getProperty("user.home");
	String defaultpath = USERPROFILE + S;
	
	/**
	 * Base folder for the bundled helper tools under icepdf, the two option files and the error
	 * log; the constructor may move it to the folder of the jar holding this class.
	 */
	String pdfprintpath = USERPROFILE+S+"TsWebPrint";
	String tempPdfPath = pdfprintpath+S+"temp";
	String fileToBeSaved = "default.pdf";
	/**
	 * Path of the already downloaded PDF that is saved, previewed or printed.
	 */
	String downfile = "";
	boolean iamviewing = false;
	boolean logerrors = true;
	String myOS = "";
	String javaversion = "";
	/**
	 * Mode number parsed from jw_pdf.opt; the default 1 stays when the file's content matches no
	 * known mode, and it is also what a newly created jw_pdf.opt receives.
	 */
	int printstate = 1;

	public FileChooser(String filegiven, int width, int height, String filecontainer) {
		super();
		myOS = System.getProperty("os.name");

		/**
		 * path handling on Mac
		 */
		if (myOS.startsWith("Mac"))
		{
			// For example, /Library/Java Home becomes /Library/Java\ Home; replaceString resumes
			// after the inserted text, so the space it carries is not escaped a second time.
			myJava = replaceString(myJava," ","\\ ");
		}
		// When the helper jar is not in the default folder, the working folder is taken from the
		// location of the jar this class was loaded from.
		File ff = new File(pdfprintpath+S+"tswebplus.jar");
		boolean exists = ff.exists();
		if (!exists)
		{
			try{
				String defcp = System.getProperty("file.encoding");
				System.setProperty("file.encoding", "UTF-8");
				// Decoding turns escapes such as %20 in the jar path back into plain characters;
				// the encoding property is put back right after.
				String myf = URLDecoder.decode(this.getClass().getClassLoader().getResource(this.getClass().getName() + ".class").getFile());
				System.setProperty("file.encoding", defcp);
				// A jar resource path looks like file:/opt/app/x.jar!/FileChooser.class; cutting
				// the five characters of file: and everything from the last ! leaves
				// /opt/app/x.jar. Outside a jar there is no !, so lastIndexOf gives -1, substring
				// throws, and the catch restores the defaults.
				String va = myf.substring(5,myf.lastIndexOf("!"));
				File fp = new File(va);
				// The jar's folder becomes the root, and pdfprintpath points straight at it with
				// no subfolder.
				USERPROFILE = fp.getParent().toString();
				defaultpath = USERPROFILE+S;
				pdfprintpath = USERPROFILE;
				tempPdfPath = pdfprintpath+S+"temp";
			}
			catch (Exception ex) {
				// Any failure restores every path to the same defaults that the field initialisers
				// use.
				USERPROFILE = System.getProperty("user.home");
				defaultpath = USERPROFILE+S;
				S = System.getProperty("file.separator");
				myJava = System.getProperty("java.home");
				/**
				 * path handling on Mac
				 */
				if (myOS.startsWith("Mac"))
				{
					myJava = replaceString(myJava," ","\\ ");
				}
				pdfprintpath = USERPROFILE+S+"TsWebPrint";
				tempPdfPath = pdfprintpath+S+"temp";
			}
		}
		// Must run after the folder is settled, because jw_print.opt is looked up under
		// pdfprintpath.
		setDefPath();
		fileToBeSaved = filegiven;
		downfile = filecontainer;
		javaversion = System.getProperty("java.version");
		// The mode file is created with the default mode when it is missing, so the read below
		// normally finds content.
		File fjoby = new File(pdfprintpath+S+"jw_pdf.opt");
		if (!fjoby.exists())
		{
			createFile(pdfprintpath+S+"jw_pdf.opt",String.valueOf(printstate), true);
		}
		// The content is compared as it is, with no trimming: "12" selects mode 12, but "1"
		// followed by a line break has length 2, matches nothing and leaves printstate at 1.
		String fjobyfile = readFileAsString(pdfprintpath+S+"jw_pdf.opt");
		// 0 preview; 1 print dialog; 2 silent print; 3 save dialog
		// 4 local preview; 5 local print dialog; 6 local silent print
		// 11 Sumatra Reader preview; 12 Sumatra Reader print dialog; 13 Sumatra Reader silent print to default printer

		if (fjobyfile.startsWith("1") && fjobyfile.length()==1)
		{
			printstate = 1;
		}
		else if (fjobyfile.startsWith("2") && fjobyfile.length()==1)
		{
			printstate = 2;
		}
		else if (fjobyfile.startsWith("3") && fjobyfile.length()==1)
		{
			printstate = 3;
		}
		else if (fjobyfile.startsWith("0") && fjobyfile.length()==1)
		{
			printstate = 0;
		}
		else if (fjobyfile.startsWith("4") && fjobyfile.length()==1)
		{
			printstate = 4;
		}
		else if (fjobyfile.startsWith("5") && fjobyfile.length()==1)
		{
			printstate = 5;
		}
		else if (fjobyfile.startsWith("6") && fjobyfile.length()==1)
		{
			printstate = 6;
		}
		else if (fjobyfile.startsWith("11") && fjobyfile.length()==2)
		{
			printstate = 11;
		}
		else if (fjobyfile.startsWith("12") && fjobyfile.length()==2)
		{
			printstate = 12;
		}
		else if (fjobyfile.startsWith("13") && fjobyfile.length()==2)
		{
			printstate = 13;
		}
		// Mode 3, or a Java version starting 1.1 to 1.4, shows the save dialog; every other mode
		// launches a viewer or printer at once and opens no window.
		if ((printstate==3) || (javaversion.startsWith("1.1")) || (javaversion.startsWith("1.2")) || (javaversion.startsWith("1.3")) || (javaversion.startsWith("1.4")))
		{
			MyFrame=this;
			// Create main panel for buttons
			JPanel p = new JPanel();

			JMenuBar menubar = new JMenuBar();
			JMenu fileMenu = new JMenu("Select folder");

			// The folder menu opens OpenAction's file chooser, whose result fills the two text
			// fields.
			JMenuItem openItem = new JMenuItem("Folder...");
			openItem.addActionListener(new OpenAction());
			menubar.add(fileMenu);
			fileMenu.add(openItem);

			setJMenuBar(menubar);
			setTitle("TS WEB PRINT");
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// These offsets place the window's corner near the screen centre: on a 1920 by 1080
			// screen it lands at 810, 490.
			int myx = dim.width / 2 - 150;
			int myy = dim.height / 2 - 50;
			setLocation(myx,myy);
			// Create and register the PREVIEW button
			previewme.addActionListener(new PreviewMe());
			p.add(previewme);

			// Create and register the SAVE button
			save.addActionListener(new SaveL());
			p.add(save);

			// Create and register the CLOSE button
			closeme.addActionListener(new CloseMe());
			p.add(closeme);

			// Get the frame's content pane and add the button panel to its
			// south end.
			Container cp = getContentPane();
			cp.add(p, BorderLayout.SOUTH);

			// Create and add the text field that contains the name of the
			// file to save to the north end of the frame's content pane.
			// Also create the dir field that displays the directory path.
			dir.setEditable(false);
			filename.setEditable(true);
			p = new JPanel();
			p.setLayout(new GridLayout(2, 1));
			p.add(filename);
			p.add(dir);
			cp.add(p, BorderLayout.NORTH);
			// Red buttons mean the file is not yet saved; the listeners turn them black after a
			// copy, and OpenAction turns them red again when the target changes.
			previewme.setForeground(Color.red);
			save.setForeground(Color.red);
			filename.setText(fileToBeSaved);
			dir.setText(defaultpath);
			// pack runs after setSize and resizes the frame to its preferred size, replacing the
			// given width and height.
			MyFrame.setSize(width,height);
			MyFrame.setVisible(true);
			if (!myOS.startsWith("Win")) {MyFrame.toFront();};
			MyFrame.pack();
		}
		else
		{
			if (printstate==0)
			{
				startPreview(filecontainer);
			}
			else if (printstate==1)
			{
				startPrint(filecontainer, false);
			}
			else if (printstate==2)
			{
				startPrint(filecontainer, true);
			}
			else if (printstate==4) // local preview
			{
				// Modes 4, 5 and 6 map to startPreviewLocal codes 0, 2 and 3. They run only on
				// Windows, on Mac, or on Linux with /bin/sh; any other system falls back to the
				// bundled viewer preview.
				if ((myOS.startsWith("Win") || myOS.startsWith("Mac")) ||
						((myOS.startsWith("Lin")) && (new File("/bin/sh")).exists() ))
				{
					startPreviewLocal(filecontainer,0); // 0 preview; 2 print; 3 silent print
				}
				else
				{
					startPreview(filecontainer);
				}
			}
			else if (printstate==5) // local print dialog
			{
				if ((myOS.startsWith("Win") || myOS.startsWith("Mac")) ||
						((myOS.startsWith("Lin")) && (new File("/bin/sh")).exists() ))
				{
					startPreviewLocal(filecontainer,2); // 0 preview; 2 print; 3 silent print
				}
				else
				{
					startPreview(filecontainer);
				}
			}
			else if (printstate==6) // local silent print
			{
				if ((myOS.startsWith("Win") || myOS.startsWith("Mac")) ||
						((myOS.startsWith("Lin")) && (new File("/bin/sh")).exists() ))
				{
					startPreviewLocal(filecontainer,3); // 0 preview; 2 print; 3 silent print
				}
				else
				{
					startPreview(filecontainer);
				}
			}
			else if (printstate==11)
			{
				// The bundled Windows viewer executable is used only on Windows. Elsewhere, mode
				// 11 falls back to preview, and modes 12 and 13 fall back to the jar-based print
				// dialog and silent print.
				if (myOS.startsWith("Win"))
				{
					startSumatra(filecontainer,0); // 0 preview; 1 print dialog; 2 silent print
				}
				else
				{
					startPreview(filecontainer);
				}
			}
			else if (printstate==12)
			{
				if (myOS.startsWith("Win"))
				{
					startSumatra(filecontainer,1); // 0 preview; 1 print dialog; 2 silent print
				}
				else
				{
					startPrint(filecontainer, false);
				}
			}
			else if (printstate==13)
			{
				if (myOS.startsWith("Win"))
				{
					startSumatra(filecontainer,2); // 0 preview; 1 print dialog; 2 silent print
				}
				else
				{
					startPrint(filecontainer, true);
				}
			}
		}
	}

	/**
	 * Copies the source byte for byte over the destination, creating or truncating it. Both paths
	 * first have doubled slashes and doubled backslashes collapsed, so /home/u//a.pdf becomes
	 * /home/u/a.pdf.
	 */
	public void FileCopy( String srFiled, String dtFiled ) {
		String dtFile = replaceString(dtFiled,"//","/");
		dtFile = replaceString(dtFile,"\\\\","\\");
		String srFile = replaceString(srFiled,"//","/");
		srFile = replaceString(srFile,"\\\\","\\");
		File f1 = new File( srFile );
		File f2 = new File( dtFile );
		// Both streams are closed on every path. For Overwrite the file.
		try (InputStream in = new FileInputStream(f1); OutputStream out = new FileOutputStream(f2)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			// Returning here on success skips the button reset below, so that reset runs only
			// after a logged failure.
			return;
		} catch( FileNotFoundException ex ) {
			errToFile(ex.getMessage() + " in the specified directory.");
		} catch( IOException e ) {
			errToFile(e.getMessage());
		}
		// The copy failed: the buttons offer the save again.
		save.setForeground(Color.red);
		save.setText("Save PDF?");
		previewme.setForeground(Color.red);
		previewme.setText("Preview/Save?");
		// MyFrame is set whenever the dialog exists, and in this class FileCopy is called only
		// from the dialog's buttons.
		MyFrame.pack();
	}

	/*
	 *  concatenates two arrays
	 */
	public String[] concatarr(String[] first, String[] second) {
		// The result holds first's elements followed by second's: {"a","b"} and {"c"} give
		// {"a","b","c"}. The launchers use it to append split arguments after the program and its
		// fixed options.
		String[] arrBoth = new String[first.length + second.length];
		for (int i=0; i < first.length;i++)
			arrBoth[i] = first[i];
		for (int j=first.length; j < arrBoth.length;j++)
			arrBoth[j] = second[j-first.length];
		return arrBoth;
	}    

	/**
	 * Writes t to file F through createFileO, starting the attempt counter at zero; M is the
	 * overwrite flag.
	 */
	public boolean createFile(String F, String t, boolean M)
	{
		// base file path, content
		return createFileO(F,t,M,0);
	}

	/**
	 * beg counts attempts and is raised before each try. An IOException at beg 1 retries once, and
	 * a second failure at beg 2 is logged and returns false. With force false, an existing file is
	 * left untouched and counts as success.
	 */
	public boolean createFileO(String File1, String toWrite, boolean force, int beg)
	{
		boolean t;
		beg++;
		File f = new File(File1);
		if (!force)
		{
			if (f.exists())
			{
				return true;
			}
		}
		try
		{
			f.createNewFile();
			FileOutputStream fop=new FileOutputStream(f);
			if ( !f.exists() ) {
				errToFile("Error while creating file.");
				t = false;
			}
			else
			{
				// The string is written as bytes in the platform default encoding.
				fop.write(toWrite.getBytes());
				fop.flush();
				fop.close();
				t = true;
			}
		}catch ( IOException e) {
			if (beg < 2)
			{
				t = createFileO(File1,toWrite,force,beg);
			}
			else
			{
				errToFile(e.toString());
				t = false;
			}
		}
		return t;
	}

	// **********
	/** errToFile(message)
	 * prints error messages and appends them to <pdfprintpath>/error_jw.txt
	 */
	public synchronized void errToFile(String Error)
	{
		// The line is echoed to standard output and then appended with a CRLF ending under the
		// current pdfprintpath, so the log moves with the folder the constructor settles on. The
		// method is synchronized because launcher threads log through it too, and a failed write
		// is dropped silently.
		System.out.println(Error);
		try {
			FileWriter ffstream = new FileWriter (getpdfprintpath()+S+"error_jw.txt", true);
			BufferedWriter fout = new BufferedWriter (ffstream);
			fout.write (Error+"\r\n");
			fout.close();
			ffstream.close ();
		} catch (IOException e) {
		}
	} // errToFile(String)
	// **********

	void executemeprint(String[] cmd, boolean waitfor, boolean proc)
	{
		// Each command runs on its own new thread, so callers return at once and never see an exit
		// status.
		new Thread(new executemeprintThread(cmd,waitfor,proc)).start();
	}


	/**
	 * Starts one external process from an argument array whose first element is the program to
	 * run.
	 */
	class executemeprintThread implements Runnable
	{        
		// field
		String[] cmd;
		boolean waitfor;
		boolean proc;
		// Construktor
		executemeprintThread(String[] cmd, boolean waitfor, boolean proc)
		{
			this.cmd = cmd;
		}
		public void run()
		{
			try {
				// The output is discarded and the input closed, so no pipe fills up or stays open.
				new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
			} catch (IOException e) {
				// Only a failure to start the program is logged; its exit status and output are
				// never examined.
				errToFile(e.getMessage());
			}
		}
	}

	/**
	 * Accessors used by the inner listeners; the setters change state that later launcher calls
	 * read.
	 */
	public JFrame getMyFrame() {
		return MyFrame;
	}

	public String getS() {
		return S;
	}

	public String getUSERPROFILE() {
		return USERPROFILE;
	}

	public String getcmdexe() {
		return cmdexe;
	}

	public String getdefaultpath() {
		return defaultpath;
	}

	public String getdownfile() {
		return downfile;
	}

	public String getfileToBeSaved() {
		return fileToBeSaved;
	}

	public boolean getiamviewing() {
		return iamviewing;
	}

	public String getjavaversion() {
		return javaversion;
	}

	public boolean getlogerrors() {
		return logerrors;
	}

	public String getmyExecc() {
		return myExecc;
	}

	public String getmyJava() {
		return myJava;
	}

	public String getmyOS() {
		return myOS;
	}

	public String getpdfprintpath() {
		return pdfprintpath;
	}

	public int getprintstate() {
		return printstate;
	}

	public String gettempPdfPath() {
		return tempPdfPath;
	}

	public void main(String[] args) {
	}

	/**
	 * Reads the whole file through readFileAsStringO, starting with no failed attempts.
	 */
	public String readFileAsString(String f)
	{
		return readFileAsStringO(f,0);
	}

	/**
	 * Reads in 1024-character chunks. An IOException retries once from scratch, and a second
	 * failure logs and returns whatever that last attempt gathered, possibly nothing. The caller
	 * therefore never sees an exception.
	 */
	public String readFileAsStringO(String filePath, int beg)
	{
		StringBuffer fileData = new StringBuffer(1000);
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filePath));       
			char[] buf = new char[1024];
			int numRead=0;
			while((numRead=reader.read(buf)) != -1){
				fileData.append(buf, 0, numRead);
			}
			reader.close();
		} catch (IOException e) {
			beg++;
			if (beg < 2)
			{
				return readFileAsStringO(filePath,beg);
			}
			else
			{
				errToFile("ERROR reading resource " + filePath + " : " + e);
			}
		}	      
		return fileData.toString(); 
	}     

	/*
	 * replaces every occurrence of aFind in aSearch with aReplace
	 */
	public String replaceString(String aSearch, String aFind, String aReplace)
	{
		// Null or empty aSearch, or an empty aFind, returns aSearch unchanged. Search resumes just
		// past the inserted text, so a replacement that contains aFind is not replaced again. For
		// the same reason, "a///b" with "//" replaced by "/" gives "a//b", because the match
		// overlapping the new slash is skipped.
		String resulted = aSearch;
		if (resulted != null && resulted.length() > 0 && aFind.length() > 0)
		{
			int index=0;
			int from=0;
			while (true)
			{
				index = resulted.indexOf(aFind,from);
				if (index == -1) break;
				resulted = resulted.substring(0, index) + aReplace + resulted.substring(index + aFind.length());
				from = index + aReplace.length();
			}
		}
		return resulted;
	}

	public static void run() {
	}

	public void setDefPath() {
		// jw_print.opt holds the folder last chosen in OpenAction; its whole content, unchanged,
		// becomes the default folder, and without the file the home-based default stays.
		File f = new File(pdfprintpath+S+"jw_print.opt");
		if ( f.exists() ) {
			defaultpath = readFileAsString(pdfprintpath+S+"jw_print.opt");
		}
	}

	public void setS(String value) {
		S = value;
	}

	public void setUSERPROFILE(String value) {
		USERPROFILE = value;
	}

	public void setcmdexe(String value) {
		cmdexe = value;
	}

	public void setdefaultpath(String value) {
		defaultpath = value;
	}

	public void setdownfile(String value) {
		downfile = value;
	}

	public void setfileToBeSaved(String value) {
		fileToBeSaved = value;
	}

	public void setiamviewing(boolean value) {
		iamviewing = value;
	}

	public void setjavaversion(String value) {
		javaversion = value;
	}

	public void setlogerrors(boolean value) {
		logerrors = value;
	}

	public void setmyExecc(String value) {
		myExecc = value;
	}

	public void setmyJava(String value) {
		myJava = value;
	}

	public void setmyOS(String value) {
		myOS = value;
	}

	public void setpdfprintpath(String value) {
		pdfprintpath = value;
	}

	public void setprintstate(int value) {
		printstate = value;
	}

	public void settempPdfPath(String value) {
		tempPdfPath = value;
	}

	/**
	 * Splits s at runs of c and drops leading runs: "PrintServices 'a.pdf' silent" split on ' '
	 * gives {"PrintServices","'a.pdf'","silent"}. A trailing c still adds a slot, so "a b " gives
	 * {"a","b",""}. An empty s, or one made only of c, throws StringIndexOutOfBoundsException in
	 * the first loop.
	 */
	public String[] splittoarr(String s, char c) {
		String[] r;
		int arrfuture = 0;
		//del start delimiter
		while (s.charAt(0)==c)
		{
			s= s.substring(1);
		}
		int b = 0;
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			// Counts each c that follows a non-c character, which equals the number of gaps
			// between parts.
			if ((s.charAt(i)==c) && (i!=0) &&(s.charAt(i-1)!=c))
				arrfuture++;
		}

		r = new String[arrfuture+1];
		for (int i = 0; i < arrfuture+1 ; i++)
			if (r[i]==null)
				r[i]= "";
		int rlen = r.length;
		for (int i = 0; i < len ; i++)
		{
			if (s.charAt(i)!=c)
			{
				r[b] = r[b] +s.charAt(i);
			}
			else
			{
				// A new slot starts only at the last c of a run, and only when another character
				// follows it.
				if (i+1!=len)
				{
					if (s.charAt(i+1)!=c)
					{
						b++;
						if (b==rlen)
							return r;
					}
				}
			}
		}
		return r;
	}

	/*
	 * quotes a file path as a single argument for the command shell of the given os
	 */
	private String quotePath(String path, String os)
	{
		// Windows paths are wrapped in double quotes after any inner double quote is removed.
		// Other systems get POSIX single quotes, with each inner ' turned into '\'' so sh reads it
		// as a literal quote; for example, it's.pdf becomes 'it'\''s.pdf'.
		if (os.startsWith("Win"))
		{
			return "\"" + replaceString(path, "\"", "") + "\"";
		}
		return "'" + replaceString(path, "'", "'\\''") + "'";
	}

	/**
	 * Starts the bundled viewer jar with -loadfile and the quoted path, using the java program
	 * under myJava. On Windows the split arguments follow the program as array elements; elsewhere
	 * the whole line goes to /bin/sh -c, so sh applies the path quoting and the escaped Java home.
	 */
	public void startPreview(String FilePathed)
	{
		String os = System.getProperty("os.name");
		String myCommandnew = pdfprintpath+S+"icepdf"+S+"icepdf-viewer.jar";

		String FilePath = replaceString(FilePathed,"//","/");
		FilePath = replaceString(FilePath,"\\\\","\\");
		FilePath = quotePath(FilePath, os);
		String startparam = "-loadfile "+FilePath;
		if (os.startsWith("Win"))
		{
			if (cmdexe.equalsIgnoreCase("yes"))
			{
				String[] arrMyString = splittoarr(startparam, ' ');
				errToFile("Using cmd.exe? -> yes");
				String[] cmd =
				{"cmd.exe", "/C", "\"\"" + myJava+S+"bin"+S+myExecc+"\"", "-jar", '\"'+myCommandnew+'\"'};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				executemeprint(concatedcmd, false, true);
			}
			else if (cmdexe.equalsIgnoreCase("no"))
			{
				String[] arrMyString = splittoarr(startparam, ' ');
				errToFile("Using cmd.exe? -> no");
				errToFile(myJava+S+"bin"+S+myExecc+" -jar "+'\"'+myCommandnew+'\"');
				String[] cmd =
				{myJava+S+"bin"+S+myExecc, "-jar", '\"'+myCommandnew+'\"'};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				executemeprint(concatedcmd, false, true);
			}
		}
		else
		{
			errToFile("FileChooser:ExecuteString: /bin/sh -c "+myJava+S+"bin"+S+myExecc+" -jar "+'\"'+myCommandnew+'\"'+" "+startparam);
			String[] cmd =
			{"/bin/sh", "-c", myJava+S+"bin"+S+myExecc+" -jar "+'\"'+myCommandnew+'\"'+" "+startparam};
			String[] cmdclean =
			{myJava+S+"bin"+S+myExecc+" -jar "+'\"'+myCommandnew+'\"'+" "+startparam};
			File testSH = new File("/bin/sh");
			boolean exists = testSH.exists();
			if (exists)
			{
				executemeprint(cmd, false, true);
			}
			else
			{
				executemeprint(cmdclean, false, true);
			}
		}
	} 

	/**
	 * Opens or prints the file with the platform's own handling instead of the bundled jar viewer,
	 * through native helpers or the fhandler class.
	 */
	public void startPreviewLocal(String FilePathed, int todo)  // 0 preview; 2 print; 3 silent print
	{
		String JavaVer = System.getProperty("java.version").toLowerCase();
		// Only the first three characters are parsed: 1.8.0_291 gives 1.8 and 17.0.2 gives 17.0
		// (from "17."), so only versions before 1.6 count as old.
		String substring = JavaVer.substring(0,Math.min(3,JavaVer.length()));
		double JavaVerD = Double.parseDouble(substring);

		// This local value shadows the field, so the cmd.exe branches below are taken whatever the
		// field holds.
		String cmdexe = "yes";
		String os = System.getProperty("os.name");
		String FilePath = replaceString(FilePathed,"//","/");
		FilePath = replaceString(FilePath,"\\\\","\\");
		String FilePathlin = FilePath;
		FilePath = "\""+FilePath+"\"";
		// Native helpers handle Java below 1.6 on any system and, on Windows, preview and silent
		// print. Everything else, such as a print dialog on Windows or any action on Mac or Linux
		// with Java 1.6 or later, goes to fhandler.
		if ((JavaVerD<1.6) || ((os.startsWith("Win")) && (todo == 0)) || ((os.startsWith("Win")) && (todo == 3)))
		{
			if (os.startsWith("Win"))
			{
				FilePath = quotePath(FilePathlin, os);
				if (todo==0)
				{
					String myCommandnew = pdfprintpath+S+"icepdf"+S+"autoopen.exe";

					// The bundled opener is used when it is present; otherwise the quoted path
					// itself is handed to cmd.exe as the command.
					boolean fexists = new File(myCommandnew).exists();
					if (fexists)
					{
						errToFile("filechooser: open pdf file with autoopen native pdf handler! "+FilePath);
						String[] cmd =
						{'\"'+myCommandnew+'\"'+" "+FilePath};
						executemeprint(cmd, false, true);
					}
					else
					{
						errToFile("filechooser: open pdf file with native pdf handler by executing the file! "+FilePath);
						if (cmdexe.equalsIgnoreCase("yes"))
						{
							errToFile("Using cmd.exe? -> yes");
							String[] cmd =
							{"cmd.exe", "/C", FilePath};
							executemeprint(cmd, false, true);
						}
						else if (cmdexe.equalsIgnoreCase("no"))
						{
							errToFile("Using cmd.exe? -> no");
							String[] cmd =
							{FilePath};
							executemeprint(cmd, false, true);
						}
					}
				}
				else
				{
					// Reached for code 3, or for code 2 on Java below 1.6; the bundled print
					// helper receives the quoted path.
					String myCommandnew = '\"'+pdfprintpath+S+"icepdf"+S+"printany.exe\"";
					errToFile(myCommandnew+" "+ FilePath);
					if (cmdexe.equalsIgnoreCase("yes"))
					{
						errToFile("Using cmd.exe? -> yes");
						String[] cmd =
						{"cmd.exe", "/C", '\"'+myCommandnew, FilePath+'\"'};

						executemeprint(cmd, false, true);
					}
					else if (cmdexe.equalsIgnoreCase("no"))
					{
						errToFile("Using cmd.exe? -> no");
						String[] cmd =
						{myCommandnew+" "+ FilePath};
						executemeprint(cmd, false, true);
					}
				}
			}
			else if (os.startsWith("Mac"))
			{	
				// Mac opens the file with the system open command, quoted for sh.
				String[] cmd =
				{"/bin/sh", "-c", "open " + quotePath(FilePathlin, os)};
				String[] cmdclean =
				{"open " + FilePath};
				File testSH = new File("/bin/sh");
				boolean exists = testSH.exists();
				if (exists)
				{
					executemeprint(cmd, false, true);
				}
				else
				{
					executemeprint(cmdclean, false, true);
				}
			}
			else if (os.startsWith("Lin"))
			{
				// Linux runs the bundled xdg-open script through /bin/sh; the path is a separate
				// array element, so it needs no shell quoting.
				String myCommandnew = pdfprintpath+S+"icepdf"+S+"xdg-open";
				String[] cmd =
				{"/bin/sh", myCommandnew, FilePathlin};
				executemeprint(cmd, false, true);
			}
		}
		else
		{
			if (todo == 3) // handled as a print request by the file handler
			{
				// fhandler receives only 0 or 2, so a silent request on this route becomes a
				// normal print.
				todo = 2; 
			}
			errToFile("(Linux or Mac open/print) or Win just print with java 1.6+ the file: "+FilePath);
			// FilePath here still carries the surrounding double quotes added above.
			String[] newaString = {FilePath};
			int[] newInt = {todo}; 	    
			try {
				// fhandler is looked up by name at run time, so this class loads even when it is
				// absent. Every failure is logged by the catch below.
				Class cl = Class.forName("fhandler");
				Method m = cl.getMethod("main", new Class[]
						{String[].class, int[].class});
				m.invoke(null, new Object[]
						{ newaString , newInt }); // pass arg list     
				Thread.sleep( 50 ); // wait a moment
			} catch ( Throwable e ) { 
				errToFile("fhandler failed: " + e);
			}
		}
	} 

	/**
	 * Runs the PrintServices class from a classpath of nine jars in the icepdf folder, passing the
	 * quoted path and, when silent, a trailing silent argument.
	 */
	public void startPrint(String FilePathed, boolean silent)
	{
		String os = System.getProperty("os.name");
		String myonlyPath = pdfprintpath+S+"icepdf"+S;
		// The two classpaths differ only in their separator, ';' on Windows and ':' elsewhere,
		// matching each platform's path list syntax.
		String myCommandnewwin = myonlyPath+"icepdf-viewer.jar;"+myonlyPath+"jwprint.jar;"+myonlyPath+"icepdf-core.jar;"+myonlyPath+"batik-xml.jar;"+myonlyPath+"batik-awt-util.jar;"+myonlyPath+"batik-dom.jar;"+myonlyPath+"batik-svg-dom.jar;"+myonlyPath+"batik-svggen.jar;"+myonlyPath+"batik-util.jar";
		String myCommandnewlinmac = myonlyPath+"icepdf-viewer.jar:"+myonlyPath+"jwprint.jar:"+myonlyPath+"icepdf-core.jar:"+myonlyPath+"batik-xml.jar:"+myonlyPath+"batik-awt-util.jar:"+myonlyPath+"batik-dom.jar:"+myonlyPath+"batik-svg-dom.jar:"+myonlyPath+"batik-svggen.jar:"+myonlyPath+"batik-util.jar";

		String FilePath = replaceString(FilePathed,"//","/");
		FilePath = replaceString(FilePath,"\\\\","\\");
		FilePath = quotePath(FilePath, os);
		// For a.pdf on Linux with silent set, the arguments read PrintServices 'a.pdf' silent.
		String startparam = "PrintServices "+FilePath;
		if (silent)
		{
			startparam = startparam + " silent";
		}
		if (os.startsWith("Win"))
		{
			if (cmdexe.equalsIgnoreCase("yes"))
			{
				String[] arrMyString = splittoarr(startparam,' ');
				errToFile("Using cmd.exe? -> yes");
				String[] cmd =
				{"cmd.exe", "/C", "\"\"" + myJava+S+"bin"+S+myExecc+"\"", "-cp", '\"'+myCommandnewwin+'\"'};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				executemeprint(concatedcmd, false, true);
			}
			else if (cmdexe.equalsIgnoreCase("no"))
			{
				String[] arrMyString = splittoarr(startparam,' ');
				errToFile("Using cmd.exe? -> no");
				errToFile(myJava+S+"bin"+S+myExecc+" -cp "+'\"'+myCommandnewwin+'\"');
				String[] cmd =
				{myJava+S+"bin"+S+myExecc, "-cp", '\"'+myCommandnewwin+'\"'};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				executemeprint(concatedcmd, false, true);
			}
		}
		else
		{
			errToFile("this:ExecuteString: /bin/sh -c "+myJava+S+"bin"+S+myExecc+" -classpath "+'\"'+myCommandnewlinmac+'\"'+" "+startparam);
			String[] cmd =
			{"/bin/sh", "-c", myJava+S+"bin"+S+myExecc+" -classpath "+'\"'+myCommandnewlinmac+'\"'+" "+startparam};
			String[] cmdclean =
			{myJava+S+"bin"+S+myExecc+" -classpath "+'\"'+myCommandnewlinmac+'\"'+" "+startparam};
			File testSH = new File("/bin/sh");
			boolean exists = testSH.exists();
			if (exists)
			{
				executemeprint(cmd, false, true);
			}
			else
			{
				executemeprint(cmdclean, false, true);
			}
		}
	} 


	public void startSumatra(String FilePathed, int todo) // 0 preview; 1 print dialog; 2 silent print
	{
		String os = System.getProperty("os.name");
		String myCommandnew = pdfprintpath+S+"icepdf"+S+"SumatraPDF.exe";

		String FilePath = replaceString(FilePathed,"//","/");
		FilePath = replaceString(FilePath,"\\\\","\\");
		FilePath = quotePath(FilePath, os);
		String startparam = "-reuse-instance";
		if (todo==1)
		{
			startparam = "-print-dialog";
		}
		else if (todo==2)
		{
			startparam = "-exit-on-print -print-to-default";
		}

		if (os.startsWith("Win"))
		{
			if (cmdexe.equalsIgnoreCase("yes"))
			{
				String[] arrMyString = splittoarr(startparam,' ');
				errToFile("Using cmd.exe? -> yes");
				String[] cmd =
				{"cmd.exe", "/C",'\"'+myCommandnew+'\"'};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				String[] files = {FilePath};

				cmd = concatarr(concatedcmd, files);
				executemeprint(cmd, false, true);
			}
			else if (cmdexe.equalsIgnoreCase("no"))
			{
				String[] arrMyString = splittoarr(startparam,' ');
				errToFile("Using cmd.exe? -> no");
				errToFile(myCommandnew+" "+startparam+" "+FilePath);
				String[] cmd =
				{myCommandnew};
				String[] concatedcmd = concatarr(cmd, arrMyString);
				String[] files = {FilePath};
				cmd = concatarr(concatedcmd, files);
				executemeprint(cmd, false, true);
			}
		}
	} 

	/**
	 * Writes the buffer's bytes to the cleaned path, overwriting any file there; with force false,
	 * an existing file is kept and counts as success. Returns false only when opening or writing
	 * fails, after logging it.
	 */
	public boolean writeResource(String nametodo, ByteArrayOutputStream mybyteArray, boolean force)
	{
		String name = replaceString(nametodo,"//","/");
		name = replaceString(name,"\\\\","\\");
		try {
			File f = new File(name);
			if (!force)
			{
				if (f.exists())
				{
					return true;
				}
			}
			OutputStream myoutputStream = new FileOutputStream(name);
			mybyteArray.writeTo(myoutputStream);
			myoutputStream.flush();
			myoutputStream.close();
		}catch ( IOException e) {
			errToFile("ERROR reading resource " + name  + " : " + e);
			return false;
		}	      
		return true; 
	}     

	/**
	 * Saves the downloaded file under the chosen name and folder, then opens that saved copy in
	 * the bundled viewer.
	 */
	class PreviewMe implements ActionListener {
		public void PreviewMe() {
		}

		public void actionPerformed(ActionEvent e) {
			previewme.setForeground(Color.black);
			previewme.setText("Preview/Saved!");
			save.setForeground(Color.black);
			save.setText("Saved!");
			MyFrame.pack();
			File fjob = new File(getdownfile());
			// The copy happens only if the download still exists, but the preview below is
			// launched on the target path either way.
			if ( fjob.exists() ) {
				setfileToBeSaved(filename.getText());
				setdefaultpath(dir.getText());
				FileCopy(getdownfile(),getdefaultpath()+getS()+getfileToBeSaved());
			}
			// the preview needs Java 5 or later
			if ((getjavaversion().startsWith("1.1")) || (getjavaversion().startsWith("1.2")) || (getjavaversion().startsWith("1.3")) || (getjavaversion().startsWith("1.4")))
			{
				JOptionPane.showMessageDialog(null, "Java 5 or greater needed to use this feature!");
			}
			else
			{
				if (getdownfile()!=null)
				{
					// startPreview returns as soon as its thread starts, so the flag is set only
					// for the length of that call.
					if (getiamviewing() == false)
					{
						setiamviewing(true);
						startPreview(getdefaultpath()+getS()+getfileToBeSaved());
						setiamviewing(false);
					}
				}
			}
		}
	}

	/**
	 * Hides and releases the window; it does not end the JVM.
	 */
	class CloseMe implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			MyFrame.setVisible(false);
			MyFrame.dispose();
		}
	}

	/**
	 * Same save step as PreviewMe without the preview: the text fields become the target name and
	 * folder, and the download is copied there.
	 */
	class SaveL implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			save.setForeground(Color.black);
			save.setText("Saved!");
			previewme.setForeground(Color.black);
			previewme.setText("Preview/Saved!");
			MyFrame.pack();
			File fjob = new File(getdownfile());
			if ( fjob.exists() ) {
				setfileToBeSaved(filename.getText());
				setdefaultpath(dir.getText());
				FileCopy(getdownfile(),getdefaultpath()+getS()+getfileToBeSaved());
			}
		}
	}

	/**
	 * Lets the user pick a target in a chooser that opens at the current folder with the current
	 * name preselected.
	 */
	class OpenAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JFileChooser c = new JFileChooser();
			c.setFileFilter(new MyFilter(FileChooser.this));
			c.setCurrentDirectory(new File(getdefaultpath()));
			c.setSelectedFile(new File(getdefaultpath()+getS()+getfileToBeSaved()));
			int rVal = c.showDialog(getMyFrame(), "Select!");
			if (rVal == JFileChooser.APPROVE_OPTION) {
				setfileToBeSaved(c.getSelectedFile().getName());
				setdefaultpath(c.getCurrentDirectory().toString());
				// Saving the folder to jw_print.opt makes setDefPath offer it again the next time
				// the frame is built.
				createFile(getpdfprintpath()+getS()+"jw_print.opt", getdefaultpath() ,true);
				filename.setText(c.getSelectedFile().getName());
				dir.setText(c.getCurrentDirectory().toString());
				// Red buttons mark the new target as not yet saved.
				save.setForeground(Color.red);
				save.setText("Save PDF?");
				previewme.setForeground(Color.red);
				previewme.setText("Preview/Save?");
				MyFrame.pack();
			}
		}
	}

	/**
	 * Shows folders so the user can navigate, and among files only names ending in lowercase .pdf;
	 * A.PDF is hidden because the match is case-sensitive.
	 */
	static class MyFilter extends FileFilter {
		private final FileChooser owner;

		MyFilter(FileChooser owner) {
			this.owner = owner;
		}

		public boolean accept(File file) {
			String filename = file.getName();
			if (file.isDirectory()) {
				return true;
			}
			return (filename.endsWith(".pdf"));
		}

		public String getDescription() {
			return "*.pdf";
		}
	}
}
