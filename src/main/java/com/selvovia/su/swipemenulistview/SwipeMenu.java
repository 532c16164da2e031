/*
 * Holds the ordered menu items for one swiped row; items are shown in the order they are added.
 */
package com.selvovia.su.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行滑开后露出的菜单, 由 SwipeMenuCreator 填入菜单项.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * The live list is returned rather than a copy, so callers see later additions and can change
     * the menu directly.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
