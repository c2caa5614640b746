package com.valhalanetworks.crypto.aes.utils;

import com.valhalanetworks.crypto.aes.AESCrypt;
import com.valhalanetworks.crypto.interfaces.TextCipher;
import com.valhalanetworks.utils.exception.UtilsException;

/**
 *
 * Class: AESText
 *
 * Package: com.valhalanetworks.crypto.aes.utils
 *
 * Description:
 *
 * Encrypts and dencrypts a text with AES.
 *
 */
public class AESText extends TextCipher {

    /**
     * Generate the key
     *
     * @param Clave the password, 1 character or more
     */
    public AESText(String Clave) throws UtilsException {

        // Each AESText has its own AESCrypt, so no other instance shares its Cipher state.
        super(new AESCrypt(Clave));
    }
}//AESText class
