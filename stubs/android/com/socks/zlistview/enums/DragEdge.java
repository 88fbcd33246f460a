/*
 * Stand-in for the ZListView library (com.socks.zlistview): the side of a ZSwipeItem its hidden view is pulled
 * out from. Layout attribute drag_edge: 0 = Left, 1 = Right.
 */
package com.socks.zlistview.enums;

public enum DragEdge {
	Left, Right
}
