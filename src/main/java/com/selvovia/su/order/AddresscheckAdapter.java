/*
 * Lists addresses for choosing a delivery address; it only passes its data and context on to
 * AddressAdapter, so it shows the same rows and behaves the same way.
 */
package com.selvovia.su.order;

import android.content.Context;

import com.selvovia.su.dataclass.Address;
import com.selvovia.su.my.AddressAdapter;

import java.util.List;

/**
 * 选择收货地址时的列表, 行与"我的地址"相同.
 */
public class AddresscheckAdapter extends AddressAdapter {

    public AddresscheckAdapter(List<Address> data, Context context) {
        super(data, context);
    }
}
