/*
 * Registers the data components stored on the mod's items. Each pairs a persistent codec, used
 * when the stack is saved, with a stream codec, used when it is sent to clients; both must
 * describe the same type for a stack to survive both paths. The holders resolve only once the
 * register has fired, so code reading a component from a stack needs that registration to have
 * run.
 */
package org.solbenex.create_nuclearindustry;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;

/**
 * The shared data component register and the components of the base items. Every component is
 * saved with the stack and synced to the client.
 */
public final class AllNuclearDataComponents {

    /**
     * Registered before the items: RtgPelletItem reads RTG_CHARGE while it is constructed.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("create_nuclearindustry");

    /** Enrichment of a uranium stack, as the percentage of U-235. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> ENRICHMENT =
            DATA_COMPONENTS.registerComponentType("enrichment", builder -> builder
                    .persistent(Codec.FLOAT)
                    .networkSynchronized(ByteBufCodecs.FLOAT));

    /** Charge left in a radioisotope pellet. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> RTG_CHARGE =
            DATA_COMPONENTS.registerComponentType("rtg_charge", builder -> builder
                    .persistent(Codec.FLOAT)
                    .networkSynchronized(ByteBufCodecs.FLOAT));

    /** Antimatter held in a vial. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> ANTIMATTER =
            DATA_COMPONENTS.registerComponentType("antimatter", builder -> builder
                    .persistent(Codec.DOUBLE)
                    .networkSynchronized(ByteBufCodecs.DOUBLE));

    /**
     * Saved as a plain int but sent as a variable-length int, which takes fewer bytes for small
     * non-negative values; negative values still round-trip, only in more bytes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VIAL_CHARGE =
            DATA_COMPONENTS.registerComponentType("vial_charge", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The control room block a linker is bound to, with its dimension. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKED_TARGET =
            DATA_COMPONENTS.registerComponentType("linked_target", builder -> builder
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    /**
     * Both codecs come from TacticalLink itself, so a change to its fields has to be matched in
     * CODEC and STREAM_CODEC together, or saved and synced stacks will not agree.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TacticalLink>> TACTICAL_LINK =
            DATA_COMPONENTS.registerComponentType("tactical_link", builder -> builder
                    .persistent(TacticalLink.CODEC)
                    .networkSynchronized(TacticalLink.STREAM_CODEC));

    /**
     * A bare BlockPos with no dimension, unlike LINKED_TARGET's GlobalPos, so a stack carrying it
     * does not record which level the position belongs to.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> TARGET_POS =
            DATA_COMPONENTS.registerComponentType("target_pos", builder -> builder
                    .persistent(BlockPos.CODEC)
                    .networkSynchronized(BlockPos.STREAM_CODEC));

    /** The fissile load of a warhead or shell. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WarheadLoad>> WARHEAD_LOAD =
            DATA_COMPONENTS.registerComponentType("warhead_load", builder -> builder
                    .persistent(WarheadLoad.CODEC)
                    .networkSynchronized(WarheadLoad.STREAM_CODEC));

    /**
     * Static holder only; never instantiated.
     */
    private AllNuclearDataComponents() {
    }
}
