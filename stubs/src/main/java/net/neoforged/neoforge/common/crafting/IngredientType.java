// Stand-in for the host: NeoForge's registered type of a custom ingredient (its codec).
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;

public record IngredientType<T extends ICustomIngredient>(MapCodec<T> codec) {
}
