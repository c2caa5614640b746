package com.valhalanetworks.security;

import com.valhalanetworks.utils.exception.UtilsException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 *
 * Class: ValhalaObfuscator
 *
 * Package: com.valhalanetworks.security
 *
 * Description:
 *
 * Keyless and reversible obfuscation of a text, IT IS NOT AN ENCRYPTION. Each
 * UTF-8 byte is mixed with its position and the byte before it, the result is
 * written in Base64.
 *
 */
public class ValhalaObfuscator {

    /**
     * This is the value of Previous for the first byte, in both directions.
     */
    private static final int SEED = 0x5A;
    private static final String NOTOBFUSCATED = "ERROR: The text is NOT an obfuscated text";

    /**
     * Obfuscate a text
     *
     * @param Texto the text
     * @return the obfuscated text, printable and not beginning with '-'
     */
    public static String Obfuscate(String Texto) throws UtilsException {

        byte[] Data = Texto.getBytes(StandardCharsets.UTF_8);
        int Previous = SEED;

        for (int i = 0; i < Data.length; i++) {
            // i * 31 is cut to its low 8 bits, so i = 9 gives 279 and mixes in 0x17.
            Data[i] = (byte) (Data[i] ^ Previous ^ (i * 31));
            Previous = Data[i] & 0xff;
        }
        return Base64.getEncoder().encodeToString(Data);
    }

    /**
     * Deobfuscate a text made by Obfuscate
     *
     * @param Texto the obfuscated text
     * @return the text
     */
    public static String Deobfuscate(String Texto) throws UtilsException {

        byte[] Data;
        try {
            Data = Base64.getDecoder().decode(Texto);
        } catch (IllegalArgumentException ex) {
            throw new UtilsException(NOTOBFUSCATED, ex);
        }
        int Previous = SEED;
        for (int i = 0; i < Data.length; i++) {
            int Obfuscated = Data[i] & 0xff;
            Data[i] = (byte) (Obfuscated ^ Previous ^ (i * 31));
            Previous = Obfuscated;
        }
        String Result = new String(Data, StandardCharsets.UTF_8);
        // Obfuscate gives one text for each text, a text it can't give back wasn't made by it
        if (!Obfuscate(Result).equals(Texto)) {
            throw new UtilsException(NOTOBFUSCATED);
        }
        return Result;
    }
}//ValhalaObfuscator class
