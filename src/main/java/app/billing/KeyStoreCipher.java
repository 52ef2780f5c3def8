/*
 * Decrypts Base64 RSA ciphertext with a key pair kept in the Android keystore under the alias
 * "Default". decrypt loads the store without auto-creation, so it returns null when no pair exists
 * yet. loadKeyStore with autoCreate true is the path that generates the pair.
 */
package app.billing;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCipher {
	// キーストアを使用して文字列を復号する
	public String decrypt(Context context, String data) throws Exception {
		final String ALIAS = "Default";
		final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
		// decrypt never creates the pair. A null return here makes the split in ConsentHelper
		// throw, and that error is caught there.
		KeyStore keyStore = loadKeyStore(context, false);
		if (keyStore == null) {
			return null;
		}
		Key key =  keyStore.getKey(ALIAS, null);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The decrypted bytes are turned into text with the platform default charset.
		String result = new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
		return result;
	}

	// キーストアをロードする
	public KeyStore loadKeyStore(Context context, boolean autoCreate) throws Exception {
		final String ALIAS = "Default";
		final String CP_NAME = "AndroidKeyStore";
		KeyStore keyStore = KeyStore.getInstance(CP_NAME);
		// load(null) is the usual way to open the AndroidKeyStore provider, which takes no stream
		// or password.
		keyStore.load(null);
		// エントリ（キーストア）がない場合の処理
		if (autoCreate && !keyStore.containsAlias(ALIAS)) {
			KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, CP_NAME);
			AlgorithmParameterSpec spec;
			// From API 23, the spec allows encryption and decryption with PKCS#1 padding, matching
			// the transformation that decrypt uses. Older versions use the legacy spec with a
			// self-signed certificate, valid for 100 years and with serial number 1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
						ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
				// 暗号化・復号ＯＫの設定
				builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);
				builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
				spec = builder.build();
			}
			else {
				Calendar cal = Calendar.getInstance();
				Calendar calNext = Calendar.getInstance();
				calNext.add(Calendar.YEAR, 100);
				KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
						.setAlias(ALIAS)
						.setSubject(new X500Principal(String.format("CN=%s", ALIAS)))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(cal.getTime())
						.setEndDate(calNext.getTime());
				spec = builder.build();
			}
			kpGenerator.initialize(spec);
			kpGenerator.generateKeyPair();
		}
		// Returns null when the alias is still absent, which covers autoCreate false with no
		// existing pair.
		if (!keyStore.containsAlias(ALIAS)) {
			return null;
		}
		return keyStore;
	}
}
