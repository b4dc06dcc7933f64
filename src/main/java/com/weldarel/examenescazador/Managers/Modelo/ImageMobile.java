/*
 * Image reference made of an owning id, content held as a String and a download URL. All three are
 * set by the single constructor, which has no no-arg alternative.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import java.io.Serializable;

public class ImageMobile implements Serializable {

	private long anuncioId;
	private String bytes, downloadURL;

	public ImageMobile(long anuncioId, String bytes, String downloadURL) {
		this.anuncioId = anuncioId;
		this.bytes = bytes;
		this.downloadURL = downloadURL;
	}


	public long getAnuncioId() {
		return anuncioId;
	}

	public String getBytes() {
		return bytes;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setAnuncioId(long anuncioId) {
		this.anuncioId = anuncioId;
	}

	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	@Override
	public String toString() {
		// Unlike FileMobile, this prints bytes in full, so the output grows with the payload.
		return "ImageMobile{" +
				"anuncioId=" + anuncioId +
				", bytes='" + bytes + '\'' +
				", downloadURL='" + downloadURL + '\'' +
				'}';
	}
}
