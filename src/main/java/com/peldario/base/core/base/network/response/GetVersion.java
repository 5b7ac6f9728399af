/*
 * Holds one version string, which is null until set.
 */
package com.peldario.base.core.base.network.response;

public class GetVersion {

	private String Version;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
