package org.solbenex.create_nuclearindustry.wastetransport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.Radioactivity;

/**
 * How much radioactivity a fluid carries — the fluid-side twin of
 * {@link org.solbenex.create_nuclearindustry.radiation.Radioactivity}, kept in
 * a data map of its own.
 *
 * <p>The rate is per <em>bucket</em> (1000 mB) and scales with how much of the
 * fluid there is. A fluid with no entry of its own borrows from the
 * {@code Radioactivity} entry of its bucket item.</p>
 */
public record FluidRadioactivity(float perBucket) {

    /**
     * The field is written and read as "per_bucket"; data files must use that key, not the Java
     * name.
     */
    public static final Codec<FluidRadioactivity> CODEC = RecordCodecBuilder.create(inst -> inst
            .group(Codec.FLOAT.fieldOf("per_bucket").forGetter(FluidRadioactivity::perBucket))
            .apply(inst, FluidRadioactivity::new));

    /**
     * Synced to clients with the same codec and marked optional (false), so clients can read the
     * rate for display.
     */
    public static final DataMapType<Fluid, FluidRadioactivity> DATA_MAP =
            DataMapType.builder(
                            ResourceLocation.fromNamespaceAndPath(
                                    "create_nuclearindustry", "fluid_radioactivity"),
                            Registries.FLUID, CODEC)
                    .synced(CODEC, false)
                    .build();

    /** Units of radioactivity a full bucket of {@code fluid} carries. */
    public static double perBucket(Fluid fluid) {
        // An explicit fluid entry always wins over the bucket fallback, even when it is zero.
        FluidRadioactivity entry = fluid.builtInRegistryHolder().getData(DATA_MAP);
        if (entry != null) {
            return entry.perBucket();
        }

        // Fluids without a bucket item, or whose bucket has no Radioactivity entry, count as 0.
        Item bucket = fluid.getBucket();
        Radioactivity inherited = bucket == null
                ? null
                : bucket.builtInRegistryHolder().getData(AllNuclearRadiation.RADIOACTIVITY);
        // The item's per-second rate is reused as the per-bucket rate, so one bucket of fluid
        // carries what its bucket item emits.
        return inherited == null ? 0.0 : inherited.perSecond();
    }

    /** Units of radioactivity {@code stack} carries, given how much of it there is. */
    public static double of(FluidStack stack) {
        // Empty stacks return 0 before the data map lookup is reached.
        if (stack.isEmpty()) return 0.0;
        // Linear in volume: 250 mB of a fluid at 8 per bucket gives 250 / 1000 * 8 = 2.
        return stack.getAmount() / 1000.0 * perBucket(stack.getFluid());
    }
}
