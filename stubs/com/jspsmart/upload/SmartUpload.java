/*
 * Stand-in for jspSmartUpload's SmartUpload, which no package registry serves. Only the calls that
 * waf makes are here; the multipart parsing hands on to commons-fileupload.
 */
package com.jspsmart.upload;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload {
	private HttpServletRequest httpRequest = null;
	private Request request = new Request();

	public void initialize(PageContext pageContext) {
		httpRequest = (HttpServletRequest) pageContext.getRequest();
	}

	/**
	 * Parses the multipart request; each file field becomes a File of getRequest().
	 */
	public void upload() throws Exception {
		List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(httpRequest);
		for (FileItem item : items) {
			if (!item.isFormField()) {
				request.addFile(item.getFieldName(), new File(item));
			}
		}
	}

	public Request getRequest() {
		return request;
	}
}
