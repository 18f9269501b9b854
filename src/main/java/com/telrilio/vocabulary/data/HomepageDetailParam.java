/*
 * Request parameter that extends BaseParam with one collectionid, which is 0 until set.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.net.data.BaseParam;

public class HomepageDetailParam extends BaseParam {
	private int collectionid;

	public int getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(int collectionid) {
		this.collectionid = collectionid;
	}

}
