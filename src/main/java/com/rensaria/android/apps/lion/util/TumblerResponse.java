/*
 * Plain holder for one parsed page of results plus the tumbler wheels that arrived with it. A
 * parser fills it through the setters, and views read the counts and the product list back.
 * Nothing here checks that numOfResults matches the size of resultList or stays at most
 * totalNumOfResults.
 */
package com.rensaria.android.apps.lion.util;

import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.query.domain.WheelObj;

import java.util.Map;
import java.util.Vector;

/**
 * A parsed search or category response: the result pane (counts, type, products and whether a
 * further page can be loaded) and the tumbler wheels that came with it, keyed by wheel kind.
 */
public class TumblerResponse {

	private int numOfResults;
	private int totalNumOfResults;
	private String type;
	private boolean isLoadMore;
	/**
	 * The list is a Vector, so each single call on it is synchronized, but a sequence of calls is
	 * not.
	 */
	private Vector<ProductPaneItem> resultList;
	/**
	 * Each wheel kind maps to a list of lists of WheelObj entries; the map is stored as given, not
	 * copied.
	 */
	private Map<String, Vector<Vector<WheelObj>>> tumblers;

	/**
	 * The number of results in this page.
	 */
	public int getNumOfResults() {
		return numOfResults;
	}

	public void setNumOfResults(int numOfResults) {
		this.numOfResults = numOfResults;
	}

	/**
	 * The number of results the whole search has.
	 */
	public int getTotalNumOfResults() {
		return totalNumOfResults;
	}

	public void setTotalNumOfResults(int totalNumOfResults) {
		this.totalNumOfResults = totalNumOfResults;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	public Vector<ProductPaneItem> getResultList() {
		return resultList;
	}

	public void setResultList(Vector<ProductPaneItem> resultList) {
		this.resultList = resultList;
	}

	public void setTumblers(Map<String, Vector<Vector<WheelObj>>> tumblers) {
		this.tumblers = tumblers;
	}
}
