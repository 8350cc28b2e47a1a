// Stand-in for the host: Ponder tag membership.
package net.createmod.ponder.api.registration;

public interface MultiTagBuilder {
	interface Tag<T> {
		Tag<T> add(T component);
	}
}
