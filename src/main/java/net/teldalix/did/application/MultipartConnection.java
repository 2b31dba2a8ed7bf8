/*
 * Sends one multipart/form-data POST. The constructor sets the headers and opens the request body,
 * addFormField and addFilePart append parts in the order they are called, and finish writes the
 * closing delimiter, closes the body and reads the answer. Part text goes through a PrintWriter in
 * the given charset, while file bytes go straight to the underlying stream. Both paths share one
 * ordered byte stream, so each step flushes the writer before the other path writes. finish must
 * be the last call, since it closes the stream every part is written to.
 */
package net.teldalix.did.application;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import net.teldalix.did.application.pinning.HttpsConnectionManager;

/**
 * multipart/form-data POST over a connection from HttpsConnectionManager. finish() gives the body
 * of a 200 answer, or the status code as text for any other answer.
 */
public class MultipartConnection {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * Also sends the v7 Accept header and the SDK user agent.
     */
    public static MultipartConnection getInstance(String requestURL, String charset, Context context) throws IOException {
        return new MultipartConnection(requestURL, charset, context, true);
    }

    public static MultipartConnection getInstanceWithoutHeaders(String requestURL, String charset, Context context) throws IOException {
        return new MultipartConnection(requestURL, charset, context, false);
    }

    private MultipartConnection(String requestURL, String charset, Context context, boolean withHeaders) throws IOException {
        this.charset = charset;
        // The boundary is === on both sides of the current time in milliseconds; the same string
        // goes into the Content-Type header and before every part.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = HttpsConnectionManager.getInstance(context).getHttpsURLConnection(requestURL);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (withHeaders) {
            httpConn.setRequestProperty("Accept", "application/vnd.detectid.v7+json");
            httpConn.setRequestProperty("user-agent", "DetectID");
        }
        // Getting the output stream opens the connection, so every request header must be set
        // above this line or the connection rejects it.
        outputStream = httpConn.getOutputStream();
        // Autoflush here only acts on println, printf and format, so the append calls below need
        // their explicit flush().
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing the header text before raw bytes go to outputStream keeps it ahead of the file
        // content; without it the buffered headers would land after the file.
        writer.flush();

        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        // The closing delimiter is the boundary followed by --. Closing the writer also closes
        // outputStream, which ends the request body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        // Any status other than 200 returns only the code as text, for example "500", and the body
        // is never read.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            return String.valueOf(status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so a body of several lines comes back as one
                // joined string.
                response.append(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response.toString();
    }
}
