package com.valhalanetworks.utils.exception;

/**
 *
 * Class: UtilsException
 *
 * Package: com.valhalanetworks.utils.exception
 *
 * Description:
 *
 * Checked exception thrown by the crypto, obfuscation and utility classes
 * when a password, key, text or file can't be processed.
 *
 */
public class UtilsException extends Exception {

    /**
     * Exception is Serializable. A fixed id keeps the serialized form readable between builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used for errors that have no cause to chain.
     */
    public UtilsException(String Message) {

        super(Message);
    }

    public UtilsException(String Message, Throwable Cause) {

        super(Message, Cause);
    }
}//UtilsException class
