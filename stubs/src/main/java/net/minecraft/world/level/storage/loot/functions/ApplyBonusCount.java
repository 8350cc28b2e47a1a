// Stand-in for the host: Minecraft's ApplyBonusCount (extra drops for an enchantment; the stand-in adds none).
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public class ApplyBonusCount {
	public static LootItemFunction.Builder addOreBonusCount(Holder<Enchantment> enchantment) {
		return () -> (stack, params) -> stack;
	}
}
