package teltera;

import com.valhalanetworks.crypto.aes.utils.AESFile;
import com.valhalanetworks.crypto.aes.utils.AESText;
import com.valhalanetworks.crypto.cuaimacrypt.utils.CuaimaFile;
import com.valhalanetworks.crypto.cuaimacrypt.utils.CuaimaText;
import com.valhalanetworks.crypto.interfaces.CryptoFile;
import com.valhalanetworks.crypto.interfaces.CryptoText;
import com.valhalanetworks.security.ValhalaObfuscator;
import com.valhalanetworks.utils.console.ProgressBar;
import com.valhalanetworks.utils.environment.EnvironmentUtils;
import com.valhalanetworks.utils.exception.UtilsException;
import com.valhalanetworks.utils.files.FileManager;
import com.valhalanetworks.utils.log.LoggerManager;
import com.valhalanetworks.utils.log.SimpleLogger;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 *
 * Class: TelteRa
 * 
 * Package: teltera
 * 
 * Description:
 *   
 * Class to (De)Encrypt files using CuaimaCrypt Encryption Scheme
 * from console or command line.
 *
 */
public class TelteRa implements ClipboardOwner {

    //Minimum JRE version requiered
    private static final String JRE_VERSION = "1.7.0_40";
    //Constants
    private static final String VERSION = "6.1.0";
    /**
     * Printed as the footer of the help text and by --version.
     */
    private static final String COPYRIGHT = "Copyright 2015 Example Labs INC";
    //Loggers
    private static LoggerManager Log = null;
    //Constants for Console Mode
    private static final int CONSOLEBUFFERSIZE = 50*1024*1024; // 50 MB for input text
    /**
     * Print the usage help for the given options
     *
     * @param CLIoptions the command line options
     */
    private static void PrintHelp(Options CLIoptions) {

        // Builds the usage text from the registered Options; the version and the description are
        // printed first so they appear above it.
        HelpFormatter formatter = new HelpFormatter();

        PrintVersion();
        PrintDescription();

        formatter.printHelp("TelteRa", "\n ", CLIoptions, "\n" + COPYRIGHT, true);
    }

    /**
     * Fixed description block shown only as part of the help output.
     */
    private static void PrintDescription() {

        System.out.println("TelteRa, a simple console file and text encryption utility.\n"
                + "\n"
                + "This utility encrypt and dencrypt one file or text using CuaimaCrypt or CuaimaAES,\n"
                + "it use one password from 1 character to generate the keys to encrypt the file.\n"
                + "This utility also can obfuscate and deobfuscate a text using Example Labs's Obfuscator Algorithm.\n");
    }

    /**
     * Used by help, by --version and by the verbose headers of all three processing modes.
     */
    private static void PrintVersion() {

        System.out.println("TelteRa v" + VERSION);
    }

    /**
     * Printed only for --version, after the version line.
     */
    private static void PrintCopyright() {

        System.out.println(COPYRIGHT);
    }

    /**
     * Place a String on the clipboard, and make this class the owner of the
     * Clipboard's contents.
     *
     * @param aString
     */
    private void setClipboardContents(String aString) {

        // StringSelection offers the text as a plain string flavor, so other applications can
        // paste it as ordinary text.
        StringSelection stringSelection = new StringSelection(aString);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing this as owner makes the system call lostOwnership when another program replaces
        // the clipboard contents.
        clipboard.setContents(stringSelection, this);
    }

    /**
     * Get contents of clipboard
     *
     * @return
     */
    private String getClipboardContents() {

        // The empty string is what callers get when the clipboard is empty, holds no text or
        // cannot be read, so ConsoleMode then just appends a bare newline.
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        // Checking the flavor first avoids asking for string data from a clipboard that holds, for
        // example, only an image.
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);

        if (hasTransferableText) {
            try {
                // The cast is valid because stringFlavor data is delivered as a java.lang.String.
                result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException | IOException ex) {
                //highly unlikely since we are using a standard DataFlavor
                System.out.println(ex);
                // A read failure is only printed; the method still returns the empty default.
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Encrypt or dencrypt a file and wait until it is done
     *
     * @return the output file
     */
    private static FileManager ProcessFile(boolean FCodec, FileManager InputFile, String Clave, boolean FVerbose,
            int EncryptAlg, int Blocks) {

        // Stays null until the crypto job publishes its output file; the polling loop below fills
        // it.
        FileManager OutputFile = null;
        CryptoFile Crypto = null;
        
        //Check password
        if(Clave.length() < 1){
            // Clave reaches here non-null because main demands --passwd for every file run; an
            // empty password stops the program with exit code 3 before any key is built.
            String Message = "ERROR: Password MUST have at least ONE character";
            if(Log != null)
                Log.LogMessage(2, 128, TelteRa.class.getName(), Message);
            else
                Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, Message);
            System.exit(3);
        }
        //Generate the keys
        if (FVerbose) {
            System.out.print("\n");
            PrintVersion();
            System.out.print("Generating Keys...\n");
        }
        // Taken before key generation, so the reported time covers key generation plus the whole
        // file pass.
        long start_time = System.nanoTime();
        try {
            switch(EncryptAlg){
                case 0:
                    Crypto = new CuaimaFile(Clave, Blocks, Log);
                    break;
                case 1:
                    Crypto = new AESFile(Clave, Log);
                    break;
                default:
                    Crypto = new  CuaimaFile(Clave, Blocks, Log);
                    break;
            }
        } catch (UtilsException ex) {
            // A key or setup failure is logged and ends the program with exit code 3, so Crypto is
            // non-null after this block.
            if (Log != null) {
                Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
            } else {
                Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
            System.exit(3);
        }
        // Crypto is only null here if construction failed, and that path has already exited.
        // This branch is effectively always taken.
        if (Crypto != null) {
            if (FCodec) {
                // The output argument is still null; the crypto object picks the output file
                // itself and exposes it through getOutputFile, while the work goes on in the
                // background, as the isDone and Progress polling below relies on.
                Crypto.Codec(InputFile, OutputFile, 1);
            } else {
                Crypto.Decodec(InputFile, OutputFile);
            }
            //Wait for the output
            while ((OutputFile == null) || (OutputFile.getAbsoluteFilePath() == null)) {
                try {
                    // Polls every 100 ms until the job reports an output file that has a path; an
                    // interrupt is only logged and the loop keeps waiting.
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    if (Log != null) {
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                    } else {
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage());
                    }
                }
                // Re-read on every pass because the background job may create the file after Codec
                // or Decodec has returned.
                OutputFile = Crypto.getOutputFile();
            }
            if (FVerbose) {
                // Verbose mode shows the file names and a progress bar drawn from the job's
                // Progress values.
                ProgressBar Bar = new ProgressBar();
                // The block count only applies to algorithm 0, so it is shown only then.
                if(EncryptAlg == 0){
                    String Message = "CuaimaCrypt Blocks: " + String.valueOf(Blocks);
                    System.out.println(Message);
                }
                String Message = "Input File: " + InputFile.getAbsoluteFilePath();
                System.out.println(Message);
                if (FCodec) {
                    Message = "Encrypted File: " + OutputFile.getAbsoluteFilePath();
                    System.out.println(Message);
                } else {
                    Message = "Dencrypted File: " + OutputFile.getAbsoluteFilePath();
                    System.out.println(Message);
                }
                // Polls without sleeping; PlotProgressBar returns an empty string when there is
                // nothing new to draw, and only non-empty strings are printed.
                while (!Crypto.isDone()) {
                    Message = Bar.PlotProgressBar(Crypto.Progress());
                    if(!Message.equals("")){
                        System.out.print(Message);
                    }
                }
                // Elapsed nanoseconds divided by 1e9 gives seconds, e.g. 2,500,000,000 ns prints
                // as 2.5 sec.
                long end_time = System.nanoTime();
                double difference = (end_time - start_time) / 1e9;
                // One more plot after isDone turns true, so the bar ends at the job's last
                // reported progress.
                Message = Bar.PlotProgressBar(Crypto.Progress());
                System.out.println(Message);                
                if (FCodec) {
                    System.out.print("\nEncryption Time: " + Double.toString(difference) + " sec \n");
                } else {
                    System.out.print("\nDencryption Time: " + Double.toString(difference) + " sec \n");
                }
                // Returned only after the job is done, so the caller can use the complete output
                // file.
                return OutputFile;
            } else {
                // Quiet mode prints nothing but still waits for the job to finish before
                // returning.
                while (!Crypto.isDone()) {
                    /* Do Nothing*/
                }
                return OutputFile;
            }
        } else 
            return OutputFile;
    }

    /**
     * Interactive console mode to encrypt and dencrypt text
     *
     * @return 0 OK, 1 console connection or read error, 3 encryption error
     */
    private static int ConsoleMode(String Clave, boolean FVerbose, int EncryptAlg, int Blocks) {

        //Objects
        TelteRa ClipBoard = new TelteRa();
        // The crypto object is typed by its interface, so either CuaimaText or AESText fits
        // without a separate branch.
        CryptoText Crypto = null;
        // Reused for the key generation timing and then for each encryption or decryption inside
        // the loop.
        long start_time = 0;
        //Java Console
        Console Consola = null;
        // Used only when no Console is available; then every read in this method goes through it.
        BufferedReader Reader = null;

        //Open Console
        Consola = System.console();
        // System.console() returns null when the JVM has no interactive terminal, for example when
        // input or output is redirected, so input falls back to standard input.
        if (Consola == null) {
            //Fall back to the standard input
            Reader = new BufferedReader(new InputStreamReader(System.in));
            if (Reader == null) {
                if (Log != null) {
                    Log.LogMessage(2, 128, TelteRa.class.getName(), "Can't get console connection");
                } else {
                    System.err.println("Can't get console connection");
                }
                return 1;
            }
        }
        //Show status
        if (FVerbose) {
            // Status lines are printed only in verbose mode, and through the Console when there is
            // one.
            if (Consola != null) {
                Consola.printf("Console Mode: ON\n");
                if (FVerbose) {
                    Consola.printf("Verbose Mode: ON\n");
                } else {
                    Consola.printf("Verbose Mode: OFF\n");
                }
            } else {
                System.out.print("Console Mode: ON\n");
                System.out.print("Input Stream Mode: ON\n");
                System.out.print("Verbose Mode: ON\n");
            }
        }
        //Read the password
        if (Clave == null) {
            // With a Console the password is read without echo; end of input gives a null Clave,
            // which is passed on to the key constructor unchanged.
            if (Consola != null) {
                Consola.printf("Password: ");
                char PassChars[] = Consola.readPassword();
                Clave = (PassChars != null) ? new String(PassChars) : null;
            } else {
                System.out.print("Password: ");
                try {
                    // From standard input the password is read as a plain line, so it is echoed if
                    // the input is a terminal.
                    Clave = Reader.readLine();
                } catch (IOException ex) {
                    if (Log != null) {
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                    } else {
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage());
                    }
                    return 1;
                }
            }
        }
        //Generate the Keys
        if (FVerbose) {
            // The block count is shown only for algorithm 0, the only one that uses it.
            if (Consola != null) {
                Consola.printf("\n");
                PrintVersion();
                if(EncryptAlg == 0)
                    Consola.printf("CuaimaCrypt Blocks: " + String.valueOf(Blocks) + "\n");
                Consola.printf("Generating Keys...\n");
            } else {
                System.out.print("\n");
                PrintVersion();
                if(EncryptAlg == 0)
                    System.out.print("CuaimaCrypt Blocks: " + String.valueOf(Blocks) + "\n");
                System.out.print("Generating Keys...\n");
            }
            // start_time is set only in verbose mode, which is also the only mode that reads it, for
            // the key generation time.
            start_time = System.nanoTime();
        }
        // Same algorithm mapping as ProcessFile, but failures return 3 instead of exiting, and
        // main passes that on as the exit code.
        try {
            switch(EncryptAlg){
                case 0:
                    Crypto = new CuaimaText(Clave, Blocks);
                    break;
                case 1:
                    Crypto = new AESText(Clave);
                    break;
                default:
                    Crypto = new CuaimaText(Clave, Blocks);
                    break;
            }
        } catch (UtilsException ex) {
            if (Log != null) {
                Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
            } else {
                Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
            return 3;
        }
        // Key generation time, measured from start_time taken just before the constructor switch.
        if (FVerbose) {
            long end_time = System.nanoTime();
            double difference = (end_time - start_time) / 1e9;
            if (Consola != null) {
                Consola.printf("Keys Generation Time: " + Double.toString(difference) + " sec \n");
            } else {
                System.out.print("Keys Generation Time: " + Double.toString(difference) + " sec \n");
            }
        }
        //Console Mode usage
        if (FVerbose) {
            // The marker strings shown here must match the literals the loop searches for, or
            // pasted encrypted text would not be recognized.
            if (Consola != null) {
                Consola.printf("\nHow to use Console Mode\n");
                Consola.printf("- Introduce <empty line> to encript\n");
                Consola.printf("- The encrypted content IS AUTOMATICALLY COPIED to ClipBoard\n\n");
                Consola.printf("- To dencrypt introduce the encrypted text delimited by:\n\n");
                Consola.printf("----- Begin Encrypted Text -----\n");
                Consola.printf(" < Encrypted Text >\n");
                Consola.printf("----- End Encrypted Text -----\n\n");
                Consola.printf("- To Paste from ClipBoard use ^V ALONE on one line\n");
                Consola.printf("- To Exit use ESC char or ^[ ALONE on one line\n\n");
            } else {
                System.out.print("\nHow to use Console Mode\n");
                System.out.print("- Introduce <empty line> to encript\n");
                System.out.print("- The encrypted content IS AUTOMATICALLY COPIED to ClipBoard\n\n");
                System.out.print("- To dencrypt introduce the encrypted text delimited by:\n\n");
                System.out.print("----- Begin Encrypted Text -----\n");
                System.out.print(" < Encrypted Text >\n");
                System.out.print("----- End Encrypted Text -----\n\n");
                System.out.print("- To Paste from ClipBoard use ^V ALONE on one line\n");
                System.out.print("- To Exit use ESC char or ^[ ALONE on one line\n\n");
            }
        }
        //The Console Loop
        String Encrypted = null;
        String Decrypted = null;
        String Linea = null;
        // StringBuffer with an initial capacity of 50*1024*1024 = 52,428,800 chars; the final wipe
        // overwrites the whole capacity.
        StringBuffer Buffer = new StringBuffer(CONSOLEBUFFERSIZE);
        char tempChars[] = null;
        // Set by an ESC line or by end of input; nothing else ends the loop except a read error or
        // a crypto failure, which return early.
        boolean Salir = false;
        boolean Dencrypt = false;
        // Offsets into Buffer of the begin and end markers, -1 while not found.
        int BeginEncrypted = -1;
        int EndEncrypted = -1;    
        // The loop ends on a line holding exactly the ESC character or at the end of the input.
        // Every other line is either accumulated or triggers processing.
        while (Salir != true) {
            // Verbose mode echoes typed lines with readLine; quiet mode reads each line with
            // readPassword so typed text never shows on the terminal.
            if (Consola != null) {
                if (FVerbose) {
                    Linea = Consola.readLine();
                } else {
                    tempChars = Consola.readPassword();
                    if (tempChars != null) {
                        Linea = new String(tempChars);
                    } else {
                        Linea = null;
                    }
                }
            } else {
                try {
                    // A read error ends console mode at once with return code 1, skipping the
                    // buffer and clipboard wipe below.
                    Linea = Reader.readLine();
                } catch (IOException ex) {
                    if (Log != null) {
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                    } else {
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage());
                    }
                    return 1;
                }
            }
            // A null line means end of input, which ends the loop as an exit command would.
            if (Linea != null) {
                // Only a line consisting of exactly the ESC character ends the session; ESC inside
                // other text is kept as data.
                if (Linea.equals("\u001B")) {
                    //The escape char ESC or ^[
                    Salir = true;
                } else {
                    // A line consisting of exactly ^V is replaced by the clipboard text; in
                    // verbose mode it is echoed because pasted clipboard text was never typed on
                    // the terminal.
                    if (Linea.equals("\u0016")) {
                        //The ^V char from cliboard
                        Linea = ClipBoard.getClipboardContents();
                        if (FVerbose) {
                            if (Consola != null) {
                                Consola.printf("%s", Linea);
                            } else {
                                System.out.print(Linea);
                            }
                        }
                    }
                    // readLine strips the line terminator, so it is put back; this also turns an
                    // empty line into exactly "\n", which the encrypt trigger below tests for.
                    Linea = Linea + "\n";
                    //Save line in Buffer
                    Buffer.append(Linea);
                    //catch encrypted mark
                    BeginEncrypted = Buffer.indexOf("----- Begin Encrypted Text -----");
                    // The whole buffer is searched after every line, and the end marker only from
                    // the begin marker onward, so a block split over many lines is found once its
                    // end line arrives.
                    if (BeginEncrypted != -1) {
                        EndEncrypted = Buffer.indexOf("----- End Encrypted Text -----", BeginEncrypted);
                        if (EndEncrypted != -1) {
                            //Found
                            BeginEncrypted = BeginEncrypted + "----- Begin Encrypted Text -----".length();
                            //Get the marked text and trunc the mark
                            Linea = Buffer.substring(BeginEncrypted, EndEncrypted);
                            //Wipe Buffer
                            for (int i = 0; i < Buffer.length(); i++) {
                                // Overwrites every char with NUL before truncating, so the
                                // consumed text does not stay in the buffer's storage.
                                Buffer.setCharAt(i, '\000');
                            }
                            // The extracted text is now held only in Linea; the buffer restarts
                            // empty.
                            Buffer.setLength(0);
                            // Tells the branch below to decrypt Linea instead of checking for an
                            // empty line.
                            Dencrypt = true;
                        }
                    }
                    // Example: typing "hello" then an empty line leaves Buffer as "hello\n\n",
                    // Linea as "\n", and that whole buffer is encrypted.
                    if ((Dencrypt == false) && (Linea.equals("\n"))) {
                        //Encrypt
                        Linea = Buffer.toString();
                        // Restarted so the reported time covers only this encryption.
                        start_time = System.nanoTime();
                        try {
                            // Encrypts everything typed since the last reset, including the
                            // newline of the triggering empty line.
                            Encrypted = Crypto.Codec(Linea, 3);
                        } catch (UtilsException ex) {
                            if (Log != null) {
                                Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                            } else {
                                Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                            }
                            return 3;
                        }
                        long end_time = System.nanoTime();
                        double difference = (end_time - start_time) / 1e9;
                        //Wipe Buffer
                        Buffer.setLength(0);
                        // The result is wrapped in the same markers the loop detects, so pasting
                        // it back with ^V yields a block that is decrypted.
                        Buffer.append("----- Begin Encrypted Text -----\n");
                        Buffer.append(Encrypted + "\n");
                        // Drops the reference to the ciphertext once it is in the buffer.
                        Encrypted = "";
                        Buffer.append("----- End Encrypted Text -----\n");
                        // With a Console the timing is shown only in verbose mode; on standard
                        // input the block and its time are printed whatever FVerbose is.
                        if (Consola != null) {
                            Consola.printf("%s", Buffer.toString());
                            if (FVerbose) {
                                Consola.printf("\nEncryption Time: " + Double.toString(difference) + " sec \n\n");
                            }
                        } else {
                            System.out.print(Buffer.toString());
                            System.out.print("\nEncryption Time: " + Double.toString(difference) + " sec \n\n");
                        }
                        //Save array on Clipboard
                        ClipBoard.setClipboardContents(Buffer.toString());
                        //Wipe Buffer
                        for (int i = 0; i < Buffer.length(); i++) {
                            // The marked block was copied to the clipboard just before, so the
                            // buffer copy is wiped with NULs.
                            Buffer.setCharAt(i, '\000');
                        }
                        Buffer.setLength(0);
                    } else {
                        // Reached for any non-empty line with no complete marked block; such lines
                        // just stay in the buffer.
                        if (Dencrypt == true) {
                            // Restarted so the reported time covers only this decryption.
                            start_time = System.nanoTime();
                            try {
                                // Linea is the text between the markers, so it still carries the
                                // newline after the begin marker line and the one before the end
                                // marker.
                                Decrypted = Crypto.Decodec(Linea);
                            } catch (UtilsException ex) {
                                if (Log != null) {
                                    Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                                } else {
                                    Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                                }
                                return 3;
                            }
                            long end_time = System.nanoTime();
                            double difference = (end_time - start_time) / 1e9;
                            //Wipe Buffer
                            Buffer.setLength(0);
                            //Save to Buffer
                            Buffer.append("\n");
                            // The leading newline separates the plaintext from the pasted block on
                            // the terminal.
                            Buffer.append(Decrypted);
                            // Drops the reference to the plaintext once it is in the buffer.
                            Decrypted = "";
                            // Same output rule as encryption: the time is shown on a Console only
                            // in verbose mode, and always on standard input.
                            if (Consola != null) {
                                Consola.printf("%s", Buffer.toString());
                                if (FVerbose) {
                                    Consola.printf("\nDencryption Time: " + Double.toString(difference) + " sec \n\n");
                                }
                            } else {
                                System.out.print(Buffer.toString());
                                System.out.print("\nDencryption Time: " + Double.toString(difference) + " sec \n\n");
                            }
                            //Wipe Buffer
                            for (int i = 0; i < Buffer.length(); i++) {
                                // The plaintext is wiped with NULs before the buffer is truncated.
                                Buffer.setCharAt(i, '\000');
                            }
                            Buffer.setLength(0);
                            // Reset so that the next empty line can trigger encryption again.
                            Dencrypt = false;
                        }//Dencrypt Mode
                    }
                }
            } else {
                //End of input
                Salir = true;
            }
        }//while con
        // Drives the percentage display of the final wipe in verbose mode.
        ProgressBar Bar = new ProgressBar();
        //Wipe Buffer
        if (Consola != null) {
            if (FVerbose) {
                Consola.printf("Wiping Buffer\n");
            }
        } else {
            // Without a Console the wipe messages are printed whatever FVerbose is.
            System.out.print("Wiping Buffer\n");
        }
        // Grows the length to the full capacity, padding with NULs, so the loop overwrites the
        // whole allocated storage, including any growth past the initial 50*1024*1024 chars.
        Buffer.setLength(Buffer.capacity());
        // Not read again after the loop.
        EndEncrypted = -1;
        for (int i = 0; i < Buffer.length(); i++) {
            Buffer.setCharAt(i, '\000');
            if (FVerbose) {
                // Percentage of chars wiped so far, e.g. i = 26,214,400 of 52,428,800 gives 50.
                Linea = Bar.PlotProgressBar((int) (100.0F * ((float) i / Buffer.length())));
                if (!Linea.equals("")) {
                    System.out.print(Linea);
                }
            }
        }
        if (Consola != null) {
            if (FVerbose) {
                Consola.printf("\nBuffer Wiped\n");
            }
        } else {
            System.out.print("\nBuffer Wiped\n");
        }
        //Clean ClipBoard
        if (Consola != null) {
            if (FVerbose) {
                Consola.printf("Wiping ClipBoard\n");
            }
        } else {
            System.out.print("Wiping ClipBoard\n");
        }
        // First fills the clipboard with the all-NUL buffer text, then replaces it with an empty
        // string, so the last result copied there no longer remains.
        ClipBoard.setClipboardContents(Buffer.toString());
        ClipBoard.setClipboardContents("");
        if (Consola != null) {
            if (FVerbose) {
                Consola.printf("ClipBoard Wiped\n");
            }
        } else {
            System.out.print("ClipBoard Wiped\n");
        }
        // Releases the NUL-filled content before returning.
        Buffer.setLength(0);
        
        // A Console is only flushed; the standard input reader is closed, which also closes
        // System.in.
        if(Consola != null){
            Consola.flush();
        }
        else
            try {
                Reader.close();
            } catch (IOException ex) {
                if (Log != null) {
                    Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                } else {
                    Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage());
                }
                return 1;
            }        
            
        // Normal end: main exits with this value as status 0.
        return 0;
    }

    /**
     * Encrypt, dencrypt, obfuscate or deobfuscate a text and print the result
     *
     * @return the processed text
     */
    private static String ProcessText(boolean FCodec, String Texto, String Clave, boolean FVerbose, 
            int EncryptAlg, int Blocks) {

        // Stays null if no branch produces a result.
        String Salida = null;
        long start_time, end_time;
        double difference;
        CryptoText Crypto = null;
        
        if(EncryptAlg != 2){
            //Check Password
            if(Clave.length() < 1){
                // An empty password stops the program with exit code 3 before any key is built.
                String Message = "ERROR: Password MUST have at least ONE character";
                if(Log != null)
                    Log.LogMessage(2, 128, TelteRa.class.getName(), Message);
                else
                    Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, Message);
                System.exit(3);
            }
            //Initilization
            if (Texto != null) {
                //Generate the keys
                if (FVerbose) {
                    System.out.print("\n");
                    PrintVersion();
                    System.out.print("Generating Keys...\n");
                }
                // Taken before key generation, so the reported time covers keys plus processing.
                start_time = System.nanoTime();
                try {
                    // Same mapping as for files: 0 and any unknown value use CuaimaText with the
                    // block count, 1 uses AESText.
                    switch(EncryptAlg){
                        case 0:
                            Crypto = new CuaimaText(Clave, Blocks);
                            break;
                        case 1:
                            Crypto = new AESText(Clave);
                            break;
                        default:
                            Crypto = new CuaimaText(Clave, Blocks);
                            break;
                    }
                } catch (UtilsException ex) {
                    if (Log != null) {
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                    } else {
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }
                    System.exit(3);
                }
                // Always non-null here, because a constructor failure has already exited.
                if (Crypto != null) {
                    if (FVerbose) {
                        if(EncryptAlg == 0){
                            String Message = "CuaimaCrypt Blocks: " + String.valueOf(Blocks);
                            System.out.println(Message);
                        }   
                    }
                    //Codec the text
                    try {
                        if (FCodec) {
                            // Encryption and decryption both exit with code 3 on failure, so
                            // Salida is set before it is printed.
                            Salida = Crypto.Codec(Texto, 2);
                        } else {
                            Salida = Crypto.Decodec(Texto);
                        }
                    } catch (UtilsException ex) {
                        if (Log != null) {
                            Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage());
                        } else {
                            Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                        }
                        System.exit(3);
                    }
                    // The markers are printed only in verbose mode, so in quiet mode standard
                    // output carries just the result.
                    if (FVerbose) {
                        if(FCodec)
                            System.out.println("----- Begin Encrypted Text -----");
                        else
                            System.out.println("----- Begin Dencrypted Text -----");
                    }
                    // The result is printed in both verbosity modes.
                    System.out.println(Salida);
                    if (FVerbose) {
                        if(FCodec){
                            System.out.println("----- End Encrypted Text -----");
                        }
                        else{
                            System.out.println("----- End Dencrypted Text -----");
                        }
                        // Elapsed time in seconds, e.g. 1,200,000,000 ns prints as 1.2 sec.
                        end_time = System.nanoTime();
                        difference = (end_time - start_time) / 1e9;
                        if (FCodec) {
                            System.out.print("\nEncryption Time: " + Double.toString(difference) + " sec \n");
                        } else {
                            System.out.print("\nDencryption Time: " + Double.toString(difference) + " sec \n");
                        }
                    }
                }
            } else {
                // Reached when the text is null; exits with code 3.
                if (Log != null) {
                    Log.LogMessage(2, 128, TelteRa.class.getName(), "NO Text on Command Line Text (De)Encryption");
                } else {
                    Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, "NO Text on Command Line Text (De)Encryption");
                }
                System.exit(3);
            }
        }
        else{
            if (FVerbose) {
                System.out.println("WARNING: Obfuscation mode IS NOT AN ENCRYPTION ALGORITHM AND IT IS NOT SECURE!!!\n");  
            }
            //Codec the text
            start_time = System.nanoTime();
            // Timing starts here, as there is no key generation in this mode.
            if (FCodec) {
                try {
                    Salida = ValhalaObfuscator.Obfuscate(Texto);
                } catch (UtilsException ex) {
                    if(Log != null)
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getMessage());
                    else
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getMessage());
                    System.exit(3);
                }
            } else {
                try {
                    Salida = ValhalaObfuscator.Deobfuscate(Texto);
                } catch (UtilsException ex) {
                    if(Log != null)
                        Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getMessage());
                    else
                        Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getMessage());
                    System.exit(3);
                }                
            }
            if (FVerbose) {
                if(FCodec)
                    System.out.println("----- Begin Obfuscated Text -----");
                else
                    System.out.println("----- Begin Deobfuscated Text -----");
            }
            // As with encryption, only the result is printed in quiet mode.
            System.out.println(Salida);
            if (FVerbose) {
                if(FCodec){
                    System.out.println("----- End Obfuscated Text -----");
                }
                else{
                    System.out.println("----- End Deobfuscated Text -----");
                }
                end_time = System.nanoTime();
                difference = (end_time - start_time) / 1e9;
                if (FCodec) {
                    System.out.print("\nObfuscation Time: " + Double.toString(difference) + " sec \n");
                } else {
                    System.out.print("\nObfuscation Time: " + Double.toString(difference) + " sec \n");
                }
            }
        }
        
        // main discards this value; the result reaches the user only through the printing above.
        return Salida;
    }

    /**
     * Parses and validates the options in a fixed order (help, version, algorithm, block count,
     * verbosity, console mode, password, direction, input), exiting at the first error, and then
     * runs exactly one of ProcessFile or ProcessText.
     */
    public static void main(String[] args) {
        //Local Variables
        CommandLine Args = null;
        //Options Values
        boolean FCodec = true;
        // Set only when --file names an existing file.
        FileManager InputFile = null;
        FileManager OutputFile = null;
        // Also holds the --blocks string for a while, before the password step overwrites it.
        String Clave = null;
        // Verbose is the default; only --quiet alone turns it off.
        boolean FVerbose = true;
        int EncryptAlg = 0;
        // Default block count, used when --blocks is absent.
        int Blocks = 16;
        //Text Values
        boolean isFile = true;
        // Text from --text, set only in text mode.
        String Texto = null;

        //Check for supported version of java runtime environment
        if (!EnvironmentUtils.CheckJavaVersion(JRE_VERSION)) {
            // Exit code 5 is reserved for an unsupported runtime.
            System.err.println("ERROR: JRE version " + JRE_VERSION + " or more required");
            System.exit(5);
        }

        //Init loggers
        Log = SimpleLogger.getInstance();

        //creating the Options
        Option Encrypt = new Option("e", "encrypt", false, "Encrypt the file");
        // Encrypt and Dencrypt set the direction; exactly one of them is required unless console
        // mode is entered.
        Option Dencrypt = new Option("d", "dencrypt", false, "Dencrypt the file");

        // OptionBuilder keeps its settings in static state until create is called, so each group
        // of calls up to create must stay together and must not be mixed with another option's
        // calls.
        OptionBuilder.withArgName("password");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("passwd");
        OptionBuilder.withDescription("Password to process the file. MUST have 1 or more charectes ");
        Option Password = OptionBuilder.create("p");

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("file");
        OptionBuilder.withDescription("File to process");
        Option File = OptionBuilder.create("f");

        // hasOptionalArg lets --text appear without a value, which is what selects console mode.
        OptionBuilder.withArgName("text");
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withLongOpt("text");
        OptionBuilder.withDescription("Text to process, if no <text> is provided the standard input is readed");
        Option Text = OptionBuilder.create("t");

        Option Help = new Option("h", "help", false, "print this message and exit");

        // Has no short form; "version" is the option name itself, and hasOption("version") looks
        // it up.
        Option Version = new Option("version", "print the version information and exit");

        Option Quiet = new Option("q", "quiet", false, "No show any information in the terminal");

        Option Verbose = new Option("v", "verbose", false, "Show file information and progress in the terminal (Default)");

        // Single-name options that choose the algorithm; the checks below allow at most one of
        // them.
        Option OCuaima = new Option("cuaima", "Use CuaimaCrypt to process the input (Default)");
        
        Option Oaes = new Option("aes", "Use AES to process the input");
   
        Option Oobfc = new Option("obfc", "Use obfuscation algorith to process the input");
        
        // hasArgs allows several values, but only the first, from getOptionValue, is used.
        OptionBuilder.withArgName("blocks");
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("blocks");
        OptionBuilder.withDescription("Number de Blocks to be used by CuaimaCrypt, Must be more than 1");
        Option NBlocks = OptionBuilder.create("b");
        
        //Creating the Options and add the Options
        Options CLIoptions = new Options();
        // Every option must be added here for the parser to accept it and for it to appear in the
        // help.
        CLIoptions.addOption(Encrypt);
        CLIoptions.addOption(Dencrypt);
        CLIoptions.addOption(Password);
        CLIoptions.addOption(File);
        CLIoptions.addOption(Text);
        CLIoptions.addOption(Help);
        CLIoptions.addOption(Version);
        CLIoptions.addOption(Quiet);
        CLIoptions.addOption(Verbose);
        CLIoptions.addOption(OCuaima);
        CLIoptions.addOption(Oaes);
        CLIoptions.addOption(Oobfc);
        CLIoptions.addOption(NBlocks);

        //Creating the Parser
        CommandLineParser Parser = new BasicParser();

        // Any ParseException from the parse call, such as an unknown option or a missing argument,
        // is caught at the end and exits with code 1.
        try {
            //Parse the command line arguments
            Args = Parser.parse(CLIoptions, args);

            // Help and version are checked before any other validation, so they work even with
            // otherwise conflicting options, and exit with 0.
            if (Args.hasOption("help")) {
                PrintHelp(CLIoptions);
                System.exit(0);
            }

            if (Args.hasOption("version")) {
                PrintVersion();
                PrintCopyright();
                System.exit(0);
            }
            
            //Obtain Encryption Algorithm
            if((Args.hasOption("cuaima") && (!Args.hasOption("aes")) && (!Args.hasOption("obfc")))) {
                //CuaimaCrypt
                EncryptAlg = 0;
            }
            else if(Args.hasOption("aes") && (!Args.hasOption("cuaima")) && (!Args.hasOption("obfc"))) {
                //AES
                EncryptAlg = 1;
            }
            else if(Args.hasOption("obfc") && (!Args.hasOption("cuaima")) && (!Args.hasOption("aes"))){
                // Each single-algorithm branch requires the other two options to be absent.
                EncryptAlg = 2;
            }
            else if(Args.hasOption("cuaima") && Args.hasOption("aes") && (Args.hasOption("obfc"))){
                // All three algorithm options together is checked before the pairwise cases, which
                // would otherwise report only one pair.
                System.err.println("ERROR: ONLY ONE option -cuaima or -aes or -obfc MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            else if(Args.hasOption("cuaima") && Args.hasOption("aes")){
                System.err.println("ERROR: ONLY ONE option -cuaima or -aes MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            else if(Args.hasOption("cuaima") && Args.hasOption("obfc")){
                System.err.println("ERROR: ONLY ONE option -cuaima or -obfc MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            else if(Args.hasOption("obfc") && Args.hasOption("aes")){
                System.err.println("ERROR: ONLY ONE option -obfc or -aes MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            else{
                //Defualt Encryption Algorithm
                EncryptAlg = 0;
            }            
            //Get the number of blocks to use in CuaimaCrypt
            if (Args.hasOption("blocks")) {
                // --blocks is accepted only for algorithm 0, including the default choice when no
                // algorithm option is given.
                if(EncryptAlg == 0){
                    // Clave briefly holds the block-count string. It is replaced by the real
                    // password further down, because every path that continues, console mode
                    // included, sets it from --passwd or to null.
                    Clave = Args.getOptionValue("blocks");
                    try{
                        // A non-numeric value throws NumberFormatException and exits with 2; e.g.
                        // "-b x" exits with 2 and "-b 1" with 1.
                        Blocks = Integer.valueOf(Clave).intValue();
                        // At least 2 blocks are required; 2 is the smallest accepted value.
                        if(Blocks < 2){
                            System.err.println("ERROR: The option --blocks MUST be greater than 1");
                            PrintHelp(CLIoptions);
                            System.exit(1);                            
                        }
                    }
                    catch(NumberFormatException ex){
                        if (Log != null) {
                            Log.LogMessage(2, 128, TelteRa.class.getName(), ex.getLocalizedMessage() + " MUST be an Integer");
                        } else {
                            Logger.getLogger(TelteRa.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage() + " MUST be an Integer", ex);
                        }
                        System.exit(2);
                    }
                }
                else{
                    // Giving --blocks together with -aes or -obfc exits with 1.
                    System.err.println("ERROR: The option --blocks MUST be used ony with CuaimaCrypt Encryption System");
                    PrintHelp(CLIoptions);
                    System.exit(1);
                }
            } else {
                //Default number of blocks CuaimaCrypt
                Blocks = 16;
            }
            //Obtain verbosity
            if((Args.hasOption("verbose")) && (!Args.hasOption("quiet"))){
                //Verbose
                FVerbose = true;
            }
            else if((Args.hasOption("quiet")) && (!Args.hasOption("verbose"))){
                //Quiet
                FVerbose = false;
            }
            else if((Args.hasOption("verbose")) && (Args.hasOption("quiet"))){
                // Passing both -v and -q is a conflict; with neither, verbose stays on.
                System.err.println("ERROR: ONLY ONE option -verbose or -quiet MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            else{
                //Default verbosity
                FVerbose = true;
            }
            //Obtain files and text
            if((Args.hasOption("text")) && (Args.getOptionValue("text") == null) && (!Args.hasOption("file"))){
                //Don't Work with obfuscation
                if(!Args.hasOption("obfc")){
                    //Console Mode
                    if((Args.hasOption("encrypt")) || (Args.hasOption("dencrypt"))){
                        // Console mode decides per line whether to encrypt or decrypt, so a
                        // direction flag is rejected.
                        System.err.println("ERROR: option --text (noArg) don't need --encrypt or --dencrypt options!!!\n");
                        PrintHelp(CLIoptions);
                        System.exit(1);
                    }
                    else{
                        // Without --passwd, Clave is null and ConsoleMode prompts for the
                        // password.
                        if (Args.hasOption("passwd")) {
                            Clave = Args.getOptionValue("passwd");
                        } else {
                            Clave = null;
                        }
                        // Blocks is reused to hold ConsoleMode's return code, which becomes the
                        // exit status; System.exit does not return, so nothing below runs in
                        // console mode.
                        Blocks = ConsoleMode(Clave, FVerbose, EncryptAlg, Blocks);
                        if (Blocks == 0) {
                            //Exit without error
                            System.exit(0);
                        } else {
                            //Exit with code error of ConsoleMode()
                            System.exit(Blocks);
                        }
                    }
                }
                else{
                    // Console mode supports only the two ciphers.
                    System.err.println("ERROR: option -obfc not available in console mode, -cuaima or -aes MUST be used!!!\n");
                    PrintHelp(CLIoptions);
                    System.exit(1);
                }
            }
            else if((Args.hasOption("text")) && (Args.hasOption("file"))){
                // A text value and a file are mutually exclusive.
                System.err.println("ERROR: ONLY ONE option -file or -text MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            //Obtain password
            if ((Args.hasOption("passwd")) && (!Args.hasOption("obfc"))) {
                //The password to encrypt or dencrypt    
                Clave = Args.getOptionValue("passwd");
            } else if((!Args.hasOption("passwd")) && Args.hasOption("obfc") && (Args.hasOption("text"))){
                //No need of password in case of the obfuscator
                Clave = null;
            }
            else if((Args.hasOption("passwd")) && (Args.hasOption("obfc"))
                    && (Args.hasOption("text"))){
                System.err.println("ERROR: The option --passwd is NOT NEEDED to Obfuscate a text\n");
                PrintHelp(CLIoptions);
                System.exit(1);                
            }
            else if((Args.hasOption("passwd")) && (Args.hasOption("obfc"))
                    && (Args.hasOption("file"))){
                // Reached for -obfc with --file when a password is given; without a password that
                // combination reaches the last branch instead.
                System.err.println("ERROR: The option -obfc CAN'T BE USED with -file to Obfuscate a file\n");
                PrintHelp(CLIoptions);
                System.exit(1);                
            }
            else {
                // Reached whenever a cipher is used without --passwd, and for -obfc runs that
                // neither have --text nor give a password.
                System.err.println("ERROR: The option --passwd MUST be used to establish the password used to\n"
                        + " process the file or text!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            //Obtain Encryption/Dencrypt flags
            if((Args.hasOption("encrypt")) && (!Args.hasOption("dencrypt"))){
                //Encryption Flag
                FCodec = true;
            }
            else if((Args.hasOption("dencrypt")) && (!Args.hasOption("encrypt"))){
                //Dencryption Flag
                FCodec = false;
            }
            else {
                // Distinguishes both flags given from neither given; either way the exit code is
                // 1.
                if((Args.hasOption("encrypt")) && (Args.hasOption("dencrypt"))){
                    System.err.println("ERROR: ONLY ONE option --encrypt or --dencrypt MUST be used!!!\n");
                }
                else{
                    System.err.println("ERROR: ONE option --encrypt or --dencrypt MUST be used!!!\n");
                }
                PrintHelp(CLIoptions);
                System.exit(1);
            }
            //Verify that the input file exists
            if (Args.hasOption("file") && (!Args.hasOption("text"))) {
                if(!Args.hasOption("obfc")){    
                    //Absolute file?
                    InputFile = new FileManager(Args.getOptionValue("file"));
                    // A null file path from FileManager leads to a second try with the name
                    // resolved against the working directory (user.dir).
                    if(InputFile.getFilePath() == null){
                            //Relative file to current directory
                            InputFile = new FileManager(System.getProperty("user.dir") + InputFile.getSeparador() + Args.getOptionValue("file"));
                    }
                    // A missing input file exits with code 2.
                    if(!InputFile.Exists()){
                            System.err.println("ERROR: The file " + Args.getOptionValue("file") + " NOT found");
                            //Exit
                            System.exit(2);
                    }
                    isFile = true;
                }
                else{
                    System.err.println("ERROR: option -obfc not available to precess files, -cuaima or -aes MUST be used!!!\n");
                    PrintHelp(CLIoptions);
                    System.exit(1);
                }
            } else if((Args.hasOption("text")) && (!Args.hasOption("file"))){
                    // The value is non-null here, because --text without a value already went to
                    // console mode or to an error.
                    Texto = Args.getOptionValue("text");
                    isFile = false;
            }
            else if((Args.hasOption("text")) && Args.hasOption("file")){
                System.err.println("ERROR: ONLY ONE option -file or -text MUST be used!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);                
            }
            else if((Args.hasOption("obfc"))
                    && (Args.hasOption("file"))){
                // Catches -obfc with --file when no --text is present.
                System.err.println("ERROR: Option -file CAN'T BE USED with -obfc!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            } 
            else {
                // Neither --file nor --text was given.
                System.err.println("ERROR: The option -file or -text MUST be used to especify the file to be processed!!!\n");
                PrintHelp(CLIoptions);
                System.exit(1);
            }    
                        
        } catch (ParseException exp) {
            // The parser's own message is shown before the help text.
            System.err.println("ERROR: " + exp.getMessage() + "\n");
            PrintHelp(CLIoptions);
            System.exit(1);
        }
        //Process the file or text
        if(isFile)
            OutputFile = ProcessFile(FCodec, InputFile, Clave, FVerbose, EncryptAlg, Blocks);
        else
            Texto = ProcessText(FCodec, Texto, Clave, FVerbose, EncryptAlg, Blocks);
    }//main

    /**
     * Required by ClipboardOwner; called when another program replaces the clipboard contents, and
     * there is nothing to release.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

        //Do Nothing
    }
}//TelteRa class
