// Stand-in for the Umeng push SDK: the registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
