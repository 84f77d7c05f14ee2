/*
 * Describes one album picture of a game: its ids, file URL and decoded bitmap, which
 * GameInfo.setJSON2GamesAlbum fills in and ImageAdapter draws.
 */
package com.cymevik.twan.bo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GamesAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String albumID;
	private String FileUrl;
	private Bitmap FileBitmap = null;
	private String gameID;

	public String getGameID() {
		return gameID;
	}

	public void setGameID(String gameID) {
		this.gameID = gameID;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public String getFileUrl() {
		return FileUrl;
	}

	public void setFileUrl(String FileUrl) {
		this.FileUrl = FileUrl;
	}

	public Bitmap getFileBitmap() {
		return FileBitmap;
	}

	public void setFileBitmap(Bitmap FileBitmap) {
		this.FileBitmap = FileBitmap;
	}

	@Override
	public String toString() {
		// A null albumID throws NullPointerException here; gameID and FileUrl follow on their own
		// lines when they are set.
		StringBuilder sb = new StringBuilder(albumID);
		sb.append("\n");
		if (gameID != null)
			sb.append(gameID);
		sb.append("\n");
		if (FileUrl != null)
			sb.append(FileUrl);
		return sb.toString();
	}
}
