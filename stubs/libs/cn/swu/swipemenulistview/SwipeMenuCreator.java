// Replacement for the cn.swu swipe-menu list (not served by any registry): builds a row's menu.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
