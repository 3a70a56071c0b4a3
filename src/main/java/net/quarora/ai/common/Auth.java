/*
 * Holds an immutable host and access key that can be built only through the static create methods,
 * which reject a blank access key and strip one trailing slash from the host.
 */
package net.quarora.ai.common;

import net.quarora.ai.util.StringUtil;

public final class Auth {
	private final String host;
	private final String accessKey;

	private Auth(String host, String accessKey, String secretKey) {
		this.host = host;
		this.accessKey = accessKey;
	}

	private Auth(String host, String accessKey) {
		this.host = host;
		this.accessKey = accessKey;
	}

	/**
	 * Auth构造函数
	 *
	 * @param accessKey Access Key
	 * @param secretKey Secret Key
	 */
	public static Auth create(String host, String accessKey, String secretKey) {
		// Checked before the host is touched, so a blank key throws even when host is also
		// unusable.
		if (StringUtil.isBlank(accessKey)) {
			throw new IllegalArgumentException("empty key");
		}

		host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
		return new Auth(host, accessKey, secretKey);
	}

	/**
	 * Auth构造函数
	 *
	 * @param accessKey Access Key
	 */
	public static Auth create(String host, String accessKey) {
		if (StringUtil.isBlank(accessKey)) {
			throw new IllegalArgumentException("empty key");
		}

		// Same single-slash trim as the three-argument create.
		host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
		return new Auth(host, accessKey);
	}

	public String getHost() {
		return host;
	}

	public String getAccessKey() {
		return accessKey;
	}
}
