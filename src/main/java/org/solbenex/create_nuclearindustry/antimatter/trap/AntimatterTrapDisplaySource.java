/*
 * Supplies a Create display link with one line about a Penning trap: stored antimatter to two
 * decimals, capacity with none, and the translated field state. When no trap can be resolved, the
 * line is left empty.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

public class AntimatterTrapDisplaySource extends SingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        PenningTrapBlockEntity trap = trapOf(context);
        if (trap == null) {
            return EMPTY_LINE;
        }
        return Component.translatable("create_nuclearindustry.display_source.antimatter_trap.line",
                String.format(Locale.ROOT, "%.2f", trap.stored()),
                String.format(Locale.ROOT, "%.0f", trap.capacity()),
                Component.translatable(PenningTrapBlockEntity.stateKey(trap.state())));
    }

    /**
     * A source block entity that is itself the trap is used directly. Otherwise a trap block's
     * master lookup is asked, so a link aimed at any part of a multiblock still finds the trap;
     * anything else gives null.
     */
    private static PenningTrapBlockEntity trapOf(DisplayLinkContext context) {
        if (context.getSourceBlockEntity() instanceof PenningTrapBlockEntity trap) {
            return trap;
        }
        BlockState state = context.level().getBlockState(context.getSourcePos());
        if (state.getBlock() instanceof PenningTrapBlock block) {
            return block.master(context.level(), state, context.getSourcePos()).orElse(null);
        }
        return null;
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // Refreshes every 20 ticks, once a second.
        return 20;
    }

}
