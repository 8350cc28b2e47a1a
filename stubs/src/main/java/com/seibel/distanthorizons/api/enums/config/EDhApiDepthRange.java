// Stand-in for the host: Distant Horizons' depth range.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthRange {
	NEGATIVE_ONE_TO_POS_ONE,
	ZERO_TO_POS_ONE;
}
