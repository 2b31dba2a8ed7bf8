package net.teldalix.did.application.pinning;

import static org.junit.Assert.fail;

import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import net.teldalix.did.stubs.server.AuthServer;

import org.junit.Test;

public class PinningTrustManagerTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    @Test
    public void certificateThatIsNotPinnedIsRefused() throws Exception {
        AuthServer server = new AuthServer(0, AuthServer.newTlsKeyStore(PASSWORD), PASSWORD);
        server.start();
        try {
            KeyStore pinned = KeyStore.getInstance(KeyStore.getDefaultType());
            pinned.load(null, null);
            pinned.setCertificateEntry("other", AuthServer.newTlsKeyStore(PASSWORD).getCertificate(AuthServer.TLS_ALIAS));
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new PinningTrustManager(pinned)}, null);

            HttpsURLConnection connection = (HttpsURLConnection) new URL(server.getUrl(AuthServer.VERSION_PATH + "7.3.0/android")).openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.getResponseCode();
            fail("the server certificate is not pinned");
        } catch (SSLHandshakeException expected) {
            // refused
        } finally {
            server.stop();
        }
    }
}
