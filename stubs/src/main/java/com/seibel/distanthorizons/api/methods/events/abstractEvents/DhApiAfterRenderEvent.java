// Stand-in for the host: Distant Horizons' event after it renders its terrain.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiAfterRenderEvent {

	public abstract void afterRender(DhApiEventParam<Void> input);
}
