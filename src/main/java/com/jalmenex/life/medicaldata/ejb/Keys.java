package com.jalmenex.life.medicaldata.ejb;

import static java.nio.charset.StandardCharsets.UTF_8;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * Keys the server derives itself: HmacSHA256 under the secret of a setting.
 */
final class Keys {

	private Keys() {
	}

	@SneakyThrows
	static byte[] hmac(String setting, String secret, byte[] data) {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(System.getProperty(setting, secret).getBytes(UTF_8), "HmacSHA256"));
		return mac.doFinal(data);
	}
}
