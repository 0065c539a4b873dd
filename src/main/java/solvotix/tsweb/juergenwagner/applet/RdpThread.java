/*
 * Runs one remote desktop session inside an applet. The thread sizes the session to the applet,
 * rounded down to multiples of four, takes its arguments from the argument line when one is given,
 * and may widen a -g geometry to fill the applet. A daemon watcher reports CONNECTED to the page
 * once the connection is up. When rdesktop returns, the page is told DISCONNECT and sent to the
 * redirect URL if one was given.
 */
package solvotix.tsweb.juergenwagner.applet;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

import solvotix.tsweb.juergenwagner.Common;
import solvotix.tsweb.juergenwagner.Rdesktop;
import solvotix.tsweb.juergenwagner.RdesktopException;
import solvotix.tsweb.juergenwagner.RdesktopFrame;

class RdpThread extends Thread {

	private String[] args;

	private String redirect = null;

	private Applet parentApplet = null;

	private Rdesktop rdesktop;

	private Common common;

	private RdpApplet applparent;

	/**
	 * The watcher is a daemon at lowest priority, so it does not keep the JVM alive and yields to
	 * the session thread.
	 */
	void startLoop() {
		startLoopThread thread = new startLoopThread(common,applparent);	
		Thread t=new Thread(thread);
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	
	}

	String argline = "";

	RdesktopFrame newAppl;

	/**
	 * Splits on sep, treating a run of separators as one and skipping leading ones, e.g. "  -g
	 * 800x600" gives [-g, 800x600]. A trailing separator is counted but never starts a field, so
	 * "a b " gives [a, b, ""]. Input that is empty or only separators throws at charAt(0).
	 */
	public String[] splittoarr(String lista, char sep) {
		while (lista.charAt(0)==sep) lista=lista.substring(1);
		int currpos=0; 
		int len=lista.length();
		int n_sep=0;
		for (int i=0; i<len; i++) {
				if (lista.charAt(i)==sep)
					if (i!=0 && lista.charAt(i-1)!=sep) 
						n_sep++;
		}
		String[] result=new String[n_sep+1];
		for (int i=0; i<n_sep+1; i++) 
			if (result[i]==null) result[i]="";

		int rlen=result.length;
		for (int i=0; i<len; i++) {
			if (lista.charAt(i)!=sep)
				result[currpos]+=lista.charAt(i);
			else if (i+1!=len)
				if (lista.charAt(i+1)!=sep) {
					currpos++;
					if (currpos==rlen) return result;
				}
		}
		return result;
	}

	public RdpThread(Common common, String[] args, String redirect,
			Applet parentApplet, String argz, RdesktopFrame newAppl, RdpApplet applparent) {
		this.parentApplet = parentApplet;
		this.args = args;
		this.redirect = redirect;
		rdesktop = new Rdesktop(true, common);
		argline = argz;
		this.newAppl = newAppl;
		this.common = common;
		this.applparent = applparent;
	}

	public void run() {
		rdesktop.common.frame = newAppl;
		// Masking off the low two bits rounds down to a multiple of four, e.g. 1023 becomes 1020.
		int newWidth = (parentApplet.getSize().width & 0xfffffffc);
		int newHeight = (parentApplet.getSize().height & 0xfffffffc);	
		
		System.out.println("Appl size width:" + newWidth);
		System.out.println("Appl size height:" + newHeight);
		
		rdesktop.common.options.width = newWidth;
		rdesktop.common.options.height = newHeight;
		newAppl.setCommon(rdesktop.common);
		this.setPriority(Thread.MAX_PRIORITY);


		try {
			if (argline.length()>0) args=splittoarr(argline,' ');
			
			applparent.invokeJSnetscape(true, "");
			// Wait for the connection to come up
			startLoop();
			
			for (int i=0; i<args.length; i++) {
				String arg=args[i];
				if (arg.startsWith("-g")) {
					if (i+1<args.length) {
						String geometry=args[i+1];
						
						int xpos=geometry.indexOf("x",0);
						if (xpos>-1) {
							String appsize=newWidth+"x"+newHeight;
							String toapp=args[i+1];
							boolean larger=false;
							try {
								// Change geometry if window is larger
								int tw=Integer.parseInt(geometry.substring(0,xpos));
								int th=Integer.parseInt(geometry.substring(xpos+1));
								tw=tw & 0xfffffffc;
								th=th & 0xfffffffc;
								toapp=tw+"x"+th;
							    // The applet size replaces the requested size only when the applet
							    // is more than 50 pixels wider and 30 taller. For example, -g
							    // 800x600 in a 1024x768 applet becomes 1024x768 and the page is
							    // asked to resize. A malformed geometry leaves larger false and
							    // the argument as given.
							    if (tw+50<newWidth && th+30<newHeight) larger=true;
							}
							catch (Exception e) {
							}
							if (larger==true && newWidth>100 && newHeight>100)
								if (!appsize.equals(toapp)) {
									System.out.println("Size changed "+toapp+" > "+appsize);
									args[i+1]=appsize;
									try {
										applparent.invokeJSOwn("reseapp("+newWidth+","+newHeight+");");
									}
									catch (Exception e) { //do nothing
									}
								}
						} // end if xpos>-1
					} // end if
					// Only the first -g argument is considered.
					i=args.length;
				} // end: if (arg=="-g")
			} // end for
			
			rdesktop.main_nonstatic(args,newAppl);
			
			if (redirect != null) {
			    applparent.invokeJS("DISCONNECT");
				URL url = new URL(redirect);
				parentApplet.getAppletContext().showDocument(url);
				
				
				
			}
			return;
		} catch (RdesktopException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			System.err.println(e.getClass().getName() + ": "
					+ e.getMessage());
			e.printStackTrace();
		}
	}


	class startLoopThread implements Runnable{

		Common common;
		
		RdpApplet applparent;
		
		startLoopThread(Common common, RdpApplet applparent) {
			this.common=common;
			this.applparent=applparent;	
		}
		
		public void run() {
			
			int tries=0;
			while (tries<300) {
				// Polls once a second for up to 300 tries; setting tries to 300 ends the loop
				// right after CONNECTED is sent, so it is sent at most once.
				if (common.rdp!=null)
					if (common.rdp.isConnected()==true) {
						applparent.invokeJS("CONNECTED");
						tries=300;
						continue;
					}
				tries++;
				try {Thread.sleep(1000); } catch (Exception e) { } 
			}
		}
	}
}
