/*
 * A plain holder for one downloadable file from the server: id, title, file name, download
 * address, size and the version it brings. Each field is set and read through a matching getter
 * and setter with no checks.
 */
package com.lt.version.util;

/**
 * A file the server offers for download.
 */
public class Ad {
	private int ident;
	private String title;
	private String fileName;
	private String downloadAddress;
	/**
	 * Kept as text exactly as received; nothing here parses or validates it.
	 */
	private String size;
	/** The version the file brings. */
	private String detail;

	public int getIdent() {
		return ident;
	}

	public void setIdent(int ident) {
		this.ident = ident;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}

	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
