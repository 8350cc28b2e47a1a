// Stand-in for the host: Distant Horizons' cancelable event parameter.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

/**
 * This stub has no cancel methods, while Distant Horizons' parameter can cancel the event.
 */
public class DhApiCancelableEventParam<T> extends DhApiEventParam<T> {

	public DhApiCancelableEventParam(T value) {
		super(value);
	}
}
