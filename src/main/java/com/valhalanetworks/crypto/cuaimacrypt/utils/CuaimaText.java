package com.valhalanetworks.crypto.cuaimacrypt.utils;

import com.valhalanetworks.crypto.cuaimacrypt.CuaimaCrypt;
import com.valhalanetworks.crypto.interfaces.TextCipher;
import com.valhalanetworks.utils.exception.UtilsException;

/**
 *
 * Class: CuaimaText
 *
 * Package: com.valhalanetworks.crypto.cuaimacrypt.utils
 *
 * Description:
 *
 * Encrypts and dencrypts a text with CuaimaCrypt.
 *
 */
public class CuaimaText extends TextCipher {

    /**
     * Generate the keys
     *
     * @param Clave the password, 1 character or more
     * @param Blocks the number of CuaimaCrypt blocks, 2 or more
     */
    public CuaimaText(String Clave, int Blocks) throws UtilsException {

        // The same text dencrypts only with the block count it was encrypted with.
        super(new CuaimaCrypt(Clave, Blocks));
    }
}//CuaimaText class
