// Stand-in for the host: Distant Horizons' event before it renders its terrain.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public abstract class DhApiBeforeRenderEvent {

	public abstract void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> input);
}
