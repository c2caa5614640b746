package com.valhalanetworks.crypto.cuaimacrypt;

import com.valhalanetworks.crypto.interfaces.CryptoEngine;
import com.valhalanetworks.utils.exception.UtilsException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 *
 * Class: CuaimaCrypt
 *
 * Package: com.valhalanetworks.crypto.cuaimacrypt
 *
 * Description:
 *
 * The CuaimaCrypt Encryption Scheme. The data passes in turn through a number
 * of keyed blocks, each block mixes every byte with its key stream and with
 * its last output, then substitutes it with its own S-Box. Dencryption undoes
 * the blocks in reverse order. The keys of the blocks are derived from the
 * password and the number of blocks, the key streams also from the random
 * nonce written as header of each text or file.
 *
 */
public class CuaimaCrypt extends CryptoEngine {

    /**
     * A random 16-byte nonce per text or file gives each one its own key streams, even with the
     * same password.
     */
    private static final int NONCELENGTH = 16;
    /**
     * The SHA-256 output length. Each digest gives 32 bytes of key stream or shuffle input.
     */
    private static final int STREAMLENGTH = 32;
    private final MessageDigest Hash;
    //Key, S-Box and its inverse of each block
    private final byte[][] Keys;
    private final int[][] SBox;
    private final int[][] InverseSBox;
    //Key stream of each block for the current 32 bytes and last output
    private final byte[][] KeyStream;
    private final int[] Previous;
    private byte[] Nonce = null;
    private long Position = 0;
    private boolean FCodec = true;

    /**
     * Generate the keys of the blocks
     *
     * @param Clave the password, 1 character or more
     * @param Blocks the number of blocks
     */
    public CuaimaCrypt(String Clave, int Blocks) throws UtilsException {

        byte[] Master = DeriveKey(Clave, "CuaimaCrypt", 32);
        // The block count is written as 4 bytes, high byte first, so 4 gives 00 00 00 04. Every
        // block key depends on it, so dencryption needs the same count.
        byte[] NBlocks = {(byte) (Blocks >>> 24), (byte) (Blocks >>> 16), (byte) (Blocks >>> 8), (byte) Blocks};
        try {
            Hash = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new UtilsException("ERROR: SHA-256 NOT available: " + ex.getLocalizedMessage(), ex);
        }
        Keys = new byte[Blocks][];
        SBox = new int[Blocks][256];
        InverseSBox = new int[Blocks][256];
        KeyStream = new byte[Blocks][];
        Previous = new int[Blocks];
        for (int b = 0; b < Blocks; b++) {
            // The key of block b is SHA-256 of Master, NBlocks and b as 8 bytes.
            Keys[b] = Digest(Master, NBlocks, b);
            //Shuffle the S-Box with bytes derived from the key of the block
            byte[] Random = null;
            for (int i = 0; i < 256; i++) {
                SBox[b][i] = i;
            }
            // This is a Fisher-Yates shuffle from 255 down to 1, which takes 255 steps. A new
            // digest is made every 32 steps, at i = 255, 223, ... 31, with counters 0 to 7.
            for (int i = 255; i > 0; i--) {
                if ((255 - i) % STREAMLENGTH == 0) {
                    Random = Digest(Keys[b], new byte[0], (255 - i) / STREAMLENGTH);
                }
                // j is always in 0..i, so each step swaps within the part not shuffled yet.
                int j = (Random[(255 - i) % STREAMLENGTH] & 0xff) % (i + 1);
                int Swap = SBox[b][i];
                SBox[b][i] = SBox[b][j];
                SBox[b][j] = Swap;
            }
            // InverseSBox[SBox[i]] = i, so the inverse undoes the S-Box of the same block.
            for (int i = 0; i < 256; i++) {
                InverseSBox[b][SBox[b][i]] = i;
            }
        }
    }

    /**
     * @return SHA-256 of the key, the nonce and the counter
     */
    private byte[] Digest(byte[] Key, byte[] Nonce, long Counter) {

        // All calls share the one MessageDigest, so one CuaimaCrypt must serve one thread at a
        // time.
        Hash.update(Key);
        Hash.update(Nonce);
        // The counter is fed as 8 bytes, high byte first.
        for (int Shift = 56; Shift >= 0; Shift -= 8) {
            Hash.update((byte) (Counter >>> Shift));
        }
        return Hash.digest();
    }

    @Override
    public int getHeaderLength() {

        return NONCELENGTH;
    }

    @Override
    public byte[] Start() {

        Reset(RandomBytes(NONCELENGTH), true);
        // The caller gets a copy, so a change to the returned header can't alter the nonce in use.
        return Nonce.clone();
    }

    @Override
    public void Start(byte[] Header) {

        // The header is copied so the caller's array can be reused without changing the nonce.
        Reset(Header.clone(), false);
    }

    private void Reset(byte[] Nonce, boolean Codec) {

        this.Nonce = Nonce;
        FCodec = Codec;
        Position = 0;
        // Both directions start the chain of every block from 0. Without this, the output would
        // depend on the text before.
        Arrays.fill(Previous, 0);
    }

    @Override
    public byte[] Update(byte[] Data, int Offset, int Length) {

        byte[] Salida = Arrays.copyOfRange(Data, Offset, Offset + Length);
        for (int i = 0; i < Salida.length; i++, Position++) {
            // Position counts bytes across all Update calls, so any split of the data gives the
            // same output. Byte 70 uses index 6 of key stream 2.
            int Index = (int) (Position % STREAMLENGTH);
            if (Index == 0) {
                for (int b = 0; b < Keys.length; b++) {
                    // A new key stream is made for every 32 bytes, with counter Position / 32.
                    KeyStream[b] = Digest(Keys[b], Nonce, Position / STREAMLENGTH);
                }
            }
            int x = Salida[i] & 0xff;
            if (FCodec) {
                for (int b = 0; b < Keys.length; b++) {
                    // Blocks run in order 0..n-1. Previous[b] keeps the block's output for the
                    // next byte.
                    x = SBox[b][(x ^ KeyStream[b][Index] ^ Previous[b]) & 0xff];
                    Previous[b] = x;
                }
            } else {
                // Blocks are undone in reverse order. y is the block's output from encryption, so
                // Previous[b] holds the same value on both sides.
                for (int b = Keys.length - 1; b >= 0; b--) {
                    int y = x;
                    x = (InverseSBox[b][y] ^ KeyStream[b][Index] ^ Previous[b]) & 0xff;
                    Previous[b] = y;
                }
            }
            Salida[i] = (byte) x;
        }
        return Salida;
    }

    @Override
    public byte[] Finish() {

        // Update keeps no data back, so nothing is left to give.
        return new byte[0];
    }
}//CuaimaCrypt class
