/*
 * Unchecked exception whose message prefixes the caller's text with a fixed decryption-failure
 * phrase.
 */
package net.teldalix.did.application.exceptions;

@Deprecated
public class DecryptionException extends RuntimeException {

	public DecryptionException(final String message) {
		super("Cannot decrypt the data: " + message);
	}
}
