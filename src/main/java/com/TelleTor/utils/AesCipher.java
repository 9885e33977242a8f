/*
 * Encrypts text with AES in CBC mode and renders byte arrays as lowercase hex. The first 16
 * characters of two given strings become the IV and the key. The constructor builds the key, the
 * IV and the cipher once. Each encrypt call then re-initialises the cipher, pads the text with
 * spaces to whole 16-byte blocks and encrypts its default-charset bytes.
 */
package com.TelleTor.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private String keyString = "";
    private String ivString = "";
    private Cipher cipher;

    public AesCipher(String iv, String key)
    {

        // Both strings need at least 16 characters or substring throws. The specs take the
        // default-charset bytes of those characters, so the key is 16 bytes only when each
        // character encodes to one byte.
        ivString = iv.substring(0, 16);
        keyString = key.substring(0, 16);

        ivSpec = new IvParameterSpec(ivString.getBytes());

        keySpec = new SecretKeySpec(keyString.getBytes(), "AES");

        try
        {
            // NoPadding makes doFinal accept only whole blocks, which is why encrypt pads the text
            // first.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(String text) throws Exception
    {
        if(text == null || text.length() == 0)
            throw new Exception("Empty string");

        try
        {
            // Initialising on every call restarts the chaining from the stored IV.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            text = padToBlockSize(text);
            byte[] encrypted = cipher.doFinal(text.getBytes());

            return encrypted;
        }
        catch (Exception e)
        {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return null;

        String result = "";
        for (int i=0; i<buf.length; i++) {
            // Values below 16 get a leading zero so every byte yields exactly two digits, e.g.
            // 0x0A gives "0a" and 0xFF gives "ff".
            if ((buf[i] & 0xFF) < 16)
                result = result + "0" + Integer.toHexString(buf[i] & 0xFF);
            else
                result = result + Integer.toHexString(buf[i] & 0xFF);
        }
        return result;
    }

    // pads with spaces so the encoded byte length is a multiple of the AES block size
    private static String padToBlockSize(String str){
        // Always adds 1 to 16 spaces: a 20-byte string gets 16 - 20%16 = 12, and a 32-byte string
        // gets a full 16.
        int length = 16 - str.getBytes().length%16;

        for(int i = 0;i < length;i++){
            str += " ";
        }

        return str;
    }
}
