package com.selvovia.su.index;

import android.support.v4.app.Fragment;

/**
 * Earlier shop tab; FrameLayoutActivity only declares a field of this type, MallFragment is the live
 * one.
 */
public class ShopFragment extends Fragment {
}
