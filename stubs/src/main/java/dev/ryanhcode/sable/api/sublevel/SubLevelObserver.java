// Stand-in for the host: Sable's observer of sub-levels being added and removed.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface SubLevelObserver {

	default void onSubLevelAdded(SubLevel subLevel) {
	}
}
