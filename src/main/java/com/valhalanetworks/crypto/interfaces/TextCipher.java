package com.valhalanetworks.crypto.interfaces;

import com.valhalanetworks.utils.exception.UtilsException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 *
 * Class: TextCipher
 *
 * Package: com.valhalanetworks.crypto.interfaces
 *
 * Description:
 *
 * Encrypts and dencrypts a text with the CryptoEngine of one algorithm. The
 * encrypted text is the Base64 of the header and the encrypted UTF-8 bytes.
 *
 */
public abstract class TextCipher implements CryptoText {

    private static final String NOTENCRYPTED = "ERROR: The text is NOT an encrypted text";
    private final CryptoEngine Engine;

    protected TextCipher(CryptoEngine Engine) {

        this.Engine = Engine;
    }

    @Override
    public String Codec(String Texto, int Mode) throws UtilsException {

        // Codec always encrypts the UTF-8 bytes, which is what Decodec checks for after
        // dencryption.
        byte[] Data = Texto.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream Salida = new ByteArrayOutputStream();

        // The header goes first, because Decodec takes the first getHeaderLength bytes as the
        // header.
        Write(Salida, Engine.Start());
        Write(Salida, Engine.Update(Data, 0, Data.length));
        Write(Salida, Engine.Finish());
        return Base64.getEncoder().encodeToString(Salida.toByteArray());
    }

    @Override
    public String Decodec(String Texto) throws UtilsException {

        // Line breaks and spaces around the encrypted text are ignored.
        String Limpio = Texto.trim();
        byte[] Data;
        try {
            Data = Base64.getDecoder().decode(Limpio);
        } catch (IllegalArgumentException ex) {
            throw new UtilsException(NOTENCRYPTED, ex);
        }
        // Codec always writes the header and the Base64 padding
        int Header = Engine.getHeaderLength();
        // The decoder takes Base64 without padding, so "aGk" decodes, but it encodes back as
        // "aGk=". Re-encoding rejects any text Codec couldn't have written.
        if ((Data.length < Header) || !Base64.getEncoder().encodeToString(Data).equals(Limpio)) {
            throw new UtilsException(NOTENCRYPTED);
        }
        ByteArrayOutputStream Salida = new ByteArrayOutputStream();
        // The first Header bytes start the engine, and the rest is the encrypted data.
        Engine.Start(Arrays.copyOf(Data, Header));
        Write(Salida, Engine.Update(Data, Header, Data.length - Header));
        Write(Salida, Engine.Finish());
        try {
            // Codec only makes valid UTF-8, anything else is a wrong password or a damaged text
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Salida.toByteArray())).toString();
        } catch (CharacterCodingException ex) {
            throw new UtilsException("ERROR: Wrong password or damaged encrypted text", ex);
        }
    }

    private static void Write(ByteArrayOutputStream Salida, byte[] Data) {

        Salida.write(Data, 0, Data.length);
    }
}//TextCipher class
