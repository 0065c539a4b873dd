package solvotix.tsweb.juergenwagner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import solvotix.tsweb.juergenwagner.rdp5.VChannel;

/**
 * A plain stand-in for the RDP protocol engine, which a real one would far outgrow. It opens a
 * TCP connection to the server; each line the server sends, "NAME DATA", goes to channel NAME
 * as a packet of DATA's bytes (ISO-8859-1). The session ends when the server closes the
 * connection.
 */
public class Rdp {

	private VChannel[] channels;

	private Socket socket;

	public Rdp(VChannel[] channels) {
		this.channels = channels;
	}

	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	/** Hands the server's lines to their channels until the server closes the connection. */
	public void mainLoop() {
		try (Socket s = socket; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"))) {
			String line;
			while ((line = in.readLine()) != null) {
				int space = line.indexOf(' ');
				for (int i = 0; i < channels.length && space > 0; i++)
					if (channels[i].name().equals(line.substring(0, space)))
						channels[i].process(new RdpPacket(line.substring(space + 1).getBytes("ISO-8859-1")));
			}
		} catch (IOException e) {
			// a dropped connection ends the session too
		}
	}
}
