// Stand-in for the host: Distant Horizons' result of an API call.
package com.seibel.distanthorizons.api.objects;

public class DhApiResult<T> {

	public final boolean success;
	public final T payload;

	/**
	 * message is thrown away here, unlike Distant Horizons' result, which keeps it.
	 */
	public DhApiResult(boolean success, String message, T payload) {
		this.success = success;
		this.payload = payload;
	}

	public static <T> DhApiResult<T> createSuccess(T payload) {
		return new DhApiResult<>(true, "", payload);
	}
}
