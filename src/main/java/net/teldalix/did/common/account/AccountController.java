package net.teldalix.did.common.account;

import android.content.Context;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import net.teldalix.did.otp_auth.Token;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;

import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.teldalix.did.application.DeviceFingerprintValidate;
import net.teldalix.did.dependencyinjection.SdkInjector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AccountController.
 */
public class AccountController 
{
	/** The context. */
	private Context myContext;
	
	/** The encryptor. */
	GeneralEncryptor encryptor;

	/** The persistence. */
	Persistence persistence;
	/** The tokens. */
	Tokens tokens;
	/** The device recognition. */
	DeviceRecognition deviceRecognition;

	/**
	 * Gets the single instance of AccountController.
	 *
	 * @param context the context
	 * @return single instance of AccountController
	 */
	public static AccountController getInstance(Context context) {
	    // Building goes through the SDK injector so the controller gets the same encryptor,
	    // tokens, persistence and device recognition as the rest of the SDK.
	    return SdkInjector.getSdkInjector(context).buildAccountController();
	}
	
	/**
	 * Instantiates a new account controller.
	 *
	 * @param context the context
	 * @param encryptor the encryptor
	 */
	@Inject
	public AccountController(Context context, GeneralEncryptor encryptor, Tokens tokens, Persistence persistence, DeviceRecognition deviceRecognition)
	{	
		this.myContext = context;
		this.encryptor = encryptor;
		this.tokens = tokens;
		this.persistence = persistence;
		this.deviceRecognition = deviceRecognition;
	}
	
	/**
	 * Convert legacy accounts.
	 */
	public void convertLegacyAccounts()
	{
		// Each record is re-encrypted with the single-argument encryptAESData overload, not the
		// fingerprint key. With no readable accounts, null is stored under "push_accounts".
		List<Account> accounts = this.getAccounts();
		
		String newRawActivations = null;
		
		for (Account account: accounts)
		{
			String jsonAccount = this.accountToJson(account);
			
			String encryptActivation = encryptor.encryptAESData(jsonAccount);
			
			if(newRawActivations != null){
				// Records are joined with "|", the separator getAccounts splits on, e.g. "A|B|C"
				// for three accounts.
				newRawActivations = String.format("%s|%s", newRawActivations, encryptActivation);
			}else{
				newRawActivations = encryptActivation;
			}
		}
		
		this.persistence.put("push_accounts", newRawActivations);
	}
	
	/**
	 * Store account legacy token.
	 *
	 * @param account the account
	 */
	private void storeAccountLegacyToken(Account account) {
		// The token is looked up and registered under the parameters derived from the account, so
		// the account URL must already be stored.
		AccountParameters accountParameters = this.getAccountParameters(account);
		
		Token token = this.tokens.getLegacyTokenByAccount(accountParameters);
		
		this.tokens.registerToken(token, accountParameters);
	}
	
	/**
	 * Gets the account parameters.
	 *
	 * @param account the account
	 * @return the account parameters
	 */
	public AccountParameters getAccountParameters(Account account) {
		// The client ID is organization name and registration date joined by a dash, e.g.
		// "Bank-1500000000000". It matches AccountUtils.getClientID.
		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		String accountUrl = this.getAccountURL(account);
		
		return new AccountParameters(clientID, accountUrl, account.organizationName, account.registrationDate);
	}
	
	/**
	 * Store account legacy keys.
	 *
	 * @param account the account
	 */
	public void storeAccountLegacyKeys(Account account) {
		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		
		// The device key pair is read with a null organization, then copied under the per-account
		// client ID. Nothing is written unless both halves are found.
		RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(null, "DevicePrivateKeyFileName");
		RSAPublicKey pblDeviceKey = encryptor.readRSAPublicKeyFromFile(null, "DevicePublicKeyFileName");
		
		if(prvDeviceKey != null && pblDeviceKey != null){
			encryptor.createRSAPairKey(true, prvDeviceKey, pblDeviceKey, clientID,
					"DevicePrivateKeyFileName", "DevicePublicKeyFileName");
		}
	}
	
	/**
	 * Store detect id legacy key.
	 *
	 * @param account the account
	 */
	public void storeDetectIDLegacyKey(Account account) {
		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		
		// The two public keys are read from the organization's location. Each is re-saved under
		// the client ID independently, so one can be missing without affecting the other.
		RSAPublicKey pblRSA_DIDKey = encryptor.readRSAPublicKeyFromFile(account.organizationName, "DIDPublicKeyFileName");
		DSAPublicKey pblDSA_DIDKey = encryptor.readDSAPublicKeyFromFile(account.organizationName, "DIDSignPublicKeyFileName");
		
		String key = this.deviceRecognition.getDeviceFingerprintKey();
		
		if(pblRSA_DIDKey != null){
			// Components are stored as decimal strings, each encrypted with the device fingerprint
			// key.
			String pblModulus = encryptor.encryptAESData(pblRSA_DIDKey.getModulus().toString(), key);
			String pblExponent = encryptor.encryptAESData(pblRSA_DIDKey.getPublicExponent().toString(), key);
			encryptor.saveRSAKey(clientID, "DIDPublicKeyFileName", pblExponent, pblModulus);
		}
		
		if(pblDSA_DIDKey != null){
			String pblY = encryptor.encryptAESData(pblDSA_DIDKey.getY().toString(), key);
			
			String pblP = encryptor.encryptAESData(pblDSA_DIDKey.getParams().getP().toString(), key);
			String pblQ = encryptor.encryptAESData(pblDSA_DIDKey.getParams().getQ().toString(), key);
			String pblG = encryptor.encryptAESData(pblDSA_DIDKey.getParams().getG().toString(), key);
			encryptor.saveDSAKey(clientID, "DIDSignPublicKeyFileName", pblY, pblP, pblQ, pblG);
		}
	}
	
	/**
	 * Adds the new account.
	 *
	 * @param newAccount the new account
	 */
	public void addNewAccount(Account newAccount)
	{
		// Defaults to marking the account's fingerprint as updated.
		this.addNewAccount(newAccount, true);
	}
	
	/**
	 * Adds the new account.
	 *
	 * @param newAccount the new account
	 * @param hasUpdatedAccountFingerprint the has updated account fingerprint
	 */
	public void addNewAccount(Account newAccount, boolean hasUpdatedAccountFingerprint)
	{
		String key = this.deviceRecognition.getDeviceFingerprintKey();

		this.addNewAccount(newAccount, key);
		// The updated tag is written only after the record has been appended.
		if (true == hasUpdatedAccountFingerprint) {
			String accountUpdatedTag = getAccountUpdatedTag(newAccount);
			persistence.put(accountUpdatedTag, true);
		}
	}
	
	/**
	 * Gets the account updated tag.
	 *
	 * @param account the account
	 * @return the account updated tag
	 */
	private String getAccountUpdatedTag(Account account)
	{
		// For example "Bank-1500000000000-updatedAccountTag".
		return String.format("%s-%s-%s", account.organizationName, account.registrationDate, "updatedAccountTag");
	}

	/**
	 * Adds the new account.
	 *
	 * @param newAccount the new account
	 * @param key the key
	 */
	void addNewAccount(Account newAccount, String key)
	{
		// The new record is appended without decrypting the existing ones. Nothing checks for a
		// duplicate, so adding the same account twice gives two records, and lookups return the
		// first.
		String rawActivations = this.persistence.get("push_accounts", null);
		String jsonActivation = this.accountToJson(newAccount);

		String encryptAccount = encryptor.encryptAESData(jsonActivation, key);
		if(rawActivations != null){
			rawActivations = String.format("%s|%s", rawActivations, encryptAccount);
		}else{
			rawActivations = encryptAccount;
		}

		this.saveAccountsToSharedPreferences(rawActivations);
	}
	
	/**
	 * Save accounts to shared preferences.
	 *
	 * @param newRawActivations the new raw activations
	 */
	private void saveAccountsToSharedPreferences(String newRawActivations)
	{
		this.persistence.put("push_accounts", newRawActivations);
	}
	
	/**
	 * Account to json.
	 *
	 * @param account the account
	 * @return the string
	 */
	public String accountToJson (Account account)
	{
		String rawActivation = null;

		try
		{
			// Returns null if any put fails.
			JSONObject jsActivation = new JSONObject();
			jsActivation.put(Account.ORGANIZATION_NAME_TAG, account.organizationName);
			jsActivation.put(Account.USER_NAME_TAG, account.username);
			jsActivation.put(Account.ACTIVE_OTP_AUTH_TAG, account.activeOTPAuth);
			jsActivation.put(Account.ACTIVE_QR_AUTH_TAG, account.activeQRAuth);
			jsActivation.put(Account.ACTIVE_PUSH_AUTH_TAG, account.activePushAuth);
			jsActivation.put(Account.ACTIVE_VOICE_AUTH_TAG, account.activeVoiceAuth);
			jsActivation.put(Account.ACTIVE_FACE_AUTH_TAG, account.activeFaceAuth);
			jsActivation.put(Account.ACTIVE_PUSH_ALERT_TAG, account.activePushAlert);

			// A registration date of 0 omits both the date and method tags. jsonToAccount requires
			// both, so such a record does not read back complete.
			if(account.registrationDate != 0){
				jsActivation.put(Account.REGISTRATION_DATE_TAG, account.registrationDate);
				jsActivation.put(Account.REGISTRATION_METHOD_TAG, account.registrationMethod);
			}

			rawActivation = jsActivation.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return rawActivation;
	}
	
	/**
	 * Json to account.
	 *
	 * @param rawAccount the raw account
	 * @return the account
	 */
	public Account jsonToAccount (String rawAccount)
	{
		Account account = null;
		if(rawAccount != null){
			try 
			{
				account = new Account();
				JSONObject jsAccount =  new JSONObject(rawAccount);

				account.organizationName = jsAccount.getString(Account.ORGANIZATION_NAME_TAG);
				// Organization name, registration date and method are required. A missing one
				// throws, and the exception is caught below.
				account.registrationDate = jsAccount.getLong(Account.REGISTRATION_DATE_TAG);
				account.registrationMethod = jsAccount.getInt(Account.REGISTRATION_METHOD_TAG);
				// Optional flags are read only when the object has their key.
				if(jsAccount.has(Account.USER_NAME_TAG))
					account.username =  jsAccount.getString(Account.USER_NAME_TAG);
				if(jsAccount.has(Account.ACTIVE_PUSH_AUTH_TAG))
					account.activePushAuth =  jsAccount.getBoolean(Account.ACTIVE_PUSH_AUTH_TAG);
				if(jsAccount.has(Account.ACTIVE_OTP_AUTH_TAG))
					account.activeOTPAuth =  jsAccount.getBoolean(Account.ACTIVE_OTP_AUTH_TAG);
				if(jsAccount.has(Account.ACTIVE_QR_AUTH_TAG))
					account.activeQRAuth =  jsAccount.getBoolean(Account.ACTIVE_QR_AUTH_TAG);
				if(jsAccount.has(Account.ACTIVE_PUSH_ALERT_TAG))
					account.activePushAlert =  jsAccount.getBoolean(Account.ACTIVE_PUSH_ALERT_TAG);
				if(jsAccount.has(Account.ACTIVE_VOICE_AUTH_TAG))
					account.activeVoiceAuth =  jsAccount.getBoolean(Account.ACTIVE_VOICE_AUTH_TAG);
				if(jsAccount.has(Account.ACTIVE_FACE_AUTH_TAG))
					account.activeFaceAuth =  jsAccount.getBoolean(Account.ACTIVE_FACE_AUTH_TAG);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A record without an organization name yields null. If an exception occurs after the
			// name is read, the partly filled account is still returned.
			if(account.organizationName == null) account = null;
		}

		return account;
	}
	
	/**
	 * Exist account.
	 *
	 * @param clientName the client name
	 * @return true, if successful
	 */
	public boolean existAccount(String clientName)
	{
		return (this.getAccountByClientName(clientName) != null) ? true : false;
	}
	
	/**
	 * Gets the account by client name.
	 *
	 * @param clientName the client name
	 * @return the account by client name
	 */
	public Account getAccountByClientName(String clientName)
	{	
		 List<Account> accounts = this.getAccounts();
		 
		 for(Account pushAccount : accounts)
		 {
			 // Returns the first match only. Organization names are never null here, because
			 // jsonToAccount drops such records.
			 if(pushAccount.organizationName.equals(clientName))
				 return pushAccount;
		 }
		 
		 return null;
	}
	
	/**
	 * Gets the account by registration date and client name.
	 *
	 * @param clientName the client name
	 * @param registrationDate the registration date
	 * @return the account by registration date and client name
	 */
	public Account getAccountByRegistrationDateAndClientName(String clientName, long registrationDate)
	{
		 List<Account> accounts = this.getAccounts();
		 
		 for(Account pushAccount : accounts)
		 {
			 if(pushAccount.organizationName.equals(clientName) 
					 && pushAccount.registrationDate == registrationDate)
				 return pushAccount;
		 }
		
		 return null;
	}

	/**
	 * Gets the accounts.
	 *
	 * @return the accounts
	 */
	public List<Account> getAccounts()
	{
		String key = this.deviceRecognition.getDeviceFingerprintKey();

		return getAccounts(key);
	}


	/**
	 * Gets the accounts.
	 *
	 * @return the accounts
	 */
	public List<Account> getAccounts(String key)
	{
		return getAccounts(key, true);
	}

	/**
	 * Gets the accounts.
	 *
	 * @return the accounts
	 */
	public List<Account> getAccounts(String key, boolean overwriteAccounts)
	{
		// Validation runs only while "fingerprint_valid" is absent. removeAccount clears it when
		// the last account goes, so it runs again after that.
		if(!persistence.contains("fingerprint_valid")) {
			DeviceFingerprintValidate deviceFingerprintValidate = new DeviceFingerprintValidate(myContext, persistence, deviceRecognition);
			deviceFingerprintValidate.validateAccounts();
		}

		ArrayList<Account> accounts = new ArrayList<>();

		String rawActivations = this.persistence.get("push_accounts", null);

		String newRawActivations = null;

		if(rawActivations != null){

            // split takes a regex, so the pipe must be escaped.
            String [] encryptActivations = rawActivations.split("\\|");

            for (String encryptActivation : encryptActivations)
            {
            	try{
	                // A record that fails to decrypt or parse is logged and skipped, not returned.
	                // Callers that rewrite the list therefore drop it from storage.
	                String jsonActivation = encryptor.decryptAESData(encryptActivation, key);

	                Account pushAccount = this.jsonToAccount(jsonActivation);

	                if (pushAccount != null)
	                {
						if(newRawActivations == null){
		                    newRawActivations = encryptActivation;
		                }else{
		                    newRawActivations = String.format("%s|%s", newRawActivations, encryptActivation);
		                }

	                	accounts.add(pushAccount);
	                }
            	}catch (Exception e) {
            		Log.d("Account", "Error decrypt Account");
				}
            }
        }
		
		return accounts;
	}

	/**
	 * Store account url.
	 *
	 * @param account the account
	 * @param url the url
	 */
	public void storeAccountURL(Account account, String url)
	{
		// Stored under "<org>-<date>-account_url", encrypted with the device fingerprint key.
		String clientID = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "account_url");
		
		String key = this.deviceRecognition.getDeviceFingerprintKey();
		
		url = this.encryptor.encryptAESData(url, key);
		
		this.persistence.put(clientID, url);
	}
	
	/**
	 * Gets the account url.
	 *
	 * @param account the account
	 * @return the account url
	 */
	public String getAccountURL(Account account)
	{
		String key = this.deviceRecognition.getDeviceFingerprintKey();
		
		String clientID = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "account_url");
		
		// A missing URL is passed to decryptAESData as an empty string.
		String url = this.persistence.get(clientID, "");
		
		url = this.encryptor.decryptAESData(url, key);
		
		return url;
	}
	
	/**
	 * Sets the account username.
	 *
	 * @param account the account
	 * @param username the username
	 */
	public void setAccountUsername(Account account, String username)
	{	
	   String modifiedRawActivations = null;
	
	   List<Account> accounts = this.getAccounts();
	   
	   for(Account pushAccount : accounts)
	   {
		   // Accounts are matched on organization name and registration date, and every match is
		   // changed. All readable records are then re-encrypted and rewritten, and the rest are
		   // lost.
		   if(pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate){
			   pushAccount.username = username;
		   }
		   
		   String jsonActivation = this.accountToJson(pushAccount);
		   
		   String encryptAccount = encryptor.encryptAESData(jsonActivation);
		   
		   if(modifiedRawActivations != null){
	            modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
		   }else{
			   modifiedRawActivations = encryptAccount;
		   }
	   }
	   
	   // With no readable accounts this stores null.
	   this.persistence.put("push_accounts", modifiedRawActivations);
	}
	
	/**
	 * Sets the account voice enable.
	 *
	 * @param account the account
	 * @param enable the enable
	 */
	public void setAccountVoiceEnable(Account account, Boolean enable) {
		
	   String modifiedRawActivations = null;
	
	   List<Account> accounts = this.getAccounts();
	   
	   for(Account pushAccount : accounts)
	   {
		   // Same match-and-rewrite rule as setAccountUsername.
		   if(pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate){
			   pushAccount.activeVoiceAuth = enable;
		   }
		   
		   String jsonActivation = this.accountToJson(pushAccount);
		   
		   String encryptAccount = encryptor.encryptAESData(jsonActivation);
		   
		   if(modifiedRawActivations != null){
	            modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
		   }else{
			   modifiedRawActivations = encryptAccount;
		   }
	   }
	   
	   this.persistence.put("push_accounts", modifiedRawActivations);
	}
	
	/**
	 * Sets the account alert enable.
	 *
	 * @param account the account
	 * @param enable the enable
	 */
	public void setAccountAlertEnable(Account account, Boolean enable) {
		
	   String modifiedRawActivations = null;
	
	   List<Account> accounts = this.getAccounts();
	   
	   for(Account pushAccount : accounts)
	   {
		   // Same match-and-rewrite rule as setAccountUsername.
		   if(pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate){
			   pushAccount.activePushAlert = enable;
		   }
		   
		   String jsonActivation = this.accountToJson(pushAccount);
		   
		   String encryptAccount = encryptor.encryptAESData(jsonActivation);
		   
		   if(modifiedRawActivations != null){
	            modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
		   }else{
			   modifiedRawActivations = encryptAccount;
		   }
	   }
	   
	   this.persistence.put("push_accounts", modifiedRawActivations);
	}
	
	/**
	 * Sets the account face enable.
	 *
	 * @param account the account
	 * @param enable the enable
	 */
	public void setAccountFaceEnable(Account account, Boolean enable) {
		   
		   String modifiedRawActivations = null;
		
		   List<Account> accounts = this.getAccounts();
		   
		   for(Account pushAccount : accounts)
		   {
			   // Same match-and-rewrite rule as setAccountUsername.
			   if(pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate){
				   pushAccount.activeFaceAuth = enable;
			   }
			   
			   String jsonActivation = this.accountToJson(pushAccount);
			   
			   String encryptAccount = encryptor.encryptAESData(jsonActivation);
			   
			   if(modifiedRawActivations != null){
		            modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
			   }else{
				   modifiedRawActivations = encryptAccount;
			   }
		   }
		   
		   this.persistence.put("push_accounts", modifiedRawActivations);
	}
	
	/**
	 * Gets the account by registration date.
	 *
	 * @param registrationDate the registration date
	 * @return the account by registration date
	 */
	public Account getAccountByRegistrationDate(long registrationDate)
	{
		 List<Account> accounts = this.getAccounts();
		 
		 for(Account pushAccount : accounts)
		 {
			 // Returns the first account with this date, regardless of organization.
			 if(pushAccount.registrationDate == registrationDate)
				 return pushAccount;
		 }
		 
		 return null;
	}
	
	/**
	 * Gets the account by registration date optimized.
	 *
	 * @param registrationDate the registration date
	 * @return the account by registration date optimized
	 */
	public Account getAccountByRegistrationDateOptimized(long registrationDate)
	{
		 Account targetAccount = null;
		 
		 List<Account> accounts = this.getAccounts();
		 
		 for(Account pushAccount : accounts)
		 {
			 // Same result as getAccountByRegistrationDate.
			 if(pushAccount.registrationDate == registrationDate){
				 targetAccount = pushAccount;
				 break;
			 }
		 }
		
		 return targetAccount;
	}
	
	/**
	 * Removes the account.
	 *
	 * @param removeAccount the remove account
	 */
	public void removeAccount(Account removeAccount)
	{
		// A null account is ignored.
		if(removeAccount != null){
			
			List<Account> accounts = this.getAccounts();
			
			String newRawActivations = null;
			
			for(Account account: accounts)
			{
				String removeClientID = String.format("%s-%s", removeAccount.organizationName, removeAccount.registrationDate);
				String currentClientID = String.format("%s-%s", account.organizationName, account.registrationDate);
				
				// Identity is the "<org>-<date>" client ID, so every record with the same
				// organization and date is removed.
				if(!removeClientID.equals(currentClientID)){
					
					String jsonAccount = this.accountToJson(account);
					
					String encryptAccount = encryptor.encryptAESData(jsonAccount); 
					
					if(newRawActivations != null){
			            newRawActivations = String.format("%s|%s", newRawActivations, encryptAccount);
					}else{
						newRawActivations = encryptAccount;
					}
				}
			}
			
			String clientTokenID = String.format("%s-%s-%s", removeAccount.organizationName, removeAccount.registrationDate, "token_account");
			
			// The token entry is overwritten with null and then removed.
			this.persistence.put(clientTokenID, null);
			this.persistence.remove(clientTokenID);

			this.persistence.put("push_accounts", newRawActivations);

			// When no account remains, the device validation state is reset so getAccounts
			// validates again.
			if(newRawActivations == null){
				this.persistence.put("cpu_abi", null);
				this.persistence.put("fingerprint_valid", null);
			}

			String clientID = String.format("%s-%s", removeAccount.organizationName, removeAccount.registrationDate);

			// All four per-account key files are removed by client ID, whether or not they were
			// ever stored.
			this.encryptor.removeKey(clientID, "DevicePrivateKeyFileName");
			this.encryptor.removeKey(clientID, "DevicePublicKeyFileName");

			this.encryptor.removeKey(clientID, "DIDPublicKeyFileName");
			this.encryptor.removeKey(clientID, "DIDSignPublicKeyFileName");
		}
	}

	/**
	 * Sets the persistence.
	 *
	 * @param persistence the persistence
	 */
	public void setPersistence (Persistence persistence){
		// Replaces the store used by every later call on this instance.
		this.persistence = persistence;
	}
}
