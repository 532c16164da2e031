/*
 * Adapter base in which the per-position swipe check returns true for every row unless overridden.
 */
package com.selvovia.su.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position){
		return true;
	}
}
