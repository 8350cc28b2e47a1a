// Stand-in for the host: Minecraft's ArmorMaterial (defence per piece, enchantability, sound, repair and layers).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
		Supplier<Ingredient> repairIngredient, List<ArmorMaterial.Layer> layers, float toughness, float knockbackResistance) {

	/** One texture layer of the armour. */
	public static final class Layer {
		public Layer(ResourceLocation assetName) {
			this(assetName, "", false);
		}

		/**
		 * Arguments are dropped here; Minecraft's Layer keeps them to find its textures.
		 */
		public Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
		}
	}
}
