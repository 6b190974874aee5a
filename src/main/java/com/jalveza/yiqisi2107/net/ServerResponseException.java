/*
 * Checked exception that ServerResponse throws with the JSON parse message.
 */
package com.jalveza.yiqisi2107.net;

public class ServerResponseException extends Exception {
	public ServerResponseException(String message) {
		super(message);
	}
}
