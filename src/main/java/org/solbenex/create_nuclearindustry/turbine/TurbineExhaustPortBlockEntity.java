/*
 * A turbine port that is always in output mode, whatever its block state, and takes its tier from
 * the linked controller. When it is linked, the inherited tick pushes fluid from the controller's
 * condensate side into neighbouring handlers, at up to the tier's per-port rate. Its goggle
 * tooltip replaces the generic port text.
 */
package org.solbenex.create_nuclearindustry.turbine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

public class TurbineExhaustPortBlockEntity extends TurbinePortBlockEntity {

    public TurbineExhaustPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.TURBINE_EXHAUST_PORT.get(), pos, state);
    }

    @Override
    protected TurbineTier tier() {
        // Using the controller's tier keeps the per-port transfer rate in step with the turbine.
        // With no linked controller the port falls back to STEAM.
        return controller().map(AbstractTurbineControllerBlockEntity::tier).orElse(TurbineTier.STEAM);
    }

    // The exhaust port only ever pushes fluid out.
    @Override
    protected ReactorFluidPortMode mode() {
        return ReactorFluidPortMode.OUTPUT;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.turbine_exhaust_port")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("  Exhaust steam out, for a cooling tower")
                .withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.literal("  The turbine makes twice the power")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("  Status: " + (isLinked() ? "Linked" : "No turbine"))
                .withStyle(isLinked() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }
}
