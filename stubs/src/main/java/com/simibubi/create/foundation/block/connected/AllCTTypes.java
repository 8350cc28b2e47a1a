// Stand-in for the host: Create's connected texture kinds.
package com.simibubi.create.foundation.block.connected;

public enum AllCTTypes implements CTType {
	/**
	 * Create's enum has more kinds than this one.
	 */
	RECTANGLE
}
