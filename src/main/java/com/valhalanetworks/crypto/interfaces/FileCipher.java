/*
 * Runs one whole file through a CryptoEngine on a new thread. Codec or Decodec picks the output
 * name, stores the input, the direction and the output in volatile fields, and starts a Thread on
 * this object. run then writes the header (encrypt) or reads it back (decrypt), streams 64 KiB
 * buffers through Update, appends Finish and moves the temporary file onto the output name. The
 * caller polls Progress, isDone and getOutputFile from its own thread while the worker updates the
 * fields. All work shares one engine and one set of fields, so a second Codec or Decodec must wait
 * until isDone is true.
 */
package com.valhalanetworks.crypto.interfaces;

import com.valhalanetworks.utils.exception.UtilsException;
import com.valhalanetworks.utils.files.FileManager;
import com.valhalanetworks.utils.log.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 *
 * Class: FileCipher
 *
 * Package: com.valhalanetworks.crypto.interfaces
 *
 * Description:
 *
 * Encrypts and dencrypts a file with the CryptoEngine of one algorithm on its
 * own thread. The output is written to a temporary file beside it and only
 * takes its name when the work is done, so a failure leaves no output.
 *
 */
public abstract class FileCipher implements CryptoFile, Runnable {

    /**
     * Each read hands Update at most 65536 bytes, so a 100000 byte file takes two passes of the
     * loop.
     */
    private static final int BUFFERSIZE = 64 * 1024;
    private final CryptoEngine Engine;
    private final LoggerManager Log;
    private final String Extension;
    /**
     * These fields are volatile because the worker writes them and the polling thread reads them.
     */
    private volatile FileManager InputFile = null;
    private volatile FileManager OutputFile = null;
    private volatile boolean FCodec = true;
    private volatile boolean Done = false;
    /**
     * Size is 0 until run measures the input, so Progress reports 0 before the worker starts.
     */
    private volatile long Size = 0;
    /**
     * On decrypt Processed starts at the header length, so it counts every input byte and reaches
     * Size at the end.
     */
    private volatile long Processed = 0;

    /**
     * @param Extension the extension added to the name of an encrypted file
     */
    protected FileCipher(CryptoEngine Engine, LoggerManager Log, String Extension) {

        this.Engine = Engine;
        this.Log = Log;
        this.Extension = Extension;
    }

    @Override
    public void Codec(FileManager In, FileManager Out, int Mode) {

        Start(In, Out, true);
    }

    @Override
    public void Decodec(FileManager In, FileManager Out) {

        Start(In, Out, false);
    }

    private void Start(FileManager In, FileManager Out, boolean Codec) {

        // Example with ".aes": encrypting /a/notes.bin gives /a/notes.bin.aes, decrypting
        // /a/notes.bin.aes gives /a/notes.bin, and decrypting /a/x.txt gives /a/x.txt.dec.
        if (Out == null) {
            String Name = In.getAbsoluteFilePath();
            if (Codec) {
                Name = Name + Extension;
            } else if (Name.endsWith(Extension)) {
                Name = Name.substring(0, Name.length() - Extension.length());
            } else {
                // Without the extension a new one is added, the input is never overwritten
                Name = Name + ".dec";
            }
            Out = new FileManager(Name);
        }
        // The fields are set before Thread.start, which makes them visible to run; getOutputFile
        // is already non-null when Codec returns.
        InputFile = In;
        FCodec = Codec;
        OutputFile = Out;
        new Thread(this).start();
    }

    @Override
    public void run() {

        File Temp = null;
        try {
            File In = new File(InputFile.getAbsoluteFilePath());
            File Out = new File(OutputFile.getAbsoluteFilePath());
            Size = In.length();
            // The temporary file sits in the output's folder, so the final move stays on one file
            // system.
            Temp = File.createTempFile(Out.getName(), ".tmp", Out.getParentFile());
            try (InputStream Lector = new FileInputStream(In); OutputStream Escritor = new FileOutputStream(Temp)) {
                if (FCodec) {
                    Escritor.write(Engine.Start());
                } else {
                    byte[] Header = new byte[Engine.getHeaderLength()];
                    // A file shorter than the header returns fewer bytes or -1 here and is
                    // rejected before the engine starts.
                    if (Lector.read(Header) != Header.length) {
                        throw new UtilsException("ERROR: The file is NOT an encrypted file");
                    }
                    Processed = Header.length;
                    Engine.Start(Header);
                }
                byte[] Buffer = new byte[BUFFERSIZE];
                int Leidos;
                while ((Leidos = Lector.read(Buffer)) != -1) {
                    // Update can return an empty array when the engine holds data back until
                    // Finish; writing it is harmless.
                    Escritor.write(Engine.Update(Buffer, 0, Leidos));
                    Processed += Leidos;
                }
                // Finish runs while the streams are open, and a failed check throws here, so the
                // move below never happens.
                Escritor.write(Engine.Finish());
            }
            // The move replaces an existing output file only after every byte was written and the
            // streams were closed.
            Files.move(Temp.toPath(), Out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | UtilsException ex) {
            // Temp is still null when the failure came before createTempFile.
            if (Temp != null) {
                Temp.delete();
            }
            Log.LogMessage(2, 128, getClass().getName(), "ERROR: Can't process the file "
                    + InputFile.getAbsoluteFilePath() + ": " + ex.getLocalizedMessage());
        } finally {
            // Done is set on success and on failure alike; the failure itself only reaches Log.
            Done = true;
        }
    }

    @Override
    public FileManager getOutputFile() {

        return OutputFile;
    }

    @Override
    public boolean isDone() {

        return Done;
    }

    @Override
    public int Progress() {

        // This covers an empty input and a file not yet measured, and it avoids dividing by zero.
        if (Size == 0) {
            return Done ? 100 : 0;
        }
        // Example: 32768 of 65536 bytes processed gives 100 * 32768 / 65536 = 50.
        return (int) (100 * Processed / Size);
    }
}//FileCipher class
