// Stand-in for the host: Distant Horizons' depth buffer direction.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthDirection {
	REVERSE_Z;
}
