/*
 * Serializable bean that pairs a directory path with two flags, one marking it as the default
 * directory and one as the download directory; nothing in the shown code reads or sets it.
 */
package com.peldario.base.core.base.download;

import java.io.Serializable;

public class DownloadDir implements Serializable{
	private String path;
	private boolean isDefaultDir;
	private boolean isDownloadDir;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isDefaultDir() {
		return isDefaultDir;
	}
	public void setDefaultDir(boolean isDefaultDir) {
		this.isDefaultDir = isDefaultDir;
	}
	public boolean isDownloadDir() {
		return isDownloadDir;
	}
	public void setDownloadDir(boolean isDownloadDir) {
		this.isDownloadDir = isDownloadDir;
	}
	
}
