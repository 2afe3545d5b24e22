/*
 * Checked base exception for network failures, with no message or data of its own.
 */
package eu.welnera.freezermanager.network;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 4173575253979260680L;

}
