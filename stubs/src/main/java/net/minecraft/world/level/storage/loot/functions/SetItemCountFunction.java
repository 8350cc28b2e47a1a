// Stand-in for the host: Minecraft's SetItemCountFunction (sets the stack count to a drawn number).
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction {
	public static LootItemFunction.Builder setCount(NumberProvider count) {
		return () -> (stack, params) -> {
			stack.setCount(count.getInt(params.getLevel().getRandom()));
			return stack;
		};
	}
}
