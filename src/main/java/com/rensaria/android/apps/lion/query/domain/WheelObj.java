/*
 * A plain mutable bean filled field by field. Only type, leaf, name, query and selected can be
 * read back; the other values are stored as given.
 */
package com.rensaria.android.apps.lion.query.domain;

/**
 * One entry of a tumbler wheel: a category or NLA filter value as the server sends it in a
 * "wheel" array, or a plain labelled entry such as the My Stuff options (only the name set).
 */
public class WheelObj {

	/**
	 * Stored and returned as given, with no check against a fixed set of values.
	 */
	private String type;
	private boolean leaf;
	private String name;
	private int numResults;
	private String paneUrl;
	private String param;
	private String query;
	private boolean selected;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * True when the entry has no sub-categories, so choosing it loads products.
	 */
	public boolean IsLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumResults(int numResults) {
		this.numResults = numResults;
	}

	public void setPaneUrl(String paneUrl) {
		this.paneUrl = paneUrl;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * The request parameters for this entry, as "key=value" pairs joined by '&'.
	 */
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the name, so anything that renders entries through toString shows the label; this is
	 * null when setName was never called.
	 */
	@Override
	public String toString() {
		return name;
	}
}
