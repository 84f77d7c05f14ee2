package com.cymevik.twan.bo;

/**
 * The newest version of the app that the server offers: description, version name, version code
 * and the URL of its package.
 */
public class VersionPo {
	private String desc;
	private String version;
	private int code;
	private String url;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
