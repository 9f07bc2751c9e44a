/*
 * Callback receiving share result codes and, per login type, a login result.
 */
package com.pelvenex.social;

public interface IShareListener {
	void onShareResult(int result);

	void onLoginResult(int type, Object result);
}
