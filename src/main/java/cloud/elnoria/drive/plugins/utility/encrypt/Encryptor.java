/*
 * Encrypts and decrypts text with AES in GCM mode under a key derived from a password with
 * PBKDF2-HMAC-SHA256. encrypt draws a fresh 16-byte salt and 12-byte IV, derives the key, and
 * returns salt, then IV, then ciphertext with its 128-bit tag. decrypt reads that layout back in
 * the same order and derives the key again from the stored salt. Both sides must share the
 * constants, because the layout carries no lengths or version.
 */
package cloud.elnoria.drive.plugins.utility.encrypt;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
  private static final int AES_KEY_BIT = 256;
  private static final int IV_LENGTH_BYTE = 12;
  private static final int SALT_LENGTH_BYTE = 16;
  private static final int TAG_LENGTH_BIT = 128; // must be one of {128, 120, 112, 104, 96}
  private static final int ITERATION_COUNT = 65536;
  private static final Charset UTF_8 = StandardCharsets.UTF_8;
  private static final String ENCRYPT_ALGORITHM = "AES/GCM/NoPadding";

  // return the given number of random bytes
  public static byte[] getRandomNonce(int numBytes) {
    byte[] nonce = new byte[numBytes];
    // A new SecureRandom is used on each call. It supplies both salt and IV, so each encrypt call
    // gives different output for the same text and password.
    new SecureRandom().nextBytes(nonce);
    return nonce;
  }

  // Password derived AES 256 bits secret key
  public static SecretKey getAESKeyFromPassword(char[] password, byte[] salt)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    // iterationCount = 65536
    // keyLength = 256
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
    // The key is not cached, so each encrypt and decrypt call pays the full 65536 PBKDF2
    // iterations.
    PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATION_COUNT, AES_KEY_BIT);
    // The raw derived bytes are rewrapped as an AES key, and 256 bits give AES-256.
    SecretKey aesSecret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    return aesSecret;
  }

  // plaintext, password -> salt/iv/ciphertext
  public static byte[] encrypt(String pText, String password) throws Exception {
    byte[] salt = getRandomNonce(SALT_LENGTH_BYTE);
    byte[] iv = getRandomNonce(IV_LENGTH_BYTE);
    SecretKey aesKeyFromPassword = getAESKeyFromPassword(password.toCharArray(), salt);

    byte[] cipherText = encrypt(pText.getBytes(UTF_8), aesKeyFromPassword, iv);

    // Example: 5 bytes of UTF-8 text give 5 plus 16 tag bytes of ciphertext, so 16 + 12 + 21 = 49
    // bytes in all. The sum lists IV first, unlike the put order, but the total is the same.
    return ByteBuffer.allocate(iv.length + salt.length + cipherText.length)
        .put(salt)
        .put(iv).put(cipherText)
        .array();
  }

  // salt/iv/ciphertext, password -> plaintext
  public static String decrypt(byte[] cipherText, String password) throws Exception {
    ByteBuffer byteBuffer = ByteBuffer.wrap(cipherText);
    byte[] salt = new byte[SALT_LENGTH_BYTE];
    // Input shorter than 28 bytes throws BufferUnderflowException here or at the IV read.
    byteBuffer.get(salt);

    SecretKey aesKeyFromPassword = getAESKeyFromPassword(password.toCharArray(), salt);
    byte[] iv = new byte[IV_LENGTH_BYTE];
    byteBuffer.get(iv);

    // Everything after the salt and IV is ciphertext plus tag.
    byte[] encrypted = new byte[byteBuffer.remaining()];
    byteBuffer.get(encrypted);

    String plainText = decrypt(encrypted, aesKeyFromPassword, iv);

    return plainText;
  }

  private static byte[] encrypt(byte[] pText, SecretKey secret, byte[] iv) throws Exception {
    Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
    byte[] encryptedText = cipher.doFinal(pText);
    return encryptedText;
  }

  private static String decrypt(byte[] cText, SecretKey secret, byte[] iv) throws Exception {
    Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, secret, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
    // Throws AEADBadTagException when the password, salt, IV or ciphertext differ from what
    // encrypt produced.
    byte[] plainText = cipher.doFinal(cText);
    return new String(plainText, UTF_8);
  }

}
