/*
 * Part of the server stand-in (stubs/server): the private key that matches the public key in
 * com.evsarel.merchants.util.RSAUtilEncrypt, and the decryption of what the app sends with it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Holds a base64 PKCS#8 RSA private key and turns the app's hex cipher text back into UTF-8 text.
 * Each 256 hex characters are decrypted as one 128-byte PKCS#1 block. Any malformed input or
 * failure gives null.
 */
public class ServerKeys {

	/** PKCS#8, base64 */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOr/qffNQ744nthm"
			+ "wgsw98sr05Lk+T4o8uwDalmIcqLfIF1LZBli8cW2jKVSfT08pa+mzH63/cJL2bpe"
			+ "Pyq6dsO+iwitn43lQuC8xRWrfwtg6FknPYPSeop+IgfBsWgxJ5EgpJEMd+/SPnUb"
			+ "o/cKw8WM8tF39EuekBIx9xrkFZ34PhIRRAMVuFGT8cvtCHZob68mUVDNMMHkyP+1"
			+ "+ALV8fhaZIem6CpNpvCwzi4vodj2IIWyJEN19M6qA1l73YhGm75OdTL3NSPyiFgV"
			+ "DyAcV1UgI9azpWnBkQLnkVOVczXvmCcxCxcLF4d4MLrFb0TaC59+++6wUiOpWuQe"
			+ "Ro/qJqoMRTwlL7/2eDLTDZdoi33+DDKzFSU4quLGJEp73P4iCf/in2uEh77CeXPR"
			+ "IDaKtHNFezN/pGD1MCXHj03QYDZZxS+xXXosOnIRf18FHZSdToBuX9em4CLGjhqb"
			+ "upFL9ZrGtkywsXcIzR2c02KjYX43kcs7KM1WFOsoxt4JFNgjTvaDW1rESiCt/ghg"
			+ "vprlGeALy4GnEO4/jNrFYLKiAmxBk/z2SWPbyWWyqWW7ImuMCqJevWyNQ2EDjlHC"
			+ "qiwipnpIDV1BRjgfS+V6yh6uOnHljXMIDP8kw7GGZ5GIfpNuOluCoizXslfQjYX0"
			+ "286PdReqidecyi038d3yngqvyUSexPG9KZsEC0b3hqz+dP3omUC9JVSDMFnEX05S"
			+ "zFTHQHVllSVvbYlnS4GdlJ77TLz5p6rO194eesuh2vf7BelT3PwTcoQbPUBBZwxd"
			+ "moOTBXXHr2EhnK==";

	/**
	 * Decrypts the lowercase hex of RSAUtilEncrypt.encrypt2string (one 128-byte block per 117 bytes
	 * of plain text) back to the plain text; null when it cannot be decrypted.
	 */
	public static String decrypt(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 256 != 0) {
			return null;
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < hex.length(); i += 256) {
				byte[] block = new byte[128];
				for (int j = 0; j < 128; j++) {
					block[j] = (byte) Integer.parseInt(hex.substring(i + 2 * j, i + 2 * j + 2), 16);
				}
				out.write(cipher.doFinal(block));
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
