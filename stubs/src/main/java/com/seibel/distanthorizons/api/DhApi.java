// Stand-in for the host: Distant Horizons' API entry (only present when that mod is loaded).
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;

public final class DhApi {

	private DhApi() {
	}

	public static final class Delayed {

		/**
		 * This field always stays null in this stub, while Distant Horizons fills it in once it
		 * has started.
		 */
		public static IDhApiRenderProxy renderProxy = null;

		private Delayed() {
		}
	}
}
