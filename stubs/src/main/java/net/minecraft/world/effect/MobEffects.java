// Stand-in for the host: Minecraft's built-in mob effects (only those the mod names).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
	public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A) {
	});
	/**
	 * These are bare effects; Minecraft's hunger adds exhaustion each tick and its weakness lowers
	 * attack damage through a modifier.
	 */
	public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653) {
	});
	public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48) {
	});

	private static Holder<MobEffect> register(String id, MobEffect effect) {
		return net.minecraft.core.Registry.registerForHolder(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT,
				net.minecraft.resources.ResourceLocation.withDefaultNamespace(id), effect);
	}
}
