// Stand-in for the host: FTB Chunks' API entry (only present when that mod is loaded).
package dev.ftb.mods.ftbchunks.api;

import javax.annotation.Nullable;

public final class FTBChunksAPI {

	private static @Nullable API instance;

	private FTBChunksAPI() {
	}

	/**
	 * Always null here, unlike FTB Chunks.
	 */
	public static @Nullable API api() {
		return instance;
	}

	public interface API {

		boolean isManagerLoaded();

		ClaimManager getManager();
	}
}
