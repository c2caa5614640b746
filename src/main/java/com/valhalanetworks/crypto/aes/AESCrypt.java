package com.valhalanetworks.crypto.aes;

import com.valhalanetworks.crypto.interfaces.CryptoEngine;
import com.valhalanetworks.utils.exception.UtilsException;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Class: AESCrypt
 *
 * Package: com.valhalanetworks.crypto.aes
 *
 * Description:
 *
 * AES-256 in GCM mode, the key derived from the password. The header is the
 * random IV of each text or file, the tag at the end makes a wrong password
 * or a damaged input fail when it is finished.
 *
 */
public class AESCrypt extends CryptoEngine {

    /**
     * GCM takes a 12-byte IV; it is the whole header, written before the encrypted data and read
     * back by Start(Header).
     */
    private static final int IVLENGTH = 12;
    private static final int TAGBITS = 128;
    private final SecretKeySpec Key;
    private final Cipher Cifrador;

    public AESCrypt(String Clave) throws UtilsException {

        // The salt differs from the one CuaimaCrypt uses, so one password gives different keys for
        // the two algorithms. 32 bytes make an AES-256 key.
        Key = new SecretKeySpec(DeriveKey(Clave, "TelteRa AES", 32), "AES");
        try {
            Cifrador = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException ex) {
            throw new UtilsException("ERROR: AES NOT available: " + ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public int getHeaderLength() {

        return IVLENGTH;
    }

    @Override
    public byte[] Start() throws UtilsException {

        // A new random IV for each text or file keeps the same key and IV pair from encrypting two
        // inputs.
        byte[] IV = RandomBytes(IVLENGTH);
        Init(Cipher.ENCRYPT_MODE, IV);
        return IV;
    }

    @Override
    public void Start(byte[] Header) throws UtilsException {

        Init(Cipher.DECRYPT_MODE, Header);
    }

    private void Init(int Mode, byte[] IV) throws UtilsException {

        try {
            Cifrador.init(Mode, Key, new GCMParameterSpec(TAGBITS, IV));
        } catch (GeneralSecurityException ex) {
            throw new UtilsException("ERROR: Can't start AES: " + ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public byte[] Update(byte[] Data, int Offset, int Length) {

        // GCM keeps the data to dencrypt until it is finished and then gives null
        byte[] Salida = Cifrador.update(Data, Offset, Length);
        // Callers write the result straight to a stream, so an empty array replaces null.
        return (Salida == null) ? new byte[0] : Salida;
    }

    @Override
    public byte[] Finish() throws UtilsException {

        try {
            return Cifrador.doFinal();
        } catch (GeneralSecurityException ex) {
            // A failed tag check ends here, after all the data has been passed through Update.
            throw new UtilsException("ERROR: Wrong password or damaged encrypted data", ex);
        }
    }
}//AESCrypt class
