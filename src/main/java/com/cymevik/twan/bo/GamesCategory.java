package com.cymevik.twan.bo;

import java.io.Serializable;

/**
 * A game category from the server: its id, name and sort order.
 */
public class GamesCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeId;
	private String typeName;
	// 排序
	private String sortNum;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
}
