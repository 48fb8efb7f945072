/*
 * Encrypts strings with AES in CBC mode under a fixed built-in key and returns the ciphertext as
 * Base64 text. It also turns a bitmap into Base64 text of its JPEG bytes. The report senders post
 * the values that encrypt returns.
 */
package com.braratra.prefs;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encryption and Base64 encoding.
 */
public class CryptoUtil {

    /**
     * Sixteen bytes, so getKey yields a 128-bit AES key, and every call to encrypt uses this same
     * key.
     */
    private static final byte[] keyBytes = new byte[] 
    		{ 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C',
    		 'E', 'H', 'O', 'L', 'D', 'E', 'R', '!'};

    /**
     * Encrypt the string
     * 
     * @param input
     *            the given string
     * 
     * @return encryptedContent
     *             the Base64 encoded encrypted content
     */
    public static String encrypt(String input)
	    throws InvalidAlgorithmParameterException, InvalidKeyException,
		    NoSuchAlgorithmException, BadPaddingException,
		    IllegalBlockSizeException, NoSuchPaddingException {
    	Key key = getKey();
    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is as long as one cipher block, which is 16 bytes for AES, and the array is used
		// as created.
		byte[] iv = new byte[cipher.getBlockSize()];
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
    	// getBytes uses the platform default charset. PKCS5 padding rounds up to whole 16-byte
    	// blocks, so a 5-byte input gives 16 bytes and a 16-byte input gives 32.
    	byte[] crypted = cipher.doFinal(input.getBytes());
        // DEFAULT flags wrap long output into lines and end it with a newline, unlike the NO_WRAP
        // flag used in encodeBitmap.
        String encryptedContent = Base64.encodeToString(crypted, Base64.DEFAULT);
        return encryptedContent;
    }

    private static Key getKey() {
		Key key = new SecretKeySpec(keyBytes, "AES");
		return key;
    }
    
    public static String encodeBitmap(Bitmap bitmap) {
	    // Convert From Bitmap To String
		ByteArrayOutputStream bstStream = new ByteArrayOutputStream();
		// Quality 100 asks for the least lossy JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bstStream);
		byte[] byteArray = bstStream.toByteArray();
		String out = Base64.encodeToString(byteArray, Base64.NO_WRAP);
		return out;
	}
}
