package com.valhalanetworks.crypto.cuaimacrypt.utils;

import com.valhalanetworks.crypto.cuaimacrypt.CuaimaCrypt;
import com.valhalanetworks.crypto.interfaces.FileCipher;
import com.valhalanetworks.utils.exception.UtilsException;
import com.valhalanetworks.utils.log.LoggerManager;

/**
 *
 * Class: CuaimaFile
 *
 * Package: com.valhalanetworks.crypto.cuaimacrypt.utils
 *
 * Description:
 *
 * Encrypts and dencrypts a file with CuaimaCrypt, the encrypted file takes
 * the extension .cuaima.
 *
 */
public class CuaimaFile extends FileCipher {

    /**
     * Generate the keys
     *
     * @param Clave the password, 1 character or more
     * @param Blocks the number of CuaimaCrypt blocks, 2 or more
     * @param Log the logger of the errors of the work
     */
    public CuaimaFile(String Clave, int Blocks, LoggerManager Log) throws UtilsException {

        // Blocks goes unchanged into the keys, so a file must be dencrypted with the same count it
        // was encrypted with.
        super(new CuaimaCrypt(Clave, Blocks), Log, ".cuaima");
    }
}//CuaimaFile class
