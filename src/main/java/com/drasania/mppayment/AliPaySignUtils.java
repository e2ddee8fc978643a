/*
 * Signs an order string with SHA1withRSA, using a private key given as Base64-encoded PKCS#8 text,
 * and returns the signature as single-line Base64, or null on failure.
 */
package com.drasania.mppayment;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的RSA签名
 */
public class AliPaySignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 用商户私钥（PKCS8格式，Base64编码）对订单信息签名
	 * @return Base64编码的签名，失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Decodes the Base64 text into raw key bytes and wraps them as PKCS#8, the encoding
			// KeyFactory needs to build an RSA private key.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP keeps the output on one line, with no line breaks inserted into the Base64.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, from bad Base64 to a rejected key, is logged here and becomes a null
			// return.
			Log.e("AliPaySignUtils", "sign failed", e);
		}
		return null;
	}
}
