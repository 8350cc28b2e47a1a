// Stand-in for the host: Distant Horizons' render proxy.
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.objects.DhApiResult;

public interface IDhApiRenderProxy {

	EDhApiDepthDirection getDepthDirection();

	EDhApiDepthRange getDepthRange();

	boolean getDeferTransparentRendering();

	DhApiResult<Integer> getDhDepthTextureGlId();
}
