/*
 * Wraps the X509TrustManager that the platform TrustManagerFactory builds from the given KeyStore.
 * The constructor picks that manager once, and the three methods then forward each call to it
 * unchanged, so every chain check is decided by the store's certificates.
 */
package net.teldalix.did.application.pinning;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts only chains that lead to a certificate of the pinned KeyStore; the platform's
 * certificate authorities are not consulted. The store's content is read when this is built.
 */
public class PinningTrustManager implements X509TrustManager {

    private final X509TrustManager pinnedTrustManager;

    public PinningTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A KeyStoreException from init is rethrown unchecked, so callers only handle
            // NoSuchAlgorithmException. A null store makes the factory use its default trust store
            // instead.
            factory.init(keyStore);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        X509TrustManager x509TrustManager = null;
        // When the factory returns several X509TrustManagers, the last one in the array is kept.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
            }
        }
        pinnedTrustManager = x509TrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        pinnedTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        pinnedTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return pinnedTrustManager.getAcceptedIssuers();
    }
}
