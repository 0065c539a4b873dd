/*
 * Carries a session failure message, such as a failed connection.
 */
package solvotix.tsweb.juergenwagner;

public class RdesktopException extends Exception {

	public RdesktopException(String s) {
		super(s);
	}
}
