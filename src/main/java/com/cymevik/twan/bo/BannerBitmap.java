package com.cymevik.twan.bo;

/**
 * One banner from the server: its id, picture URL, description (shown as its title) and the game
 * it links to.
 */
public class BannerBitmap {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String picUrl;
	private String description;
	private String gameid;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGameid() {
		return gameid;
	}

	@Override
	public String toString() {
		// A null Id throws NullPointerException; picUrl and description are only appended when they
		// are not null.
		StringBuilder sb = new StringBuilder(Id);
		sb.append("\n");
		if (picUrl != null)
			sb.append(picUrl);
		sb.append("\n");
		if (description != null)
			sb.append(description);
		return sb.toString();
	}
}
