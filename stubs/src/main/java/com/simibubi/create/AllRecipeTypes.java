// Stand-in for the host: Create's recipe types with their serializers, registered under "create".
package com.simibubi.create;

import java.util.Locale;
import java.util.Optional;

import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.fan.processing.SplashingRecipe;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.kinetics.press.CompactingRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only these ten recipe types exist in this stub. Create registers more, such as milling, cutting
 * and haunting, and none of those can be found or looked up here.
 */
public enum AllRecipeTypes implements IRecipeTypeInfo {

	COMPACTING(CompactingRecipe::new),
	CRUSHING(CrushingRecipe::new),
	DEPLOYING(DeployerApplicationRecipe::new),
	EMPTYING(EmptyingRecipe::new),
	FILLING(FillingRecipe::new),
	MIXING(MixingRecipe::new),
	PRESSING(PressingRecipe::new),
	SPLASHING(SplashingRecipe::new),
	SEQUENCED_ASSEMBLY(() -> new SequencedAssemblyRecipe.Serializer()),
	MECHANICAL_CRAFTING(() -> new MechanicalCraftingRecipe.Serializer());

	private static final class Registers {
		private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
				DeferredRegister.create(Registries.RECIPE_SERIALIZER, Create.ID);
		private static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, Create.ID);
	}

	private final ResourceLocation id;
	private final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> serializer;
	private final DeferredHolder<RecipeType<?>, RecipeType<?>> type;

	<R extends StandardProcessingRecipe<?>> AllRecipeTypes(StandardProcessingRecipe.Factory<R> factory) {
		this(() -> new StandardProcessingRecipe.Serializer<>(factory));
	}

	AllRecipeTypes(java.util.function.Supplier<RecipeSerializer<?>> serializer) {
		String name = name().toLowerCase(Locale.ROOT);
		this.id = Create.asResource(name);
		this.serializer = Registers.SERIALIZERS.register(name, serializer);
		this.type = Registers.TYPES.register(name, () -> RecipeType.simple(this.id));
	}

	public static void register(IEventBus modEventBus) {
		Registers.SERIALIZERS.register(modEventBus);
		Registers.TYPES.register(modEventBus);
	}

	@Override
	public ResourceLocation getId() {
		return id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends RecipeSerializer<?>> T getSerializer() {
		return (T) serializer.get();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
		return (RecipeType<R>) type.get();
	}

	public <I extends RecipeInput, R extends Recipe<I>> Optional<RecipeHolder<R>> find(I input, Level level) {
		return level.getRecipeManager().getRecipeFor(this.<I, R>getType(), input, level);
	}
}
