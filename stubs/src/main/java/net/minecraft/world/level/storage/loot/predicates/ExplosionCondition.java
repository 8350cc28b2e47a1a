// Stand-in for the host: Minecraft's ExplosionCondition (passes unless the roll says an explosion destroyed the drop).
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootParams;

public class ExplosionCondition implements LootItemCondition {
	private static final ExplosionCondition INSTANCE = new ExplosionCondition();

	public static LootItemCondition.Builder survivesExplosion() {
		return () -> INSTANCE;
	}

	@Override
	public boolean test(LootParams params) {
		// Always passes; Minecraft keeps a drop with chance 1/explosion radius.
		return true;
	}
}
