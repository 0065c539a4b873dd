/*
 * Command-line tool that writes its first argument to the system clipboard and exits. Fetching the
 * clipboard and writing to it both retry once a second, so a clipboard held by another application
 * delays the tool instead of failing it.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

public class setclip
{
  	public static void main(String[] argv) throws Exception
	{
		setclip myclip=new setclip();

		if (argv[0]!=null)
		    myclip.setClipboardContents(argv[0]);
		else
		    myclip.setClipboardContents("");
                
		System.exit(0);
	}

    /**
     * Place a String on the clipboard, retrying until the clipboard is available.
     */
    
    public void setClipboardContents( String aString ){
        
        Clipboard clipboarded=null;
    	boolean clipsucc=false;
    	// Keeps asking the toolkit for the clipboard until the call throws no exception; there is
    	// no retry limit.
    	while (clipsucc==false) {
        	try {
            	clipboarded = Toolkit.getDefaultToolkit().getSystemClipboard();
            	clipsucc=true;
        	}
        	catch (Exception e) {};
        	if (clipsucc==false) try {Thread.sleep(1000);} catch (InterruptedException e1) {}	
    	}	
            
        StringSelection stringSelection = new StringSelection( aString );

        boolean succed=false;
        while (succed==false) {
        	try {
                // Non-empty text uses the prepared selection; an empty string is written as a
                // fresh empty selection.
                if (aString.length()>0)	clipboarded.setContents( stringSelection, null );
        		else {
        			StringSelection empty=new StringSelection("");
        			clipboarded.setContents( empty, null );

        		}
        		succed=true;
        	}
        	catch (Exception e) {};
        	// After a failed write the clipboard is fetched again, with the same unbounded retry,
        	// before the next attempt.
        	if (succed==false) {
        			try {Thread.sleep(1000);} catch (InterruptedException e1) {}
        			// wait one more time that clipboard is free
        			clipsucc=false;
        			while (clipsucc==false) {
        	        	try {
        	            	clipboarded = Toolkit.getDefaultToolkit().getSystemClipboard();
        	            	clipsucc=true;
        	        	}
        	        	catch (Exception e) {};
        	        	if (clipsucc==false) try {Thread.sleep(1000);} catch (InterruptedException e1) {}	
        			}
        	}  
        }

      System.out.println("setclip: String written: " + aString);
    }
}
