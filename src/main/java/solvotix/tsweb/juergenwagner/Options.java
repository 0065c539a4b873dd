package solvotix.tsweb.juergenwagner;

/**
 * The settings of one session, read from its command line.
 */
public class Options {

	public int width = 800;

	public int height = 600;

	public boolean fullscreen = false;

	public String hostname = "";

	public int port = 3389;
}
