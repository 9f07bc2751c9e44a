/*
 * Read access to config ints, strings and app ids, with caller defaults.
 */
package com.pelvenex.social;

public interface IConfigInterface {
	int getConfigInt(String attrib, int dft);

	String getConfigString(String attrib, String dft);

	String getAppId(String attrib);
}
