/*
 * Abstract contract for a push backend: a setup step in onCreate, an init that attaches a
 * notification listener, then tag and alias registration and alias removal.
 */
package com.pelvenex.push;

import android.content.Context;

import com.pelvenex.social.IConfigInterface;

public abstract class Base {
	public abstract void onCreate(Context context, IConfigInterface config);
	public abstract void init(Context context, IConfigInterface config, IPushListener listener);
	public abstract void setTags(String ... tags);
	public abstract void setAlias(String alias);
	public abstract void setAlias(String alias, String type);
	public abstract void unsetAlias(String alias, String type);
}
