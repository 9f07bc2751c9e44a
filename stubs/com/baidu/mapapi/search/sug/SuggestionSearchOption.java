// Stand-in for a Baidu suggestion request (com.baidu.mapapi.search.sug.SuggestionSearchOption).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	public String mKeyword;
	public String mCity;

	public SuggestionSearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		mCity = city;
		return this;
	}
}
