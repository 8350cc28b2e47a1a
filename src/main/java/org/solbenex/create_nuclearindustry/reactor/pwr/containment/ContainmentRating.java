package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * Containment strength (in bar) of a block, as a datapack data map.
 *
 * Blocks without an entry still count as wall ({@link #DEFAULT_SOLID}).
 *
 * <p>Indestructible blocks (bedrock, barriers...) are read from the game's own
 * {@code destroySpeed < 0} rather than listed here.
 */
public record ContainmentRating(float bar) {

    /**
     * A rating must lie between 1 and 10,000 bar, or the data map entry fails to decode.
     */
    public static final Codec<ContainmentRating> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(Codec.floatRange(1f, 10_000f).fieldOf("bar").forGetter(ContainmentRating::bar))
            .apply(instance, ContainmentRating::new));

    public static final DataMapType<Block, ContainmentRating> TYPE = DataMapType.builder(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "containment_rating"),
            Registries.BLOCK, CODEC).build();

    /** Rating of a breakable block without an entry, in bar. */
    public static final double DEFAULT_SOLID = 1.5;

    /** Rating of the block in bar: {@link Double#POSITIVE_INFINITY} if it can't
     *  be broken, own entry if it has one, DEFAULT_SOLID otherwise. */
    public static double of(BlockState state, BlockGetter level, BlockPos pos) {
        float destroy = state.getDestroySpeed(level, pos);
        // A negative destroy speed marks a block that cannot be broken, and it returns infinity
        // before any data map lookup.
        if (destroy < 0f) return Double.POSITIVE_INFINITY;
        ContainmentRating rating = state.getBlockHolder().getData(TYPE);
        // Blocks without an entry fall back to 1.5 bar.
        return rating != null ? rating.bar() : DEFAULT_SOLID;
    }
}
