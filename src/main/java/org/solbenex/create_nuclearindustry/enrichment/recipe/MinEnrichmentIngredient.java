package org.solbenex.create_nuclearindustry.enrichment.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

import org.solbenex.create_nuclearindustry.AllNuclearIngredients;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

/**
 * Ingredient matching a base ingredient whose soft enrichment is within {@code [min, max)}.
 */
public record MinEnrichmentIngredient(Ingredient base, float minEnrichment, float maxEnrichment)
        implements ICustomIngredient {
    /** Open upper bound: passes every grade from {@code min} up. */
    private static final float UNBOUNDED = 1000.0f;

    /**
     * max_enrichment may be omitted in data, giving an open upper bound.
     */
    public static final MapCodec<MinEnrichmentIngredient> CODEC =
            RecordCodecBuilder.mapCodec(instance ->
                    instance.group(
                                    Ingredient.CODEC_NONEMPTY.fieldOf("base").forGetter(MinEnrichmentIngredient::base),
                                    Codec.FLOAT.fieldOf("min_enrichment").forGetter(MinEnrichmentIngredient::minEnrichment),
                                    Codec.FLOAT.optionalFieldOf("max_enrichment", UNBOUNDED).forGetter(MinEnrichmentIngredient::maxEnrichment))
                            .apply(instance, MinEnrichmentIngredient::new));

    /** Unbounded: pass {@code min} and every grade above. */
    public MinEnrichmentIngredient(Ingredient base, float minEnrichment) {
        this(base, minEnrichment, UNBOUNDED);
    }

    /** A GRADES tier as its recipe predicate: the tier's own interval (weapons stays open). */
    public static MinEnrichmentIngredient tier(ItemLike item, EnrichmentTier tier) {
        return tier(Ingredient.of(item), tier);
    }

    /**
     * WEAPONS gets UNBOUNDED instead of 100.01 so stacks above 100 still match.
     */
    public static MinEnrichmentIngredient tier(Ingredient base, EnrichmentTier tier) {
        return new MinEnrichmentIngredient(base, tier.min(),
                tier == EnrichmentTier.WEAPONS
                        ? UNBOUNDED : tier.max());
    }

    @Override
    public boolean test(ItemStack stack) {
        if (!base.test(stack)) return false;
        float enrichment = UraniumItem.getEnrichment(stack);
        // Half-open like EnrichmentTier: a min of 3.0 and max of 15.0 accepts 3.0 but rejects
        // 15.0.
        return enrichment >= minEnrichment && enrichment < maxEnrichment;
    }

    @Override
    public Stream<ItemStack> getItems() {
        // Display at the nominal value of the demanded grade, never below the lower bound.
        float shown = Math.max(minEnrichment,
                EnrichmentTier.of(minEnrichment).nominal());
        return Arrays.stream(base.getItems())
                .map(stack -> UraniumItem.withEnrichment(stack, shown));
    }

    @Override
    public boolean isSimple() {
        // Matching depends on the stack's enrichment, not just its item.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return AllNuclearIngredients.MIN_ENRICHMENT.get();
    }
}
