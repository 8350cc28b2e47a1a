// Stand-in for the host: Distant Horizons' result of an API call.
package com.seibel.distanthorizons.api.objects;

public class DhApiResult<T> {

	public final boolean success;
	public final String message;
	public final T payload;

	public DhApiResult(boolean success, String message, T payload) {
		this.success = success;
		this.message = message;
		this.payload = payload;
	}

	public static <T> DhApiResult<T> createSuccess(T payload) {
		return new DhApiResult<>(true, "", payload);
	}

	public static <T> DhApiResult<T> createFail(String message) {
		return new DhApiResult<>(false, message, null);
	}
}
