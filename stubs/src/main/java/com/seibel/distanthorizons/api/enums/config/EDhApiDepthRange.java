// Stand-in for the host: Distant Horizons' depth range.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthRange {
	ZERO_TO_POS_ONE;
}
