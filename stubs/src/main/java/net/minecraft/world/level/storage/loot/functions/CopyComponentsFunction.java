// Stand-in for the host: Minecraft's CopyComponentsFunction (copies named components from a source onto the stack).
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class CopyComponentsFunction {
	public enum Source {
		BLOCK_ENTITY
	}

	public static Builder copyComponents(Source source) {
		return new Builder();
	}

	public static class Builder implements LootItemFunction.Builder {
		private final List<DataComponentType<?>> include = new ArrayList<>();

		Builder() {
		}

		public Builder include(DataComponentType<?> type) {
			include.add(type);
			return this;
		}

		/**
		 * With no include call nothing is copied here, while the game copies every block entity
		 * component when no include list is given.
		 */
		@Override
		public LootItemFunction build() {
			return (stack, params) -> {
				if (params.getParameter(LootContextParams.BLOCK_ENTITY) instanceof BlockEntity be) {
					var components = be.collectComponents();
					for (DataComponentType<?> type : include) copy(stack, components, type);
				}
				return stack;
			};
		}

		private static <T> void copy(net.minecraft.world.item.ItemStack stack, net.minecraft.core.component.DataComponentMap from, DataComponentType<T> type) {
			T value = from.get(type);
			if (value != null) stack.set(type, value);
		}
	}
}
