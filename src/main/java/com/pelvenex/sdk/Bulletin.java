/*
 * Holds one bulletin's numeric id, title and body text as public fields.
 */
package com.pelvenex.sdk;

public class Bulletin {
	public int id;
	public String title;
	public String text;
}
