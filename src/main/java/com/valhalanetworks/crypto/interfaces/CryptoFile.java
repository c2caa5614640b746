package com.valhalanetworks.crypto.interfaces;

import com.valhalanetworks.utils.files.FileManager;

/**
 *
 * Class: CryptoFile
 *
 * Package: com.valhalanetworks.crypto.interfaces
 *
 * Description:
 *
 * Interface of the classes that encrypt and dencrypt a file on their own
 * thread. Codec and Decodec return at once, the caller polls
 * getOutputFile, Progress and isDone.
 *
 */
public interface CryptoFile {

    /**
     * Start to encrypt a file
     *
     * @param In the input file
     * @param Out the output file, null to write it beside the input
     * @param Mode the caller's mode, the result is the same for all
     */
    void Codec(FileManager In, FileManager Out, int Mode);

    /**
     * Start to dencrypt a file
     *
     * @param In the encrypted file
     * @param Out the output file, null to write it beside the input
     */
    void Decodec(FileManager In, FileManager Out);

    /**
     * @return the output file, null until Codec or Decodec has chosen it
     */
    FileManager getOutputFile();

    /**
     * @return true when the work has ended, done or failed
     */
    boolean isDone();

    /**
     * @return the progress of the work, from 0 to 100
     */
    int Progress();
}//CryptoFile interface
