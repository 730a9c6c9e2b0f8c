package org.renbenex.medtracker.view.stickylistheaders;

/**
 * The place of a row in a sectioned list: its section and its row within that section.
 */
public class MTIndexPath {
	public final int section;
	public final int row;

	public MTIndexPath(int section, int row) {
		this.section = section;
		this.row = row;
	}
}
