// Stand-in for the host: Ponder tag registration.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
	TagBuilder registerTag(ResourceLocation location);

	MultiTagBuilder.Tag<T> addToTag(ResourceLocation tag);

	MultiTagBuilder.Tag<T> addToTag(ResourceLocation... tags);
}
