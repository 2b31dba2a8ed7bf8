package net.teldalix.did.secure_storage;

import android.content.Context;
import android.util.Log;

/**
 * This class are to be used by the SDK developers
 * for the correct handling of the secure store.
 *
 */
@Deprecated
public class SecureStorageAPI {

    private Context myContext;
    private Object TAG = this;
    private SecureStorageController secureStorageController;

    public SecureStorageAPI (Context context){
        this.myContext = context;
        // All API instances share the one controller. Only the context from the first getInstance
        // call is kept.
        secureStorageController = SecureStorageController.getInstance(this.myContext);
    }
    
    /**
     * Use this method to get a new or remember a secure store
     * @param storeID if is null or empty the method returns null
     * @param key
     * @return an instance of secure store or null
     */
    @Deprecated
    public SecureStore getSecureStore(String storeID, String key) {


        // Both storeID and key must be non-null and non-empty. Otherwise only a verbose log is
        // written and null is returned, before preferences are touched.
        if (storeID == null || storeID.isEmpty() || key == null || key.isEmpty() )  {
            Log.v("SECURE_STORAGE", "The Secure store cannot be created, there is not valid paramters");
            return null;
        }

        return secureStorageController.getSecureStore(storeID,key);
    }

    /**
     * Use this method to remove a secure store
     * @param storeID the store fot delete
     */
    @Deprecated
    public void removeSecureStore(String storeID){
        // An invalid storeID is logged and ignored; it throws nothing.
        if (storeID == null || storeID.isEmpty() ){
            Log.v("SECURE_STORAGE", "There is not valid paramters for remove the secure store");
        }else {
            secureStorageController.removeSecureStorage(storeID);
        }
    }
}
