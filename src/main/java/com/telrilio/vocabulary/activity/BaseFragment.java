/*
 * Routes onCreateView to onInitView and drops the saved state, so subclasses override only
 * onInitView. The default returns null, which gives a fragment without a view.
 */
package com.telrilio.vocabulary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: the content view comes from onInitView.
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onInitView(inflater, container);
	}

	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}
}
