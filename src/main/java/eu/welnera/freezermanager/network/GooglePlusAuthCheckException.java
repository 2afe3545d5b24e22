/*
 * Checked exception with no message or fields; only its type carries meaning.
 */
package eu.welnera.freezermanager.network;

public class GooglePlusAuthCheckException extends Exception {

	private static final long serialVersionUID = -828831427438840922L;

}
