package org.cocos2dx.lua;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Shows the Cocos view, the activity's GL surface view over its edit box.
 */
public class CocosFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Cocos2dxActivity activity = (Cocos2dxActivity) getActivity();
		FrameLayout layout = new FrameLayout(activity);
		addView(layout, activity.getEditBox());
		addView(layout, activity.getGLSurfaceView());
		return layout;
	}

	// A view has one parent: one left in a former layout is taken out of it first.
	private void addView(FrameLayout layout, View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		layout.addView(view);
	}
}
