// Stand-in for the host: Sable's entry point (only present when that mod is loaded).
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SableHelper;

public final class Sable {

	public static final SableHelper HELPER = new SableHelper();

	private Sable() {
	}
}
