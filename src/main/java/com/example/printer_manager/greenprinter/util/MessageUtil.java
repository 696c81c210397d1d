/*
 * RSA encryption and decryption of a single block with PKCS#1 padding, using whatever key the
 * caller passes.
 */
package com.example.printer_manager.greenprinter.util;

import java.security.Key;

import javax.crypto.Cipher;

public class MessageUtil
{
   public static byte[] encryptByKey(byte[] data, Key pubKey)
   {
      byte[] encryptedData = null;

      try
      {
         // Any failure, such as an unsupported transformation, a wrong key type or data longer
         // than one RSA block, is caught here, and the method returns null.
         Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
         cipher.init(Cipher.ENCRYPT_MODE, pubKey);

         encryptedData = cipher.doFinal(data);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

      return encryptedData;
   }

   public static byte[] decryptByKey(byte[] data, Key keys)
   {
      byte[] decryptedData = null;

      try
      {
         // Mirrors encryptByKey. It needs the key that pairs with the one used to encrypt, and it
         // returns null when padding or the key does not match.
         Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
         cipher.init(Cipher.DECRYPT_MODE, keys);

         decryptedData = cipher.doFinal(data);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return decryptedData;
   }
}
