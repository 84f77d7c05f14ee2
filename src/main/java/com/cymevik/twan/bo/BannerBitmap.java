package com.cymevik.twan.bo;

/**
 * Plain holder for a banner keyword entry with its sort order and linked game id.
 */
public class BannerBitmap {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String keyWord;
	// 排序
	private String sortNum;
	private String gameid;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGameid() {
		return gameid;
	}

	@Override
	public String toString() {
		// A null Id throws NullPointerException; keyWord and sortNum are only appended when they
		// are not null.
		StringBuilder sb = new StringBuilder(Id);
		sb.append("\n");
		if (keyWord != null)
			sb.append(keyWord);
		sb.append("\n");
		if (sortNum != null)
			sb.append(sortNum);
		return sb.toString();
	}
}
