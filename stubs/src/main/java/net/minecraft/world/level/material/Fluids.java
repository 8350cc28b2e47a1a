// Stand-in for the host: Minecraft's built-in fluids (empty, water, lava), registered under minecraft ids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
	public static final Fluid EMPTY = register("empty", new Fluid() {
		@Override
		protected boolean isEmpty() {
			return true;
		}
	});
	public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Simple(() -> Blocks.WATER, () -> Items.WATER_BUCKET, false));
	public static final FlowingFluid WATER = register("water", new Simple(() -> Blocks.WATER, () -> Items.WATER_BUCKET, true));
	/**
	 * No flowing lava is registered, and lava's bucket is air, where Minecraft gives the lava
	 * bucket.
	 */
	public static final FlowingFluid LAVA = register("lava", new Simple(() -> Blocks.LAVA, () -> Items.AIR, true));

	private static <T extends Fluid> T register(String id, T fluid) {
		return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
	}

	/** Water or lava: a source and a flowing form that place their liquid block. */
	private static final class Simple extends FlowingFluid {
		private final java.util.function.Supplier<Block> block;
		private final java.util.function.Supplier<Item> bucket;

		Simple(java.util.function.Supplier<Block> block, java.util.function.Supplier<Item> bucket, boolean source) {
			this.block = block;
			this.bucket = bucket;
			registerDefaultState(new FluidState(this, 8, source));
		}

		@Override
		public Fluid getSource() {
			return this == WATER || this == FLOWING_WATER ? WATER : LAVA;
		}

		@Override
		public Item getBucket() {
			return bucket.get();
		}

		@Override
		protected BlockState createLegacyBlock(FluidState state) {
			// Always the block's default state, so the fluid level is not carried over as
			// Minecraft does.
			return block.get().defaultBlockState();
		}
	}
}
