// Stand-in for the host: Distant Horizons' event registration; it records the handlers.
package com.seibel.distanthorizons.api.methods.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seibel.distanthorizons.api.objects.DhApiResult;

public final class DhApiEventRegister {

	private static final Map<Class<?>, List<Object>> HANDLERS = new HashMap<>();

	private DhApiEventRegister() {
	}

	public static <T> DhApiResult<Void> on(Class<T> eventInterface, T eventHandlerImplementation) {
		// Handlers are only stored in this stub and never called, unlike Distant Horizons, which
		// fires them.
		HANDLERS.computeIfAbsent(eventInterface, k -> new ArrayList<>()).add(eventHandlerImplementation);
		return DhApiResult.createSuccess(null);
	}
}
