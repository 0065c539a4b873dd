package solvotix.tsweb.juergenwagner;

/**
 * The bytes of one packet, read from the front.
 */
public class RdpPacket {

	private byte[] data;

	private int position = 0;

	public RdpPacket(byte[] data) {
		this.data = data;
	}

	/** The next byte as 0-255; throws once the packet is used up. */
	public int get8() {
		return data[position++] & 0xff;
	}
}
