// Stand-in for a point of interest near a Baidu fix (com.baidu.location.Poi).
package com.baidu.location;

public class Poi {
	private final String mName;

	public Poi(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
