package com.valhalanetworks.crypto.interfaces;

import com.valhalanetworks.utils.exception.UtilsException;

/**
 *
 * Class: CryptoText
 *
 * Package: com.valhalanetworks.crypto.interfaces
 *
 * Description:
 *
 * Interface of the classes that encrypt and dencrypt a text.
 *
 */
public interface CryptoText {

    /**
     * Encrypt a text
     *
     * @param Texto the text
     * @param Mode the caller's mode, 2 command line or 3 console, the result
     * is the same for both
     * @return the encrypted text, one line of printable text that doesn't
     * begin with '-'
     */
    String Codec(String Texto, int Mode) throws UtilsException;

    /**
     * Dencrypt a text made by Codec, the line breaks around it are ignored
     *
     * @param Texto the encrypted text
     * @return the text
     */
    String Decodec(String Texto) throws UtilsException;
}//CryptoText interface
