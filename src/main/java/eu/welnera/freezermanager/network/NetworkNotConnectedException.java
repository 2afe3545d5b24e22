/*
 * A NetworkException subtype, so a catch for NetworkException also catches it.
 */
package eu.welnera.freezermanager.network;

public class NetworkNotConnectedException extends NetworkException {

	private static final long serialVersionUID = 2857075896075789374L;

}
