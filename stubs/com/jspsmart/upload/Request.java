/*
 * Stand-in for jspSmartUpload's Request: the uploaded files by field name.
 */
package com.jspsmart.upload;

import java.util.HashMap;
import java.util.Map;

public class Request {
	private Map<String, File> files = new HashMap<String, File>();

	void addFile(String fieldName, File file) {
		files.put(fieldName, file);
	}

	/**
	 * The uploaded file of that field, or null when the request had none.
	 */
	public File getFile(String fieldName) {
		return files.get(fieldName);
	}
}
