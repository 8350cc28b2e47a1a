package org.solbenex.create_nuclearindustry.isotope;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

import org.solbenex.create_nuclearindustry.isotope.physics.AmericiumIngrowth;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;

/**
 * Matches plutonium that has grown at least {@code americiumMinYield} of
 * americium-241.
 */
public record AgedPlutoniumIngredient(Ingredient base) implements ICustomIngredient {

    public static final MapCodec<AgedPlutoniumIngredient> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    Ingredient.CODEC_NONEMPTY.fieldOf("base").forGetter(AgedPlutoniumIngredient::base)
            ).apply(inst, AgedPlutoniumIngredient::new));

    @Override
    public boolean test(ItemStack stack) {
        if (!base.test(stack)) return false;
        // A negative time means there is no server clock, for example on the client or in recipe
        // display.
        long now = Isotopes.serverTime();
        // Without a server clock, fall back to the share stored on the stack.
        double share = now >= 0 ? Isotopes.americiumShare(stack, now) : Isotopes.storedActivity(stack);
        // The 1e-9 slack lets a stack aged to exactly the minimum pass despite rounding, which the
        // display stacks in getItems depend on.
        return share + 1e-9 >= IsotopeConfig.americiumMinYield;
    }

    @Override
    public Stream<ItemStack> getItems() {
        // Display stacks, aged just enough to meet the minimum share.
        final double ageDays = AmericiumIngrowth.daysFor(
                IsotopeConfig.americium(), IsotopeConfig.americiumMinYield);
        // Rounded up so the shown share never falls below the minimum.
        final int americiumPercent = (int) Math.ceil(IsotopeConfig.americiumMinYield * 100.0);
        // Each displayed stack is a copy, so the base ingredient's items are left untouched.
        return Arrays.stream(base.getItems()).map(stack -> {
            ItemStack aged = stack.copy();
            // A negative first field places the stack's origin in the past. At scale 1 with 10
            // days needed, it is -240000 ticks. With an infinite age, when the yield cannot be
            // reached, it falls back to 0.
            aged.set(IsotopeRegistry.ISOTOPE.get(), new IsotopeData(
                    -(Double.isFinite(ageDays) ? (long) Math.ceil(ageDays * IsotopeDecay.TICKS_PER_DAY / IsotopeConfig.timeScale) : 0L),
                    0f, americiumPercent));
            return aged;
        });
    }

    @Override
    public boolean isSimple() {
        // Not simple, so matching always goes through test and the stack's isotope data is
        // checked.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return IsotopeRegistry.AGED_PLUTONIUM.get();
    }
}
