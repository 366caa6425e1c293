/*
 * Reads a whole file into memory and decrypts it with AES in CBC mode with PKCS5 padding. The key
 * and IV are the default-charset bytes of two strings. main reads the file, hands its bytes to
 * decrypt, and logs IO or cipher failures under the "Decrypt" tag instead of throwing them.
 */
package jp.selleza.AsagaoLib.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
	// 復号化
	public void main(String key, String keyIv, String file_path) {

		// fis starts as null so the finally block can reach it. If opening the file failed, close
		// throws, and the empty catch absorbs it.
		FileInputStream fis = null;

		try {
			File file = new File(file_path);
			fis = new FileInputStream(file);
			// The count from available() is used as the file size, and a single read fills the
			// buffer.
			int len = fis.available();
			byte[] m_binary = new byte[len];
			fis.read(m_binary);
			try {
				decrypt(key.getBytes(), // 暗号に使用した秘密鍵。文字列の場合getBytes()で引数の型に変換
						keyIv.getBytes(), // 復号に使うIV（initialization vector）。文字列の場合、getBytes()
						m_binary);
			} catch (Exception e) {
				Log.e("Decrypt", e.getMessage());
			}
		} catch (IOException e) {
			Log.e("Decrypt", e.getMessage());
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * The key must have a valid AES length and the IV must be 16 bytes, or init throws. A wrong
	 * key or corrupt data typically shows up as a BadPaddingException from doFinal.
	 */
	private static byte[] decrypt(byte[] secret_key, // 暗号に使用した秘密鍵
			byte[] iv, // 復号に使うIV（initialization vector）
			byte[] ciphertext // 暗号化データ
	) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		SecretKey sk = new SecretKeySpec(secret_key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(iv));
		byte[] decrypted = cipher.doFinal(ciphertext);
		return decrypted;
	}

}
