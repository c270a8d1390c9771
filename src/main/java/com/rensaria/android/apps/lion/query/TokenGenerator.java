/*
 * Signs a timestamp with HMAC-SHA1, so each token carries both the time it was made and proof of
 * the shared key. Both public methods read the clock once and use the same string in the token and
 * in the signed data.
 */
package com.rensaria.android.apps.lion.query;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the request tokens the server checks: "TIME.SIGNATURE", where TIME is the current time in
 * milliseconds and SIGNATURE the URL-safe, unpadded Base64 HMAC-SHA1 of TIME (or of the buyer id
 * followed by TIME), keyed with SECRET_KEY. The token needs no further URL encoding.
 */
public class TokenGenerator {

	private static final String SECRET_KEY = "YOUR_TOKEN_SECRET_KEY";

	private static final String HMAC_SHA1 = "HmacSHA1";

	public static String generateToken() throws SignatureException {
		String time = Long.toString(System.currentTimeMillis());
		return time + "." + sign(time);
	}

	public static String generateTokenWithBuyerId(String buyerId) throws SignatureException {
		String time = Long.toString(System.currentTimeMillis());
		// The buyer id is prepended with no separator: buyer "42" at time "1000" signs "421000",
		// while the token itself shows only "1000".
		return time + "." + sign(buyerId + time);
	}

	private static String sign(String data) throws SignatureException {
		try {
			// A new Mac is made on every call, so concurrent callers share no state; a missing
			// algorithm or a rejected key surfaces as SignatureException.
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
			byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(rawHmac,
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (GeneralSecurityException e) {
			throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
		}
	}
}
