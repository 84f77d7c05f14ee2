/*
 * One search keyword with its id and a sort order kept as text; GamesKeywordAdapter shows the
 * keyword on a coloured tile.
 */
package com.cymevik.twan.bo;

import java.io.Serializable;

public class GamesKeyword implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String keyWord;
	// 排序
	private String sortNum;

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

	@Override
	public String toString() {
		// A null Id throws NullPointerException; keyWord and sortNum are appended only when they
		// are set.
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
