// Stand-in for the host: Sable's plot that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;

public class LevelPlot {

	private BoundingBox3i boundingBox;

	public BoundingBox3i getBoundingBox() {
		return boundingBox;
	}
}
