/*
 * Inflates the pk ranking layout without a parent, so the root's layout_* attributes are not
 * applied.
 */
package com.telrilio.vocabulary.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrilio.vocabulary.R;

public class WordPkFragment extends BaseFragment {
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.word_pk_rank, null);
	}
}
