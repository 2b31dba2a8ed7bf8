/*
 * Keeps one process-wide in-memory KeyStore of CA certificates, loaded from raw resources or
 * streams. Every load or removal rebuilds a TLS SSLContext around a PinningTrustManager over that
 * store. getHttpsURLConnection applies that context only when the store has an entry and the
 * "secure_certificate_pinning_enable" flag in the "preferences" file is true. The flag is read
 * again on each call.
 */
package net.teldalix.did.application.pinning;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.teldalix.did.dependencyinjection.SdkInjector;

public class HttpsConnectionManager {
	
	/**
	 * Created lazily by getInstance; the Context from the first call is kept for the life of the
	 * process.
	 */
	private static HttpsConnectionManager INSTANCE = null;
	private final String tag = "ConnectionManager";
	private GeneralEncryptor encryptHelper;
	private SharedPreferences preferences;
	private KeyStore keyStore = null;	
	private SSLContext sslContext = null;
	private String TRUSTSTORE_PASSWORD;
	private String keyStoreType = KeyStore.getDefaultType();
	private boolean certificatePinningEnabled;

	private Context context;

	public static synchronized HttpsConnectionManager getInstance(Context context){
		
		if (INSTANCE == null) {
			INSTANCE = new HttpsConnectionManager(context);
		}

		return INSTANCE;
	}

	/**
	 * Builds the encryptor used for alias hashing and reads the preferences before creating the
	 * key store, so both are ready before any CA is loaded.
	 */
	private HttpsConnectionManager(Context context) {
		this.context = context;

		encryptHelper = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		loadKeyStore();
	}

	private void loadKeyStore() {
		try {
			DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
			TRUSTSTORE_PASSWORD = deviceRecognition.getDeviceFingerprintKey();

			// Loading with a null stream creates an empty store. On failure the error is only
			// logged and keyStore may stay null, so later CA loads fail into their own catch
			// blocks.
			if (keyStore == null) {
				keyStore = KeyStore.getInstance(keyStoreType);
				keyStore.load(null, TRUSTSTORE_PASSWORD.toCharArray());
			}
		}
		catch (Exception e) {
			Log.e(tag, "There is an error try to load a keystore" + e.getMessage(), e);
		}
	}

	public void loadCA(int[] codes){

		InputStream fis = null;

		// A null array is ignored. The stream overload closes each stream and logs its own parse
		// errors, so only an id that can't be opened reaches this catch, and the loop continues.
		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				try {
					fis = context.getResources().openRawResource(codes[i]);
					loadCA(fis);
				}
				catch (Exception e) {
					Log.w(tag, "There is a Certificate Authority reading error:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Delete all the certificate entries of the key store
	 */
	public void cleanKeyStore(){
		if (keyStore != null) {
			try {
				Enumeration<String> aliases = keyStore.aliases();
				String alias;
				while (aliases.hasMoreElements()) {
					alias = aliases.nextElement();
					keyStore.deleteEntry(alias);
				}
				// Rebuilding after the wipe leaves an empty store, so hasCALoaded turns false and
				// new connections fall back to default validation.
				loadTrustManager();
			} catch (Exception e) {
				Log.e(tag, "There is a error trying to delete certificates entry:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Remove only the certificates whose alias contains the given id, otherwise do nothing
	 * @param uniqueID text searched in the certificate aliases
	 */
	public void unLoadCA(String uniqueID){
		String alias;
		if (keyStore != null) {
			try {
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					alias = aliases.nextElement();
					// Substring match: with uniqueID "abc", aliases "abc" and "x-abc-1" are both
					// deleted. A null id throws inside the try and is only logged.
					if (alias.indexOf(uniqueID) > -1) {
						keyStore.deleteEntry(alias);
					}
				}
				loadTrustManager();
			} catch (Exception e) {
				Log.e(tag, "There is a Certificate Authority loading error (instead the default https connection was activated  ):"+e.getMessage(), e);
			}
		}
	}

	/**
	 * Replaces sslContext with a fresh TLS context whose only trust manager wraps the current key
	 * store; null key managers and random source select platform defaults.
	 */
	private void loadTrustManager() throws NoSuchAlgorithmException, KeyManagementException{
		TrustManager[] tmList = new TrustManager[1];
		tmList[0] = new PinningTrustManager(keyStore);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmList, null);
	}

	/**
	 * Add the certificates read from the stream to the key store, keyed by the MD5 hash of their subject
	 * @param certificateEntry stream with the certificates
	 */
	public void loadCA(InputStream certificateEntry){

		// Load CAs from an InputStream
		CertificateFactory cf;

		try {
			cf = CertificateFactory.getInstance("X.509");
			Certificate ca;

			try {
				
				// Reads every certificate in the stream, so one resource may carry a bundle of
				// several CAs.
				Collection c = cf.generateCertificates(certificateEntry);
		        Iterator i = c.iterator();
		        String alias="ca";
		        
		        while (i.hasNext()) {
		          ca = (Certificate) i.next();
		          Log.d(tag, ca.toString());
		          Log.i(tag, "ca="+((X509Certificate) ca).getSubjectDN());
		          // Aliases come from the subject name, so two certificates with the same subject
		          // share an alias and the later one replaces the earlier entry.
		          alias = encryptHelper.getHashMD5(((X509Certificate) ca).getSubjectDN().toString());
		          keyStore.setCertificateEntry(alias, ca);
		        }

			} finally {
				// Closed whether or not parsing succeeds; a parse error then skips
				// loadTrustManager and is logged below.
				certificateEntry.close();
			}

			loadTrustManager();

		}
		catch (Exception e) {
			Log.e(tag, "There is a Certificate Authority loading error (instead the default https connection was activated  ):"+e.getMessage(), e);
		}
	}

	/**
	 * True when the store has at least one alias; false if it was never created or its aliases
	 * can't be read.
	 */
	private boolean hasCALoaded(){

		boolean status = false;

		if (keyStore != null) {
			try {
				Enumeration<String> aliases = keyStore.aliases();
				status = aliases.hasMoreElements();
			} catch (KeyStoreException e) {
				Log.e(tag, "There is a error trying to read certificates entry:"+e.getMessage(), e);
			}
		}

		return status;
	}

	/**
	 * Create the URLConnection for the given url, or null if it can't be opened.
	 * For a https connection it uses the loaded certificates when certificate pinning is enabled. Otherwise it uses the default
	 * https connection.
	 * @param urlString url to connect to
	 * @return the opened connection or null
	 */
	public HttpURLConnection getHttpsURLConnection(String urlString){
		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(urlString);
			
			if (!url.getProtocol().equals("https")) {
				
				urlConnection = (HttpURLConnection) url.openConnection();
				
			} else {
				
				urlConnection = (HttpsURLConnection) url.openConnection();
				certificatePinningEnabled = preferences.getBoolean("secure_certificate_pinning_enable", false);

				// Both conditions must hold; otherwise the connection keeps the platform's default
				// socket factory and certificate checks.
				if (hasCALoaded() && certificatePinningEnabled) {
					((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
			
		} catch (Exception e) {
			Log.e(tag, "URL connection error:"+e.getMessage(), e);
		}

		// Null when the URL is malformed or opening the connection throws; non-https URLs come
		// back without pinning.
		return urlConnection;
	}

}
