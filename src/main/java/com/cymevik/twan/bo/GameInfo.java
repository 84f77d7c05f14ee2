/*
 * Holds one game's details as text plus an optional logo bitmap, and turns JSON arrays from the
 * server into lists of albums or related games. Both parsing methods build new objects from each
 * array element, read fixed keys and fetch the image at once through WebHelper.getHttpBitmap, so
 * the lists come back with their bitmaps already filled in. Neither method reads the instance it
 * is called on or its context argument. Adapters then display these fields; for example,
 * ManagesInfoAdapter parses the score as a float.
 */
package com.cymevik.twan.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.cymevik.twan.util.WebHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// 包名
	private String appPackage;
	// 名称
	private String name;
	// 游戏编号
	private String gameid;
	// 作者
	private String author;
	private String typeId;
	private String typeName;
	// 描述
	private String description;
	// 大小
	private String size;
	private String version;
	private String downLoadFileUrl;
	// 评分
	private String sourceScore;
	// 下载图标地址
	private String logo_url;
	/**
	 * Stays null until it is set; setJSON2GamesRelated fills it from the logo_url address, and
	 * RelatedGameListAdapter displays it.
	 */
	private Bitmap downloadBitmap = null;
	private final String TAG = "GameInfo";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownLoadFileUrl() {
		return downLoadFileUrl;
	}

	public void setDownLoadFileUrl(String downLoadFileUrl) {
		this.downLoadFileUrl = downLoadFileUrl;
	}

	public String getTypeId() {
		return typeId;
	}

	public Bitmap getDownloadBitmap() {
		return downloadBitmap;
	}

	public void setDownloadBitmap(Bitmap downloadBitmap) {
		this.downloadBitmap = downloadBitmap;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSourceScore() {
		return sourceScore;
	}

	public void setSourceScore(String sourceScore) {
		this.sourceScore = sourceScore;
	}

	/**
	 * Each element must be a JSON object with "id" and "filename" keys; a missing key throws
	 * JSONException and ends the whole parse, and an element that is not an object fails the cast.
	 * An empty array gives an empty list.
	 */
	public ArrayList<GamesAlbum> setJSON2GamesAlbum(Context context, JSONArray objs) throws JSONException {
		ArrayList<GamesAlbum> gamesAlbumList = new ArrayList<GamesAlbum>();

		for (int i = 0; i < objs.length(); i++) {

			GamesAlbum gamesAlbum = new GamesAlbum();
			JSONObject jsonobj = (JSONObject) objs.get(i);

			gamesAlbum.setAlbumID(jsonobj.getString("id"));
			gamesAlbum.setFileBitmap(WebHelper.getHttpBitmap(jsonobj.getString("filename")));
			gamesAlbumList.add(gamesAlbum);
		}

		return gamesAlbumList;
	}

	/**
	 * Copies keys into fields, with "score" going to sourceScore; type, author and download URL
	 * are not set here. One image request runs per element, so a ten-item array means ten
	 * downloads before the list returns.
	 */
	public ArrayList<GameInfo> setJSON2GamesRelated(Context context, JSONArray objs) throws JSONException {
		ArrayList<GameInfo> gamesRelatedList = new ArrayList<GameInfo>();
		for (int i = 0; i < objs.length(); i++) {
			GameInfo gameInfo = new GameInfo();
			JSONObject jsonobj = (JSONObject) objs.get(i);
			gameInfo.setName(jsonobj.getString("name"));
			gameInfo.setLogo_url(jsonobj.getString("logo_url"));
			gameInfo.setGameid(jsonobj.getString("gameid"));
			gameInfo.setSourceScore(jsonobj.getString("score"));
			gameInfo.setDescription(jsonobj.getString("description"));
			gameInfo.setSize(jsonobj.getString("size"));
			gameInfo.setDownloadBitmap(WebHelper.getHttpBitmap(jsonobj.getString("logo_url")));
			gamesRelatedList.add(gameInfo);
		}

		return gamesRelatedList;
	}

	@Override
	public String toString() {
		// A null name makes the StringBuilder constructor throw NullPointerException; typeName and
		// logo_url are appended only when they are not null, each on its own line.
		StringBuilder sb = new StringBuilder(name);
		sb.append("\n");
		if (typeName != null)
			sb.append(typeName);
		sb.append("\n");
		if (logo_url != null)
			sb.append(logo_url);
		return sb.toString();
	}
}
