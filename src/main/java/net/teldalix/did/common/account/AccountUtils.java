package net.teldalix.did.common.account;

/**
 * The Class AccountUtils.
 */
public class AccountUtils
{
	/**
	 * Instantiates a new account utils.
	 */
	private AccountUtils()
	{
		
	}
	
	/**
	 * Gets the client id.
	 *
	 * @param account the account
	 * @return the client id
	 */
	public static String getClientID(Account account)
	{
		// Same "<org>-<date>" format the controller uses for keys and lookups.
		return String.format("%s-%s", account.organizationName, account.registrationDate);
	}
}
