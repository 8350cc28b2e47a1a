// Stand-in for the host: Minecraft's SetItemDamageFunction (sets how worn a stack is, as a share of its durability).
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemDamageFunction {
	public static LootItemFunction.Builder setDamage(NumberProvider share) {
		return () -> (stack, params) -> {
			if (stack.isDamageableItem()) {
				float left = share.getFloat(params.getLevel().getRandom());
				// Rounds and does not clamp; Minecraft clamps the share to 0..1 and floors.
				stack.setDamageValue(Math.round((1.0F - left) * stack.getMaxDamage()));
			}
			return stack;
		};
	}
}
