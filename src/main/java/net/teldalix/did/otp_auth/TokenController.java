/*
 * Stores and reads OTP tokens in the app's private "preferences" SharedPreferences, saving each
 * token as JSON encrypted with an AES encryptor built from the device fingerprint key. Tokens are
 * stored under a key made of organization name, registration date and a fixed suffix, while legacy
 * activations live in one pipe-separated string that protectLegacySeeds encrypts in place and uses
 * to create missing accounts. jsonToToken and tokenToJSON are the conversion path for both stores,
 * and getTokenValueByAccount hands the decrypted seed to TOTPController to produce the current
 * code. One shared instance is built from the first Context passed to getInstance.
 */
package net.teldalix.did.otp_auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyxtera.did.sdk.encryptor.aes.AESEncryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.otp_auth.totp.TOTPController;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TokenController {

	/**
	 * Filled with organization name, registration date and TOKEN_ACCOUNT_SP, e.g.
	 * Org-1500-token_account; saveToken and both lookups build it in the same order, which is how
	 * they find one another's tokens.
	 */
	private static final String TOKEN_KEY_FORMAT = "%s-%s-%s";
	private final AESEncryptor aesEncryptor;
	
	private Context myContext;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private TOTPController otpController;
	private AccountController accountController;

	private static TokenController instance;
	
	/**
	 * The Context is used only when the instance is first made; later calls return the same object
	 * and ignore their argument.
	 */
	public static TokenController getInstance(Context myContext) {
		createInstance(myContext);
		return instance;
	}

	private static synchronized void createInstance(Context myContext) {
		if (instance == null) {
			synchronized (OTPAuthenticationAPI.class) {
				instance = new TokenController(myContext);
			}
		}
	}

	private TokenController(Context context) {
		
		this.myContext = context;
		// The AES key comes from the device recognition fingerprint key, so stored tokens are tied
		// to that key.
		this.aesEncryptor = AESEncryptor.getInstance(SdkInjector.getSdkInjector(myContext).buildDeviceRecognition().getDeviceFingerprintKey());
		prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// One editor is kept for the life of the instance, and each write through it is followed
		// by commit().
		editor = prefs.edit();
		otpController = new TOTPController();

		accountController = SdkInjector.getSdkInjector(context).buildAccountController();
		
	}
	
	/**
	 * Reads the whole file at seedPath as text, ending each line with a newline; returns null if
	 * the file cannot be opened, read or closed.
	 */
	public String getActivateCodeByFile(String seedPath) {
		FileReader fr = null;
		BufferedReader br = null;
		try {			
			fr =  new FileReader(new File(seedPath));		
			br = new BufferedReader(fr);
			
			return tryGetFileContent(seedPath, br);
			
		} catch (IOException e) {
			// the file could not be read; fall through and return null
		} 
		return null;
	}

	@Nullable
	private String tryGetFileContent(String seedPath, BufferedReader br) throws IOException {
		try{
			return getFileContent(br);				
		} catch(IOException e) {
			Log.e(getClass().getCanonicalName(), "--DID cannnot open file: " + seedPath);
			return null;
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps.
			if (br!= null) br.close();			
		}	
	}

	private String getFileContent(BufferedReader br) throws IOException {
		StringBuilder text = new StringBuilder();
		String line;			
		while ((line = br.readLine()) != null) {
			text.append(line);
			text.append('\n');
		}
		return text.toString();
	}
	
	/**
	 * Rewrites the legacy activation string: entries that fail to decrypt are treated as plain
	 * text and encrypted, and entries that decrypt are kept and used to add any missing account.
	 * The result is written back even when nothing changed.
	 */
	public void protectLegacySeeds(){
		// Encrypt legacy activations that are still stored in plain text
		String rawActivations =	prefs.getString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, null);
		if (rawActivations != null) {
			// The pipe is escaped because split takes a regular expression; an unescaped | would
			// split between every character.
			String[] encryptedActivations = rawActivations.split("\\|");
			String newRawActivations = null;
			for (String rawEncryptedActivation : encryptedActivations) {
				newRawActivations = protectLegacySeed(newRawActivations, rawEncryptedActivation);
			}
			editor.putString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, newRawActivations);
			editor.commit();
		}
	}

	/**
	 * Appends one entry to the pipe-joined result and returns it, e.g. entries A and B yield A|B,
	 * with any plain entry replaced by its encrypted form.
	 */
	private String protectLegacySeed(String newRawActivations, String rawEncryptedActivation) {
		//protect the seed
		String jsonToken = aesEncryptor.decryptAESData(rawEncryptedActivation);
		// A null result from decryption is taken to mean the entry is still plain text.
		if(jsonToken == null){
			//This is not encrypted yet. Protect the seed
			Log.i(OTPAuthPreferences.OTP_TAG, "Protecting legacy seed");
			rawEncryptedActivation = aesEncryptor.encryptAESData(rawEncryptedActivation);
		}
		newRawActivations = newRawActivations != null ? String.format("%s|%s", newRawActivations, rawEncryptedActivation) : rawEncryptedActivation;
		if (jsonToken != null) {
			Token token = jsonToToken(jsonToken);

			// Only entries that decrypt to a complete token create an account, and only when no
			// account with that client name exists, so a second run adds no duplicates.
			if(token != null && !accountController.existAccount(token.clientName)) {
				Account account = new Account();
				account.organizationName = token.clientName;
				long dateMillis = new Date().getTime() + 1;
				account.registrationDate = dateMillis;
				account.registrationMethod = 0;
				accountController.addNewAccount(account);
			}
		}
		return newRawActivations;
	}
	
	/**
	 * Finds the token under the account's key, decrypts it and parses it; returns null when
	 * nothing is stored, and when decryption yields null, since jsonToToken returns null for null
	 * text.
	 */
	public Token getTokenByAccount(Account account){
		String clientTokenID = String.format(TOKEN_KEY_FORMAT, account.organizationName, account.registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);

		
		String rawToken = prefs.getString(clientTokenID, null);
		if (clientTokenID != null && rawToken != null) {
			String jsonToken = aesEncryptor.decryptAESData(rawToken);
			return jsonToToken(jsonToken);
		}
		return null;
	}
	
	/**
	 * Returns "" when nothing readable is stored for the account. The step is multiplied by 1000
	 * before use, e.g. 30 becomes 30000.
	 */
	public String getTokenValueByAccount(Account account){
		String tokenValue = "";

		String clientTokenID = String.format(TOKEN_KEY_FORMAT, account.organizationName, account.registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);
		
		String rawToken = prefs.getString(clientTokenID, null);
		if (clientTokenID != null && rawToken != null) {
			String jsonToken = aesEncryptor.decryptAESData(rawToken);
			Token token = jsonToToken(jsonToken);
			if (token != null) {
				tokenValue = otpController.configureTOPT(token.seed, token.timeStepSize * 1000, token.size);
			}
		}

		return tokenValue;
	}

	/**
	 * Returns the first legacy activation whose client name equals the account's organization
	 * name, or null when none matches or the account is null.
	 */
	public Token getLegacyTokenByAccount(Account account) {
		ArrayList<String> jsonTokens = readLegacyTokenActivations();
		for (String jsonToken : jsonTokens) {
			Token token = jsonToToken(jsonToken);
			if (token != null && account != null  && account.organizationName.equals(token.clientName)) {
				return token;
			}
		}
		return null;
	}


	/**
	 * Returns one decrypted entry per pipe-separated item, in stored order; entries that decrypt
	 * to null stay in the list, and jsonToToken turns them into null tokens that callers skip.
	 */
	private ArrayList<String> readLegacyTokenActivations() {
		ArrayList<String> activation = new ArrayList<>();
		String rawActivations =	prefs.getString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, null);
		if (rawActivations != null) {
			String[] encryptedActivations = rawActivations.split("\\|");
			for (String rawEncryptedActivation : encryptedActivations) {
				String jsonToken = aesEncryptor.decryptAESData(rawEncryptedActivation);
				activation.add(jsonToken);
			}
		}
		return activation;
	}

	/**
	 * Every field is required. Null text, or a missing or mistyped field, returns null.
	 */
	public Token jsonToToken(String jsonToken){
		if (jsonToken == null) {
			return null;
		}
		try {
			Token token = new Token();
			JSONObject jsActivation = new JSONObject(jsonToken);
			token.authenticationType = jsActivation.getString(Token.authenticationTypeTag);
			token.clientName = jsActivation.getString(Token.clientNameTag);
			token.seed = jsActivation.getString(Token.seedTag);
			token.serial = jsActivation.getString(Token.serialTag);
			token.size = jsActivation.getInt(Token.sizeTag);
			token.timeStepSize = jsActivation.getInt(Token.timeStepSizeTag);
			return token;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inverse of jsonToToken, writing the same six keys; returns null if a put fails.
	 */
	public String tokenToJSON (Token token) {
		try {
			JSONObject jsActivation = new JSONObject();
			jsActivation.put(Token.authenticationTypeTag, token.authenticationType);
			jsActivation.put(Token.clientNameTag, token.clientName);
			jsActivation.put(Token.seedTag, token.seed);
			jsActivation.put(Token.serialTag, token.serial);
			jsActivation.put(Token.sizeTag, token.size);
			jsActivation.put(Token.timeStepSizeTag, token.timeStepSize);
			return jsActivation.toString();

		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The input is decrypted with OTPAuthPreferences.KEY, then saved re-encrypted under the device
	 * key and keyed by the token's own clientName. Returns null for null input, failed decryption,
	 * or text that is not a whole token.
	 */
	public Token registerTokenBySeed(long registrationDate, String rawToken){

		if(rawToken != null){
			String jsonToken = AESEncryptor.decryptAESData(rawToken, OTPAuthPreferences.KEY);		

			// The seed key check is a quick filter before full parsing; jsonToToken still rejects
			// text that lacks any other field.
			if (jsonToken != null && jsonToken.contains(Token.seedTag)){  //IT'S A TOKEN

				Token token = jsonToToken(jsonToken);

				if (token != null) {
					// The key uses the token's own clientName and the given date, so later lookups
					// need an Account with that organization name and registration date.
					saveToken(token, token.clientName, registrationDate);
				}
				return token;
			} 		
		}

		return null;
	}
	
	/**
	 * Overwrites any token already stored under the same organization name and date.
	 */
	public void saveToken(Token token, String organizationName, long registrationDate){
		String tokenID = String.format(TOKEN_KEY_FORMAT, organizationName, registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);
		
		String jsonToken = tokenToJSON(token);
		String encryptedToken = aesEncryptor.encryptAESData(jsonToken);		
		editor.putString(tokenID, encryptedToken);
		editor.commit();
	}
	
	/**
	 * A null token is returned as is, and nothing is written.
	 */
	public Token registerToken(Account account, Token token) {
		if (token != null) {
			saveToken(token, account.organizationName, account.registrationDate);
		}		
		return token;		
	}
}
