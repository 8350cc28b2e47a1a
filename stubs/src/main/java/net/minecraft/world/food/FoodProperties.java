// Stand-in for the host: Minecraft's FoodProperties (what eating an item gives).
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds,
		Optional<ItemStack> usingConvertsTo, List<FoodProperties.PossibleEffect> effects) {

	/** An effect given with a probability. */
	public record PossibleEffect(Supplier<MobEffectInstance> effectSupplier, float probability) {
		public PossibleEffect(MobEffectInstance effect, float probability) {
			this(() -> effect, probability);
		}

		public MobEffectInstance effect() {
			return new MobEffectInstance(effectSupplier.get());
		}
	}

	public static class Builder {
		private int nutrition;
		private float saturationModifier;
		private boolean canAlwaysEat;
		private float eatSeconds = 1.6F;
		private Optional<ItemStack> usingConvertsTo = Optional.empty();
		private final List<PossibleEffect> effects = new ArrayList<>();

		public Builder alwaysEdible() {
			this.canAlwaysEat = true;
			return this;
		}

		public Builder effect(Supplier<MobEffectInstance> effect, float probability) {
			effects.add(new PossibleEffect(effect, probability));
			return this;
		}

		public FoodProperties build() {
			// With no setters for them, nutrition and saturationModifier stay 0, so saturation is
			// 0 × 0 × 2 = 0; Minecraft's builder can set both.
			float saturation = nutrition * saturationModifier * 2.0F;
			return new FoodProperties(nutrition, saturation, canAlwaysEat, eatSeconds, usingConvertsTo, List.copyOf(effects));
		}
	}
}
