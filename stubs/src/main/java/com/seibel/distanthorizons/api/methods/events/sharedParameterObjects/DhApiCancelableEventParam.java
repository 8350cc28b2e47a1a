// Stand-in for the host: Distant Horizons' cancelable event parameter.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiCancelableEventParam<T> extends DhApiEventParam<T> {

	private boolean cancelled;

	public DhApiCancelableEventParam(T value) {
		super(value);
	}

	public void cancelEvent() {
		cancelled = true;
	}

	public boolean isEventCancelled() {
		return cancelled;
	}
}
