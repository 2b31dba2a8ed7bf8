/*
 * Contract for building liveness configuration for face registration and authentication from
 * persistence and transaction data. It also carries a shared EMPTY instance that acts as a null
 * object.
 */
package net.teldalix.did.face_auth.model;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.liveness.model.LivenessConfigProperties;

public interface ConfigFaceAuthCreator {

    LivenessConfigProperties createRegistrationConfigFaceAuth(
            Persistence persistence,
            TransactionInfo transactionInfo);
    LivenessConfigProperties createAuthenticationConfigFaceAuth(
            Persistence persistence,
            TransactionInfo transactionInfo);
    boolean isEmpty();

    /**
     * Both creators here return null and isEmpty reports true, which lets callers detect this
     * instance before using a configuration.
     */
    ConfigFaceAuthCreator EMPTY = new ConfigFaceAuthCreator() {
        public LivenessConfigProperties createRegistrationConfigFaceAuth(Persistence persistence, TransactionInfo transactionInfo) {
            return null;
        }
        public LivenessConfigProperties createAuthenticationConfigFaceAuth(Persistence persistence, TransactionInfo transactionInfo) {
            return null;
        }
        public boolean isEmpty() {
            return true;
        }
    };

}
