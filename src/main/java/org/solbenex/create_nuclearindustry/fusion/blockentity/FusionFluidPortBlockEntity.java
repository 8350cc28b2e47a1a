/*
 * Exposes the linked tokamak controller's coolant tank as a fill-only handler and its plasma-steam
 * tank as a drain-only handler. The port's MODE blockstate decides which of the two the inherited
 * forwarding handler uses. Both handlers look up the controller with controller() on every call.
 * With no link, they report empty contents and zero capacity, and they move no fluid. Bucket use
 * goes through the same mode-forwarding handler as neighbour transfers.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFluidPortBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/** Coolant in; plasma-steam out. */
public class FusionFluidPortBlockEntity extends TokamakPortBlockEntity {

    /**
     * Drain stays at the base class's EMPTY, so coolant that goes in cannot be pulled back out
     * through this port.
     */
    private final IFluidHandler coolantIn = new ControllerFluidHandler() {
        @Override
        public FluidStack getFluidInTank(int tank) {
            // The copy keeps callers from changing the stack stored in the controller's tank.
            return controller().map(c -> c.getCoolantTank().getFluid().copy()).orElse(FluidStack.EMPTY);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return NuclearFluidHelper.isTokamakCoolant(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Non-coolant is refused before the tank is reached, so the result is 0 for both
            // SIMULATE and EXECUTE.
            if (!NuclearFluidHelper.isTokamakCoolant(resource)) return 0;
            return controller().map(c -> c.getCoolantTank().fill(resource, action)).orElse(0);
        }
    };

    /**
     * Fill stays at the base class's 0. The base drain(FluidStack) compares the request with the
     * steam reported here and then calls this drain(int), so a request for any other fluid gets
     * EMPTY.
     */
    private final IFluidHandler steamOut = new ControllerFluidHandler() {
        @Override
        public FluidStack getFluidInTank(int tank) {
            return controller().map(c -> c.getPlasmaSteamTank().getFluid().copy()).orElse(FluidStack.EMPTY);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return false; // never accepts
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return controller().map(c -> c.getPlasmaSteamTank().drain(maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    };

    public FusionFluidPortBlockEntity(BlockPos pos, BlockState state) {
        // A controller only counts as owner when its structure contains this position.
        super(AllNuclearEntities.FUSION_FLUID_PORT.get(), pos, state, TokamakStructure::containsFluidPort);
    }

    @Override
    protected ReactorFluidPortMode getMode() {
        // Read on each call, so switching the block's mode changes the exposed handler at once.
        return getBlockState().getValue(FusionFluidPortBlock.MODE);
    }

    @Override
    protected IFluidHandler inputHandler() {
        return coolantIn;
    }

    @Override
    protected IFluidHandler outputHandler() {
        return steamOut;
    }

    @Override
    protected Component portName() {
        return Component.translatable("block.create_nuclearindustry.fusion_fluid_port");
    }

    @Override
    protected Component modeDescription(ReactorFluidPortMode mode) {
        // Any mode other than INPUT gets the steam-output text.
        return Component.translatable(mode == ReactorFluidPortMode.INPUT
                ? "create_nuclearindustry.tokamak.port.coolant_input"
                : "create_nuclearindustry.tokamak.port.steam_output");
    }

    /** Held buckets interact with the handler of the port's current mode. */
    public boolean tryBucketInteraction(Player player,
                                        InteractionHand hand) {
        // The direction is ignored, so null is accepted. In INPUT mode a bucket can only pour
        // coolant in, and in OUTPUT mode it can only take steam out.
        return FluidUtil.interactWithFluidHandler(player, hand, getFluidHandler(null));
    }
}
