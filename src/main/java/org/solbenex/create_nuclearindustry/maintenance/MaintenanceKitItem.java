/*
 * Lets a player spend a Maintenance Kit to restore health to a worn machine or container. useOn()
 * runs only on the server. It hands the clicked position to service(), shows a hint keyed by the
 * resulting Outcome, and on success plays a sound, grants an advancement and costs one durability
 * point. service() tries a waste container first, then a rocket engine, then a reactor, steam
 * generator or turbine found through machineAt(). A machine is repaired only when it reports
 * itself stopped.
 */
package org.solbenex.create_nuclearindustry.maintenance;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.RocketEngineBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.breach.WasteContainer;

/**
 * The Maintenance Kit: used on a {@link WasteContainer}, a {@link RocketEngineBlockEntity}, or a {@link ReactorBlockEntity},
 * {@link SteamGeneratorControllerBlockEntity} or {@link AbstractTurbineControllerBlockEntity}, it gives worn parts health back.
 * Machines are only mended while stopped; otherwise the kit says so. Each successful use costs one point of durability.
 */
public class MaintenanceKitItem extends Item {

    /**
     * Prefix for translation keys; an outcome id or "hint" is appended, e.g.
     * "item.create_nuclearindustry.maintenance_kit.not_stopped".
     */
    private static final String KEY = "item.create_nuclearindustry.maintenance_kit.";

    public MaintenanceKitItem(final Properties properties) {
        super(properties);
    }

    /** How a use of the kit went, for the player's hint line. */
    public enum Outcome {
        MENDED,
        NOTHING_TO_DO,
        NOT_STOPPED,
        NO_MACHINE;

        /**
         * The lower-case constant name is the translation key suffix; NOTHING_TO_DO gives
         * "nothing_to_do".
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS; // swing the arm; the repair happens server-side
        }
        // The amount of health restored comes from the baked config, which the spec keeps between
        // 0.01 and 1.0.
        Outcome outcome = service(level, context.getClickedPos(), MaintenanceConfig.kitRepair);
        Player player = context.getPlayer();
        // The context's player can be null, so both the hint and the durability cost are guarded.
        if (player != null) {
            player.displayClientMessage(Component.translatable(KEY + outcome.id())
                    .withStyle(outcome == Outcome.MENDED ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        }
        // A click that hits no machine returns PASS, so the click counts as unhandled. A machine
        // that is running or needs no work returns FAIL. Neither result costs durability.
        if (outcome != Outcome.MENDED) {
            return outcome == Outcome.NO_MACHINE ? InteractionResult.PASS : InteractionResult.FAIL;
        }
        level.playSound(null, context.getClickedPos(), SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.8f, 1.1f);
        NuclearAdvancements.award(player, NuclearEvent.MAINTENANCE_DONE);
        if (player != null) {
            // The durability cost is charged to the slot of the hand that used the kit.
            context.getItemInHand().hurtAndBreak(1, player, context.getHand() == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.CONSUME;
    }

    /** The kit's work at a block, without the use/hint/advancement bookkeeping. */
    public static Outcome service(final Level level, final BlockPos pos, final double amount) {
        // A waste container is checked first and its own repair picks the outcome, so a container
        // never reaches the machine lookup.
        if (level.getBlockEntity(pos) instanceof WasteContainer container) {
            return container.repair(amount);
        }
        if (level.getBlockEntity(pos) instanceof RocketEngineBlockEntity engine) {
            boolean idle = engine.idleForRepair();
            // Because && short-circuits, repair() is never called on an engine that is not idle;
            // that case gives NOT_STOPPED whatever state the engine is in.
            boolean mendedEngine = idle && engine.repair(amount);
            return idle ? (mendedEngine ? Outcome.MENDED : Outcome.NOTHING_TO_DO) : Outcome.NOT_STOPPED;
        }
        MultiblockController machine = machineAt(level, pos);
        if (machine == null) {
            return Outcome.NO_MACHINE;
        }
        boolean stopped;
        boolean mended;
        if (machine instanceof ReactorBlockEntity reactor) {
            // A reactor counts as stopped only during a refuelling outage, while generators and
            // turbines use their own idleForRepair() check.
            stopped = reactor.inOutage();
            mended = stopped && reactor.repair(amount);
        } else if (machine instanceof SteamGeneratorControllerBlockEntity generator) {
            stopped = generator.idleForRepair();
            mended = stopped && generator.repair(amount);
        } else if (machine instanceof AbstractTurbineControllerBlockEntity turbine) {
            stopped = turbine.idleForRepair();
            mended = stopped && turbine.repair(amount);
        } else {
            return Outcome.NO_MACHINE;
        }
        // The outcome follows from two checks. Stopped and repaired gives MENDED. Stopped but
        // repair() returning false gives NOTHING_TO_DO. Not stopped gives NOT_STOPPED.
        return stopped ? (mended ? Outcome.MENDED : Outcome.NOTHING_TO_DO) : Outcome.NOT_STOPPED;
    }

    /**
     * The reactor, steam generator or turbine whose controller sits at {@code pos} or whose bounds contain it.
     *
     * @return the machine at {@code pos}, or {@code null}
     */
    @Nullable
    public static MultiblockController machineAt(final Level level, final BlockPos pos) {
        // Returns the first reactor, steam generator or turbine among the controllers affecting
        // pos whose controller block is at pos or whose interestBounds contain it. Other
        // controller kinds are skipped, and later matches are never looked at.
        for (MultiblockController controller : MultiblockRegistry.affecting(level, pos)) {
            boolean kind = controller instanceof ReactorBlockEntity || controller instanceof SteamGeneratorControllerBlockEntity
                    || controller instanceof AbstractTurbineControllerBlockEntity;
            if (kind && (controller.getBlockPos().equals(pos) || controller.interestBounds().isInside(pos))) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> tooltip,
            final TooltipFlag flag) {
        // The tooltip is one gray hint line, the same for every stack and flag.
        tooltip.add(Component.translatable(KEY + "hint").withStyle(ChatFormatting.GRAY));
    }
}
