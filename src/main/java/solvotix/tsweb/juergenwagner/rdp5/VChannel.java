package solvotix.tsweb.juergenwagner.rdp5;

import solvotix.tsweb.juergenwagner.Common;
import solvotix.tsweb.juergenwagner.RdpPacket;

/**
 * A named virtual channel of a session; the server's packets for it go to process().
 */
public abstract class VChannel {

	public VChannel(Common common) {
	}

	public abstract String name();

	public abstract int flags();

	public abstract void process(RdpPacket packet);
}
