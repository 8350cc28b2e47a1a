// Stand-in for the host: Create's own fan processing types; only washing (splashing) over water is stood in.
package com.simibubi.create.content.kinetics.fan.processing;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.Create;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.foundation.recipe.RecipeApplier;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllFanProcessingTypes {

	private static final DeferredRegister<FanProcessingType> TYPES =
			DeferredRegister.create(CreateRegistries.FAN_PROCESSING_TYPE, Create.ID);

	public static final DeferredHolder<FanProcessingType, SplashingType> SPLASHING = TYPES.register("splashing", SplashingType::new);

	private AllFanProcessingTypes() {
	}

	public static void register(IEventBus modEventBus) {
		TYPES.register(modEventBus);
	}

	/** Washing: a current that has passed water applies the splashing recipes. */
	public static class SplashingType implements FanProcessingType {

		@Override
		public boolean isValidAt(Level level, BlockPos pos) {
			return level.getFluidState(pos).is(FluidTags.WATER);
		}

		@Override
		public int getPriority() {
			return 400;
		}

		private static Optional<RecipeHolder<SplashingRecipe>> find(ItemStack stack, Level level) {
			return AllRecipeTypes.SPLASHING.find(new SingleRecipeInput(stack), level);
		}

		@Override
		public boolean canProcess(ItemStack stack, Level level) {
			return find(stack, level).isPresent();
		}

		@Override
		@Nullable
		public List<ItemStack> process(ItemStack stack, Level level) {
			return find(stack, level).map(recipe -> RecipeApplier.applyRecipeOn(level, stack, recipe.value(), true))
					.orElse(null);
		}

		/**
		 * No particles and no air colour in this stub; Create's washing type shows both.
		 */
		@Override
		public void spawnProcessingParticles(Level level, Vec3 pos) {
		}

		@Override
		public void morphAirFlow(AirFlowParticleAccess particleAccess, RandomSource random) {
		}

		/**
		 * Does nothing in this stub; Create's washing puts out burning entities and hurts those
		 * that water harms, such as endermen, blazes and snow golems.
		 */
		@Override
		public void affectEntity(Entity entity, Level level) {
		}
	}
}
