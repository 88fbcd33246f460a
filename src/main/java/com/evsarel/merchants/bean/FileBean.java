/*
 * Upload payload made of a name, an upload type and the file body as a Base64 string.
 */
package com.evsarel.merchants.bean;

public class FileBean {
	//上传所需的  名字
	private String name;
	//上传类型
	private String uploadType;
	//上传文件正文  base64  string
	private String base64String;
	
	/**
	 * The accessor names differ from the fields: the file content accessors read and write
	 * base64String, and the file name accessors read and write name.
	 */
	public String getFileContent() {
		return base64String;
	}
	
	public void setFileContent(String fileContent) {
		this.base64String = fileContent;
	}
	
	public String getFileName() {
		return name;
	}
	
	public void setFileName(String fileName) {
		this.name = fileName;
	}
	
	public String getUploadType() {
		return uploadType;
	}
	
	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

}
