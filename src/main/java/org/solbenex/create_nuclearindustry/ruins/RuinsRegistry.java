/*
 * Holds a deferred register of structure types with a single entry, nuclear_ruin, whose type hands
 * out NuclearRuinStructure.CODEC. register attaches that deferred register to the mod event bus,
 * after which the NUCLEAR_RUIN holder resolves.
 */
package org.solbenex.create_nuclearindustry.ruins;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.NuclearFeature;

/**
 * Registry side of the ruins subsystem: a single {@link StructureType} whose
 * codec serves all three kinds.
 */
public final class RuinsRegistry implements NuclearFeature {

    public static final RuinsRegistry INSTANCE = new RuinsRegistry();

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "create_nuclearindustry");

    /**
     * The outer lambda is the registry supplier; the inner one is the StructureType itself, whose
     * codec method returns the shared codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<NuclearRuinStructure>> NUCLEAR_RUIN =
            STRUCTURE_TYPES.register("nuclear_ruin", () -> () -> NuclearRuinStructure.CODEC);

    private RuinsRegistry() {
    }

    @Override
    public void register(IEventBus modEventBus) {
        // Must run once on the mod bus before any NUCLEAR_RUIN.get() call.
        STRUCTURE_TYPES.register(modEventBus);
    }
}
