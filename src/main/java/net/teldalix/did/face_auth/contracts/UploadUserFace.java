/*
 * Public-field holder for a face upload: server, face files, RSA public key, encrypted content and
 * AES key.
 */
package net.teldalix.did.face_auth.contracts;

import java.io.File;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

public class UploadUserFace {
    public String server;
    public List<File> facefile;
    public RSAPublicKey pblDIDKey;
    public String encryptContent;
    public String AESKey;
}
