/*
 * Acts as a recipe ingredient that first asks its base ingredient whether a stack matches, then
 * checks the stack's stored cooling grade against an inclusive range compared by enum ordinal.
 * Matching uses the stored grade without refreshing it. A stack that has not been refreshed lately
 * therefore matches by its last stamped grade, and an unstamped stack counts as Warm.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * Ingredient matching stacks of {@link #base()} whose cooling grade falls between
 * {@link #minGrade()} and {@link #maxGrade()}.
 *
 * <p>Matching checks the stored grade through {@link SpentFuel#gradeOf}.
 */
public record SpentFuelGradeIngredient(Ingredient base, CoolingGrade minGrade, CoolingGrade maxGrade)
        implements ICustomIngredient {

    /**
     * Omitting both min_grade and max_grade gives the range Hot to Aged, which accepts every
     * grade. An unknown grade id fails decoding.
     */
    public static final MapCodec<SpentFuelGradeIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("base").forGetter(SpentFuelGradeIngredient::base),
            SpentFuelData.GRADE_CODEC.optionalFieldOf("min_grade", CoolingGrade.HOT).forGetter(SpentFuelGradeIngredient::minGrade),
            SpentFuelData.GRADE_CODEC.optionalFieldOf("max_grade", CoolingGrade.AGED).forGetter(SpentFuelGradeIngredient::maxGrade)
    ).apply(instance, SpentFuelGradeIngredient::new));

    /**
     * Converts the custom ingredient to a vanilla Ingredient before wrapping it.
     */
    public static SpentFuelGradeIngredient of(ICustomIngredient base, CoolingGrade minGrade, CoolingGrade maxGrade) {
        return new SpentFuelGradeIngredient(base.toVanilla(), minGrade, maxGrade);
    }

    public static SpentFuelGradeIngredient of(Ingredient base, CoolingGrade minGrade, CoolingGrade maxGrade) {
        return new SpentFuelGradeIngredient(base, minGrade, maxGrade);
    }

    /** Whether {@code grade} falls inside the inclusive range from {@code minGrade} to {@code maxGrade}. */
    public boolean acceptsGrade(CoolingGrade grade) {
        // Compares by ordinal. With min Warm and max Cooled, Hot is rejected because it is hotter
        // than Warm, and Aged is rejected because Cooled is hotter than it. A min that is cooler
        // than the max accepts nothing.
        return !grade.isHotterThan(minGrade) && !maxGrade.isHotterThan(grade);
    }

    @Override
    public boolean test(ItemStack stack) {
        return base.test(stack) && acceptsGrade(SpentFuel.gradeOf(stack));
    }

    @Override
    public Stream<ItemStack> getItems() {
        // Builds one copy of each base item for each accepted grade, stamped as undated with that
        // grade. The default range therefore shows each base item four times.
        return Arrays.stream(base.getItems())
                .flatMap(stack -> Arrays.stream(CoolingGrade.values())
                        .filter(this::acceptsGrade)
                        .map(grade -> {
                            ItemStack copy = stack.copy();
                            copy.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(grade));
                            return copy;
                        }));
    }

    @Override
    public boolean isSimple() {
        // Data-dependent grade rules out treating this as a single fixed stack anywhere.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return SpentFuelRegistry.GRADE_INGREDIENT.get();
    }
}
