/*
 * Stand-in for the ZListView library (com.socks.zlistview): how a ZSwipeItem shows its hidden view.
 * LayDown: it lies still under the sliding surface; PullOut: it slides in beside the surface.
 * Layout attribute show_mode: 0 = LayDown, 1 = PullOut.
 */
package com.socks.zlistview.enums;

public enum ShowMode {
	LayDown, PullOut
}
