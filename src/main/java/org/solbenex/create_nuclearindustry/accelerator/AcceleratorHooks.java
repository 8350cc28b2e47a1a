package org.solbenex.create_nuclearindustry.accelerator;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;

/**
 * Hooks the accelerator calls out to for integrations or addons. The
 * defaults do nothing.
 */
public final class AcceleratorHooks {

    /** Client-side tick of a controller. */
    public static Consumer<AcceleratorControllerBlockEntity> clientTick = be -> {};

    /** The accelerator's structure changed. */
    public static Consumer<AcceleratorControllerBlockEntity> onStructureChanged = be -> {};

    /** The controller was removed. */
    public static Consumer<AcceleratorControllerBlockEntity> onRemoved = be -> {};

    /** The beam tripped, with the cause. */
    public static BiConsumer<AcceleratorControllerBlockEntity, BeamTripCause> onTrip = (be, cause) -> {};

    /** Returning true keeps the beam from starting. */
    public static Predicate<AcceleratorControllerBlockEntity> startVeto = be -> false;

    private AcceleratorHooks() {}
}
