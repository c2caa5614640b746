package com.valhalanetworks.crypto.interfaces;

import com.valhalanetworks.utils.exception.UtilsException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 *
 * Class: CryptoEngine
 *
 * Package: com.valhalanetworks.crypto.interfaces
 *
 * Description:
 *
 * Cipher core shared by the text and file classes of one algorithm. Each
 * text or file is started, passed through Update in parts and finished. The
 * encrypted data is preceded by the header that Start gives.
 *
 */
public abstract class CryptoEngine {

    /**
     * Changing the iteration count changes every derived key, so data encrypted before could no
     * longer be dencrypted.
     */
    private static final int ITERATIONS = 65536;
    /**
     * One generator serves all engines for their IVs and nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return the length of the header written before the encrypted data
     */
    public abstract int getHeaderLength();

    /**
     * Start to encrypt one text or file
     *
     * @return the header to write before the encrypted data
     */
    public abstract byte[] Start() throws UtilsException;

    /**
     * Start to dencrypt one text or file
     *
     * @param Header the header read before the encrypted data
     */
    public abstract void Start(byte[] Header) throws UtilsException;

    /**
     * Encrypt or dencrypt the next part of the data
     *
     * @return the data processed
     */
    public abstract byte[] Update(byte[] Data, int Offset, int Length);

    /**
     * End the text or file
     *
     * @return the last data processed
     */
    public abstract byte[] Finish() throws UtilsException;

    /**
     * Derive a key from the password
     *
     * @param Clave the password, 1 character or more
     * @param Salt the salt of the algorithm
     * @param Length the length of the key in bytes
     * @return the key
     */
    protected static byte[] DeriveKey(String Clave, String Salt, int Length) throws UtilsException {

        // An empty or null password is rejected before any key work starts.
        if (Clave == null || Clave.length() < 1) {
            throw new UtilsException("ERROR: Password MUST have at least ONE character");
        }
        try {
            // The salt is used as its UTF-8 bytes. The key length is given in bits, so 32 bytes
            // asks for 256.
            PBEKeySpec Spec = new PBEKeySpec(Clave.toCharArray(), Salt.getBytes(StandardCharsets.UTF_8),
                    ITERATIONS, Length * 8);
            // PBKDF2 with HMAC-SHA256. The same password, salt and length always give the same
            // key.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(Spec).getEncoded();
        } catch (GeneralSecurityException ex) {
            throw new UtilsException("ERROR: Can't generate the keys: " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * @return Length random bytes
     */
    protected static byte[] RandomBytes(int Length) {

        byte[] Bytes = new byte[Length];
        RANDOM.nextBytes(Bytes);
        return Bytes;
    }
}//CryptoEngine class
