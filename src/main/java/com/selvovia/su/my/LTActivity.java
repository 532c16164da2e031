/*
 * Shows the "lt" layout, with all other behaviour inherited from MyActivity.
 */
package com.selvovia.su.my;

import android.os.Bundle;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;

public class LTActivity extends MyActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt);
	}
	
}
