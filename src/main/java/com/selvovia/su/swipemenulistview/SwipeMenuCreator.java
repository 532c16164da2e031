/*
 * Callback that receives a SwipeMenu and fills it in create.
 */
package com.selvovia.su.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
