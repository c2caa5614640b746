package com.valhalanetworks.crypto.aes.utils;

import com.valhalanetworks.crypto.aes.AESCrypt;
import com.valhalanetworks.crypto.interfaces.FileCipher;
import com.valhalanetworks.utils.exception.UtilsException;
import com.valhalanetworks.utils.log.LoggerManager;

/**
 *
 * Class: AESFile
 *
 * Package: com.valhalanetworks.crypto.aes.utils
 *
 * Description:
 *
 * Encrypts and dencrypts a file with AES, the encrypted file takes the
 * extension .aes.
 *
 */
public class AESFile extends FileCipher {

    /**
     * Generate the key
     *
     * @param Clave the password, 1 character or more
     * @param Log the logger of the errors of the work
     */
    public AESFile(String Clave, LoggerManager Log) throws UtilsException {

        // Encryption adds .aes to the name, and dencryption removes it when the name ends with it.
        super(new AESCrypt(Clave), Log, ".aes");
    }
}//AESFile class
