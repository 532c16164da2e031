/*
 * Declares two yes/no checks that an implementing view answers: whether it can be pulled down, and
 * whether it can be pulled up.
 */
package com.selvovia.su.pullableview;

public interface Pullable {
	/**
	 * 判断是否可以下拉
	 */
	boolean canPullDown();
	
	boolean canPullUp();
}
