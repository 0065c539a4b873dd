/*
 * Forwards the bytes of each packet received on a virtual channel to a JavaScript function of the
 * page that hosts the applet. process() queues packets under the forsync lock and wakes the worker
 * thread that the constructor starts. run() drains the queue in arrival order and hands each
 * packet to processH, which turns it into a string for invokeJS. The constructor probes once
 * whether the reflective JSObject bridge answers testbridge(), and the resulting usenetscapemethod
 * flag picks between eval and a javascript: URL for every later call. stop() clears the queue and
 * lets the worker loop end.
 */
package solvotix.tsweb.juergenwagner.rdp5;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import solvotix.tsweb.juergenwagner.Common;
import solvotix.tsweb.juergenwagner.RdpPacket;

/**
 * <p/>
 * <p>Title: ScriptChannel</p>
 * <p/>
 * <p>Description: The ScriptChannel passes the data received on its virtual
 * channel to the JavaScript function <code>rdpchannel</code> in the HTML container.
 * The Netscape JSObject (LiveConnect) method is used if the page answers the
 * <code>testbridge()</code> call, otherwise the <code>javascript:</code> protocol
 * method is used.
 * </p>
 */
public class ScriptChannel extends VChannel implements Runnable {

    /**
     * When false, invokeJS only prints the data to standard output and never calls the page.
     */
    boolean underappl = false;
    /**
     * Both stay null if the JSObject class cannot be loaded; a later invoke then throws inside
     * invokeJSnetscape and is caught there.
     */
    Method getwme, evalme;  //methods we use via Netscape JS
    Class cme;              //For Netscape dynamic loading..
    boolean usenetscapemethod = true;
    Common common;
    private String name;
    private int flags;
    /**
     * Set by stop() and read by the worker thread, hence volatile; sleeping tells process() and
     * stop() whether a notify is needed.
     */
    volatile boolean triedtostop = false, sleeping = false;
    /**
     * FIFO of packets waiting for the worker; every add, removeFirst and clear holds forsync.
     */
    public LinkedList<RdpPacket> al = new LinkedList<RdpPacket>();
    Object forsync = new Object();
    Object forwait = new Object();

    public void invokeJS (String data) {

        // data that looks like UTF-16LE text ("R\0C\0A\0_" or "+\0|") is decoded and its last char dropped
        if (((data.length() > 6) && (data.charAt(0) == 'R') && (data.charAt(2) == 'C') && (data.charAt(4) == 'A') && (data.charAt(6) == '_')) ||
                ((data.length() > 6) && (data.charAt(0) == '+') && (data.charAt(2) == '|'))
                ) {

            try {
                // Each char carries one byte, so ISO-8859-1 recovers the raw bytes and UTF-16LE
                // pairs them, e.g. 8 chars become 4; if decoding throws, data keeps its old value.
                data = new String(data.getBytes("ISO-8859-1"), 0, data.length(), "UTF-16LE");
            } catch (Exception e) {

            }
            data = data.substring(0, data.length() - 1);
        }
        if (underappl) {
            // The channel name and '#' prefix let the page tell channels apart; jsString escapes
            // the text so it fits inside the double-quoted literal.
            String z = jsString(name() + "#" + data);

            invokeJSOwn("rdpchannel(\"" + z + "\")");
        } else System.out.println("Got non applet data on " + name() + ": " + data);

    }

    /**
     * Runs the code on the page through the bridge that invokeJSnetscape(true, ..) chose.
     */
    public void invokeJSOwn(String t) {
        if (usenetscapemethod)
            invokeJSnetscape(false, t);
        else
            invokeJSprotocol(t);
    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < 0x20 || ch > 0x7e || ch == '"' || ch == '\'' || ch == '\\'
                    || ch == '%' || ch == '<' || ch == '>' || ch == '&')
                sb.append('\\').append('u').append(String.format("%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }


    public void invokeJSprotocol(String t) {
        try {
            // With no applet nothing is shown, and a malformed URL is ignored.
            if (common.applet != null)
                common.applet.getAppletContext().showDocument(new URL("javascript:" + t));
        } catch (MalformedURLException e1) {

        }
    }

    /***
     * Netscape method..
     */
    public void setupNetscapeJS() {

        try {

            getwme = null;
            evalme = null;
            // Loaded by reflection so JSObject is needed only at run time; any failure leaves both
            // methods null.
            cme = Class.forName("netscape.javascript.JSObject");
            Method mes[] = cme.getMethods();

            for (int i = 0; i < mes.length; i++) {

                // Methods are matched by name only, so if several share a name, the one later in
                // the array wins.
                if (mes[i].getName().compareTo("getWindow") == 0) getwme = mes[i];
                else if (mes[i].getName().compareTo("eval") == 0) evalme = mes[i];
            }
        } catch (Exception ex) {

        }

    }


    /**
     * With testbridge true, resolves the JSObject methods, evaluates testbridge() and sets
     * usenetscapemethod from whether the result contains "ok"; otherwise evaluates z and returns
     * true if nothing throws. A failure during the test switches to the protocol method, while a
     * failure afterwards only returns false.
     */
    public boolean invokeJSnetscape(boolean testbridge, String z) {

        String s = z;
        if (testbridge) {
            setupNetscapeJS();
            s = "testbridge()";              //just test if it is possible to access JS
        }
        Object window = null;
        String r;
        boolean retval = false;
        try {
            Object[] args = new Object[1];     //our arguments
            args[0] = common.applet;
            // Method.invoke ignores the receiver of a static method, so only the applet argument
            // selects the window.
            window = getwme.invoke(cme, args);    // == window object;
            args[0] = s;
            if (testbridge) {
                Object o2 = evalme.invoke(window, args);
                if (o2 instanceof String) r = (String) o2;
                else r = o2.toString();
                if (r.indexOf("ok") > -1) {
                    usenetscapemethod = true;

                    retval = true;
                } else {
                    usenetscapemethod = false;

                    retval = false;
                }
            } else {
                evalme.invoke(window, args);
                retval = true;
            }
        } catch (java.lang.reflect.InvocationTargetException ie) {
            if (testbridge) {
                System.out.println("InvocationTargetException Method netscape failed, use protocol method!");
                usenetscapemethod = false; //we have an exception!
            }

            retval = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (testbridge) {
                System.out.println("Exception Method netscape failed, use protocol method!");
                usenetscapemethod = false; //we have an exception!
            }

            retval = false;
        }
        return (retval);
    }

    public ScriptChannel(String name, int flags, Common c, boolean underappl) {

        super(c);
        this.underappl = underappl;
        this.common = c;
        this.name = name;
        this.flags = flags;
        // The probe runs before the worker starts, so the first delivered packet already uses the
        // chosen method.
        invokeJSnetscape(true, ""); //test if netscape access is possible
        new Thread(this).start();
    }

    public String name() {

        return (name);
    }

    public int flags() {

        return (flags);
    }

    /**
     * Runs on the caller's thread and only queues the packet; the page call happens later on the
     * worker thread.
     */
    public void process(RdpPacket packet) {


        try {
            synchronized (forsync) {
                al.add(packet);
            }

            if (sleeping)
                synchronized (forwait) {
                    forwait.notify();
                }

        } catch (Exception ex) {
        }

    }

    public void clear() {
        if (al != null) synchronized (forsync) {
            al.clear();
        }
    }

    public void stop() {
        triedtostop = true;
        clear();
        try {
            // Wakes a waiting worker so it sees triedtostop and leaves run() instead of waiting
            // out its timeout.
            if (sleeping)
                synchronized (forwait) {
                    forwait.notify();
                }
        } catch (Exception ex) {
        }
    }


    public void run() {


        for (; ; ) {

            // With the queue empty, the worker ends after stop() or else waits up to 10 s; the
            // timeout also bounds the delay for a packet whose notify came before the wait.
            if (al.size() < 1) {
                if (!triedtostop) {
                    synchronized (forwait) {
                        try {

                            // A packet queued since the outer check skips the wait.
                            if (al.size() >= 1) ;
                            else {
                                sleeping = true;
                                forwait.wait(10000);
                            }
                        } catch (Exception e) {
                        }
                        sleeping = false;
                    }
                } else break;
            } else
                try {
                    RdpPacket packet = null;
                    synchronized (forsync) {
                        packet = al.removeFirst();
                    }
                    processH(packet);
                } catch (Exception e) {
                    // Any exception, including one from processH or invokeJS, ends the worker for
                    // good.
                    break;
                }
        }
    }


    public void processH(RdpPacket packet) {
        String x = "";
        boolean cf = true;
        // read bytes until the packet is exhausted
        while (cf) {
            try {

                // Each value from get8 becomes one char, and the loop ends on the first exception
                // get8 throws, whatever its cause.
                x += Character.toString((char) packet.get8());

            } catch (Exception e) {
                cf = false;
            }
        }

        invokeJS(x);

    }


}
