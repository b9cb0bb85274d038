/*
 * Stand-in for jspSmartUpload's File: one uploaded file, kept by commons-fileupload.
 */
package com.jspsmart.upload;

import org.apache.commons.fileupload.FileItem;

public class File {
	private FileItem item;

	File(FileItem item) {
		this.item = item;
	}

	public int getSize() {
		return (int) item.getSize();
	}

	/**
	 * The text after the last dot of the uploaded file's name, "" when it has none.
	 */
	public String getFileExt() {
		String name = item.getName() == null ? "" : item.getName();
		int pos = name.lastIndexOf('.');
		return pos < 0 ? "" : name.substring(pos + 1);
	}

	/**
	 * Writes the upload to path; mode 2 (the only one waf uses) takes path as a physical path.
	 */
	public void saveAs(String path, int mode) throws Exception {
		item.write(new java.io.File(path));
	}
}
