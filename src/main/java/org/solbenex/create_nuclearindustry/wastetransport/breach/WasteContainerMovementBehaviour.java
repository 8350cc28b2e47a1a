package org.solbenex.create_nuclearindustry.wastetransport.breach;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * Movement behaviour shared by the waste transport pieces, for fluids and solids.
 *
 * <p>It does all of its job on the tick — both sides:</p>
 * <ul>
 *   <li><b>Server</b> feeds the {@link ContraptionWasteEmitter} and lets broken cylinders leak.</li>
 *   <li><b>Client</b> drips the dust particles if it has open cylinders — cosmetic only.</li>
 * </ul>
 * An emitter that stops being updated goes stale on its own (see {@link ContraptionWasteEmitter}).
 */
public class WasteContainerMovementBehaviour implements MovementBehaviour {

    /** How often, in ticks, the server recomputes the emission and leaks. */
    private static final int INTERVAL = 20;

    @Override
    public boolean mustTickWhileDisabled() {
        // Keeps emission and leaks running even when the contraption is disabled.
        return true;
    }

    @Nullable
    @Override
    public ItemStack canBeDisabledVia(MovementContext context) {
        // Returning null means no item can disable this behaviour.
        return null;
    }

    @Override
    public void tick(MovementContext context) {
        MountedWasteStorage storage = storageOf(context);

        if (context.world.isClientSide) {
            // Dust particles are drawn on the client only.
            if (storage != null && storage.isBreached() && context.position != null) {
                // The client returns before the interval gate, so a drip is attempted every tick.
                BreachEffects.drip(context.world, context.position, context.world.random);
            }
            return;
        }
        if (!(context.world instanceof ServerLevel level)) {
            return;
        }

        // Offsetting by the local position spreads blocks over different ticks; floorMod stays
        // non-negative for negative hash codes.
        if (Math.floorMod(level.getGameTime() + context.localPos.hashCode(), INTERVAL) != 0) {
            return;
        }

        AbstractContraptionEntity entity = context.contraption.entity;
        if (entity != null) {
            // Recompute the emission and origin from the state of every cylinder.
            ContraptionWasteEmitter.update(entity);
        }

        // A broken cylinder leaks while moving: particles along the track and, if it is liquid,
        // also some of its content.
        if (storage != null && storage.isBreached() && context.position != null) {
            BlockPos where = BlockPos.containing(context.position);
            // Runs on the 20-tick beat, matching the per-second rates in BreachModel.
            BreachEffects.leak(level, where, storage.activity());
            if (storage instanceof MountedFluidStorage fluid) {
                // Only the first tank is read for the amount to leak.
                int amount = fluid.getFluidInTank(0).getAmount();
                storage.leak(BreachModel.fluidLeakPerSecond(amount, WasteTransportConfig.breachLeakFactor));
            }
        }
    }

    @Override
    public void stopMoving(MovementContext context) {
        // Server only: drop the emitter without recomputing.
        if (!context.world.isClientSide && context.contraption.entity != null) {
            // Without this the emitter would linger until it went stale, 60 ticks later.
            ContraptionWasteEmitter.forget(context.contraption.entity);
        }
    }

    /**
     * Reads whichever mounted storage is a waste storage, item storage first, then fluid storage.
     * When the storages are not available they throw, which counts as none.
     */
    @Nullable
    private static MountedWasteStorage storageOf(MovementContext context) {
        // Item storage takes priority; a block exposing both is treated as its item side.
        try {
            MountedItemStorage items = context.getItemStorage();
            if (items instanceof MountedWasteStorage waste) {
                return waste;
            }
            MountedFluidStorage fluids = context.getFluidStorage();
            return fluids instanceof MountedWasteStorage waste ? waste : null;
        } catch (IllegalStateException notYetSynced) {
            // Not available yet: the next beat tries again.
            return null;
        }
    }
}
