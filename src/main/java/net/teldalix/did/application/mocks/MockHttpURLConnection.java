/*
 * Stands in for an HTTP connection where only the status and the body are read. setResponseCode
 * chooses what getResponseCode reports, each getInputStream call returns a new empty stream, and
 * connect and disconnect only flip the connected flag.
 */
package net.teldalix.did.application.mocks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connection that never touches the network: it answers with the status code it is given and an
 * empty body.
 */
public class MockHttpURLConnection extends HttpURLConnection {

    public MockHttpURLConnection(URL url) {
        super(url);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int getResponseCode() {
        // Returns -1, the HttpURLConnection default, until setResponseCode has run.
        return responseCode;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
