// Stand-in for the host: NeoForge's fluid transfer helpers.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** Moves up to maxAmount from source to destination; returns what moved (what would move, when not doTransfer). */
    public static FluidStack tryFluidTransfer(IFluidHandler fluidDestination, IFluidHandler fluidSource, int maxAmount, boolean doTransfer) {
        FluidStack drainable = fluidSource.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) {
            return FluidStack.EMPTY;
        }
        int fillable = fluidDestination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) {
            return FluidStack.EMPTY;
        }
        FluidStack toMove = drainable.copyWithAmount(fillable);
        if (!doTransfer) {
            return toMove;
        }
        FluidStack drained = fluidSource.drain(toMove, IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            return FluidStack.EMPTY;
        }
        int filled = fluidDestination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        return drained.copyWithAmount(filled);
    }

    /** The fluid handler of an item stack; none here, as no item fluid capability is registered in this host. */
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack itemStack) {
        return Optional.empty();
    }

    /** Fills or empties the held container from the handler; false here, as no held item has a fluid handler (see above). */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        return false;
    }
}
