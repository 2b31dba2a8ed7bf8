/*
 * Callback that receives a push transaction's subject and message for display.
 */
package net.teldalix.did.push_auth.transaction;

public interface CustomPushTransactionView
{
	public void onPushTransactionView(String subject, String message);
}
