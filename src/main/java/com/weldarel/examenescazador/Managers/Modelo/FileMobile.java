/*
 * File metadata record filled by Gson from JSON, whose SerializedName keys match the field names,
 * and written to local storage through toContentValues. It links a file to several owning records
 * by numeric id, describes it by extension, MIME type, size and title, and keeps the content as a
 * String plus four URL strings. Any field a constructor does not set stays 0 or null.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileMobile implements Serializable {

	@SerializedName("fileMobileId")
	private long fileMobileId;
	@SerializedName("multimediaId")
	private long multimediaId;
	@SerializedName("documentoId")
	private long documentoId;
	@SerializedName("portraitId")
	private long portraitId;
	@SerializedName("anuncioId")
	private long anuncioId;
	@SerializedName("extension")
	private String extension;
	@SerializedName("mimeType")
	private String mimeType;
	@SerializedName("size")
	private long size;
	@SerializedName("title")
	private String title;
	/**
	 * Content held as a String. Both toContentValues and toString leave it out.
	 */
	@SerializedName("bytes")
	private String bytes;
	@SerializedName("downloadURL")
	private String downloadURL;
	@SerializedName("fileEntryURL")
	private String fileEntryURL;
	@SerializedName("webDAVFileURL")
	private String webDAVFileURL;
	@SerializedName("androidFileURL")
	private String androidFileURL;

	/**
	 * Sets every field, including fileMobileId and bytes.
	 */
	public FileMobile(long fileMobileId, long multimediaId, long documentoId, long portraitId,
					  long anuncioId, String extension, String mimeType, long size, String title,
					  String bytes, String downloadURL, String fileEntryURL, String webDAVFileURL,
					  String androidFileURL) {
		this.fileMobileId = fileMobileId;
		this.multimediaId = multimediaId;
		this.documentoId = documentoId;
		this.portraitId = portraitId;
		this.anuncioId = anuncioId;
		this.extension = extension;
		this.mimeType = mimeType;
		this.size = size;
		this.title = title;
		this.bytes = bytes;
		this.downloadURL = downloadURL;
		this.fileEntryURL = fileEntryURL;
		this.webDAVFileURL = webDAVFileURL;
		this.androidFileURL = androidFileURL;
	}

	/**
	 * Sets only anuncioId, extension, size, bytes and downloadURL. The other ids stay 0, and
	 * mimeType, title and the other three URLs stay null.
	 */
	public FileMobile(long anuncioId, String extension, long size, String bytes, String downloadURL) {
		this.anuncioId = anuncioId;
		this.extension = extension;
		this.size = size;
		this.bytes = bytes;
		this.downloadURL = downloadURL;
	}

	/**
	 * Gson uses a no-arg constructor when one exists and then assigns fields by reflection, so any
	 * field missing from the JSON keeps its default of 0 or null.
	 */
	public FileMobile() {
	}

	public String getAndroidFileURL() {
		return androidFileURL;
	}

	public long getAnuncioId() {
		return anuncioId;
	}

	public String getBytes() {
		return bytes;
	}

	public long getDocumentoId() {
		return documentoId;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public String getExtension() {
		return extension;
	}

	public String getFileEntryURL() {
		return fileEntryURL;
	}

	public long getFileMobileId() {
		return fileMobileId;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getMultimediaId() {
		return multimediaId;
	}

	public long getPortraitId() {
		return portraitId;
	}

	public long getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public String getWebDAVFileURL() {
		return webDAVFileURL;
	}

	public void setAndroidFileURL(String androidFileURL) {
		this.androidFileURL = androidFileURL;
	}

	public void setAnuncioId(long anuncioId) {
		this.anuncioId = anuncioId;
	}

	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	public void setDocumentoId(long documentoId) {
		this.documentoId = documentoId;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFileEntryURL(String fileEntryURL) {
		this.fileEntryURL = fileEntryURL;
	}

	public void setFileMobileId(long fileMobileId) {
		this.fileMobileId = fileMobileId;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setMultimediaId(long multimediaId) {
		this.multimediaId = multimediaId;
	}

	public void setPortraitId(long portraitId) {
		this.portraitId = portraitId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebDAVFileURL(String webDAVFileURL) {
		this.webDAVFileURL = webDAVFileURL;
	}

	/**
	 * Builds a row whose keys equal the field names. fileMobileId and bytes are not put, so an
	 * insert from this row leaves any such columns to the table's defaults. Null strings are
	 * stored as null.
	 */
	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();

		values.put("multimediaId", multimediaId);
		values.put("documentoId", documentoId);
		values.put("portraitId", portraitId);
		values.put("anuncioId", anuncioId);
		values.put("extension", extension);
		values.put("mimeType", mimeType);
		values.put("size", size);
		values.put("title", title);
		values.put("downloadURL", downloadURL);
		values.put("fileEntryURL", fileEntryURL);
		values.put("webDAVFileURL", webDAVFileURL);
		values.put("androidFileURL", androidFileURL);

		return values;
	}

	@Override
	public String toString() {
		// Shows only fileMobileId, anuncioId and the descriptive fields plus downloadURL. bytes,
		// the other ids and the other URLs are left out, so a large payload never reaches the
		// output.
		return "FileMobile{" +
				"fileMobileId=" + fileMobileId +
				", anuncioId=" + anuncioId +
				", extension='" + extension + '\'' +
				", mimeType='" + mimeType + '\'' +
				", size=" + size +
				", title='" + title + '\'' +
				", downloadURL='" + downloadURL + '\'' +
				'}';
	}
}
