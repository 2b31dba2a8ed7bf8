/*
 * Keeps named stores of encrypted string values, each in its own private SharedPreferences file,
 * behind one shared controller instance. getSecureStore opens a store by writing or checking an
 * encrypted "store_id" marker. putOnStore, getFromStore and removeFromStore act only when that
 * marker exists, so a store must be opened before values can be written. Values pass through
 * encryptAESData and decryptAESData, using the getHashMD5 of the device fingerprint joined with
 * the caller's key.
 */
package net.teldalix.did.secure_storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import net.teldalix.did.dependencyinjection.SdkInjector;

@Deprecated
public class SecureStorageController {

    private Context myContext;
    private Object TAG = this;
    private GeneralEncryptor encryptHelper;
    private DeviceRecognition identificator;
    private String machineID;

    /**
     * The single shared instance is created lazily by createInstance. It is volatile so that
     * another thread sees it fully built after the unlocked null test.
     */
    private static volatile SecureStorageController INSTANCE = null;

    /**
     * Only the context from the first call is kept. Later calls return the existing instance and
     * ignore their argument.
     */
    public static SecureStorageController getInstance(Context context){
        createInstance(context);
        return INSTANCE;
    }

    private static void createInstance(Context context) {
        if (SecureStorageController.INSTANCE == null) {
            synchronized (SecureStorageController.class) {
                // This second null check inside the lock stops two threads that both passed the
                // outer check from each building an instance.
                if (SecureStorageController.INSTANCE == null) {
                    SecureStorageController.INSTANCE = new SecureStorageController(context);
            }
        }
    }
    }
    
    public SecureStorageController(Context context) {
        this.myContext = context;

        identificator = SdkInjector.getSdkInjector(this.myContext).buildDeviceRecognition();
        // The fingerprint is read once here and reused for every key derivation, so all stores
        // depend on it staying the same.
        machineID = identificator.getDeviceFingerprint();
        encryptHelper = SdkInjector.getSdkInjector(this.myContext).buildGeneralEncryptor();
    }

    /**
     * Use this method to get a new or remember a secure store
     * @param storeName name of the store
     * @param key
     * @return an instance of secure store or null
     */
    @Deprecated
    public SecureStore getSecureStore(String storeName, String key) {
        // Each store is its own SharedPreferences file, named after the store and opened in
        // private mode.
        SharedPreferences sPref = myContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);

        // An empty result means the store has never been opened with any key, or has been cleared.
        String control_key = sPref.getString("store_id", "");
        SecureStore secureStore = new SecureStore(this.myContext,storeName,key);

        SharedPreferences.Editor savePref = sPref.edit();

        // For example, fingerprint F and key k give the hash of "Fk". That same derived secret
        // encrypts both the marker and every value in the store.
        String realKeyForSecure = encryptHelper.getHashMD5(machineID+key);

        // On the first open, the store name is recorded encrypted under this key, so later opens
        // can show that they use the same key.
        if(control_key.isEmpty()){
            savePref.putString("store_id",encryptHelper.encryptAESData(storeName,realKeyForSecure));
            savePref.commit();
        }else{
            control_key = encryptHelper.decryptAESData(control_key,realKeyForSecure);

            // A key other than the one used on first open ends here, either as a null decryption
            // result or as text that differs from the store name. The caller then gets null
            // instead of the store.
            if (control_key == null || !control_key.equals(storeName)){
                Log.v("SECURE_STORAGE", "There is a problem try to read store: " + storeName );
                return  null;
                    }
                } 

        return secureStore;   
    }
    @Deprecated
    public void removeSecureStorage(String storeID){
        // Clearing removes every entry, including the "store_id" marker, so the next
        // getSecureStore treats the name as new and accepts any key.
        SharedPreferences sPref = myContext.getSharedPreferences(storeID, Context.MODE_PRIVATE);
        SharedPreferences.Editor savePref = sPref.edit();
        savePref.clear();
        savePref.commit();
    savePref.apply();
    }

    /**
     * Put the tag/pair value on the encryptor storage
     * @param storeName of the secure storage
     * @param tag
     * @param thing the value the key to store
     * @param key generates the hash to code the value
     */
    @Deprecated
    public void putOnStore(String storeName, String tag, String thing,String key){
        SharedPreferences sPref = myContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String control_key = sPref.getString("store_id", "");

        SharedPreferences.Editor savePref = sPref.edit();

        // The marker is only checked for presence and is not decrypted, so the value is encrypted
        // under whatever key is passed.
        if (!control_key.isEmpty()){
            String realKeyForSecure = encryptHelper.getHashMD5(machineID+key);

            savePref.putString(tag,encryptHelper.encryptAESData(thing,realKeyForSecure));
            savePref.commit();
        }else {
            Log.v("SECURE_STORAGE", "There is not key for the store: " + storeName);
        }
    }
    @Deprecated
    public String getFromStore(String storeName, String tag, String key){
        SharedPreferences sPref = myContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String control_key = sPref.getString("store_id", "");
        String thing = null;

        if (!control_key.isEmpty()){

            String hashKey = encryptHelper.getHashMD5(machineID+key);

            String valueFromStore = sPref.getString(tag,null);
            // A tag that was never stored leaves thing null, which also triggers the wrong-key log
            // line below.
            if (valueFromStore != null) thing = encryptHelper.decryptAESData(valueFromStore,hashKey);
                if (thing == null){
                    Log.v("SECURE_STORAGE", "There is not correct key for the store: " + storeName );
                }
                
        }else {
            Log.v("SECURE_STORAGE", "There is not key for the store: " + storeName );
        }
        return thing;
    }

    @Deprecated
    public void removeFromStore(String storeName, String tag){
        SharedPreferences sPref = myContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String control_key = sPref.getString("store_id", "");
        SharedPreferences.Editor savePref = sPref.edit();

        // Removal needs no key, only the presence of the marker.
        if (!control_key.isEmpty()){
            savePref.remove(tag);
            savePref.commit();
                }else {
                    Log.v("SECURE_STORAGE", "There is not key for the store: " + storeName );
                }
    }
}
