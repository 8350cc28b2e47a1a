package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;

/**
 * Goggle logic for the trap:
 * <ol>
 *   <li>Header (block name, gold).</li>
 *   <li>Stored ng / capacity and fill %.</li>
 *   <li>State (STABLE / LOW POWER / QUENCHING / OFFLINE), coloured by state.</li>
 *   <li>Field strength and demand.</li>
 *   <li>Energy buffer.</li>
 *   <li>Quench time left, or estimated time to failure when one is in sight.</li>
 *   <li>The vial port: contents and mode.</li>
 * </ol>
 */
final class PenningTrapGoggles {

    /**
     * Prefix for all goggle lang keys; each line appends its own suffix.
     */
    private static final String K = "create_nuclearindustry.penning_trap.goggles.";

    private PenningTrapGoggles() { }

    static void add(PenningTrapBlockEntity trap, List<Component> tooltip) {
        PenningTrapModel.Params p = trap.params();
        TrapState state = trap.state();

        // Header.
        tooltip.add(Component.literal("    ")
                .append(trap.getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        // Stored.
        tooltip.add(line(Component.translatable(K + "stored",
                fmt2(trap.stored()),
                fmt0(p.capacity()),
                fmt0(PenningTrapModel.fill(p, trap.stored()) * 100)), ChatFormatting.AQUA));

        // State.
        MutableComponent stateLine = Component.translatable(K + "state",
                Component.translatable(PenningTrapBlockEntity.stateKey(state)));
        ChatFormatting stateColor = switch (state) {
            case STABLE -> ChatFormatting.GREEN;
            case LOW_POWER -> ChatFormatting.YELLOW;
            case QUENCHING -> ChatFormatting.RED;
            case OFFLINE -> ChatFormatting.GRAY;
        };
        tooltip.add(line(stateLine, stateColor));

        // Field — the live number plus the draw it is built to.
        tooltip.add(line(Component.translatable(K + "field",
                fmt0(trap.fieldStrength() * 100), fmt1(trap.demand())), ChatFormatting.GRAY));

        // Energy buffer.
        tooltip.add(line(Component.translatable(K + "energy",
                trap.buffer().getEnergyStored(), trap.buffer().getMaxEnergyStored()), ChatFormatting.GRAY));

        // Time to failure.
        if (state == TrapState.QUENCHING) {
            // Quench ticks are divided by 20, the game tick rate, to show seconds.
            tooltip.add(line(Component.translatable(K + "quench",
                    fmt1(trap.quenchTicksLeft() / 20.0)), ChatFormatting.RED));
        } else if (PenningTrapModel.loaded(trap.stored())) {
            int t = trap.ticksToAnnihilation();
            // MAX_VALUE means no failure is in sight, and the line is left out.
            if (t != Integer.MAX_VALUE) {
                tooltip.add(line(Component.translatable(K + "time_left",
                        fmt1(t / 20.0)),
                        t < 400 ? ChatFormatting.RED : ChatFormatting.YELLOW));
            }
        }

        // Vial port — contents and mode.
        ItemStack port = trap.vial();
        Component modeName = Component.translatable(trap.mode().langKey());
        if (port.isEmpty()) {
            tooltip.add(line(Component.translatable(K + "port_empty", modeName), ChatFormatting.DARK_GRAY));
        } else {
            double held = AntimatterVialItem.antimatter(port);
            tooltip.add(line(Component.translatable(K + "port", fmt2(held), modeName), ChatFormatting.GREEN));
        }
    }

    // ── formatting helpers ───────────────────────────────────────────────────

    private static Component line(Component text, ChatFormatting c) {
        return Component.literal("     ").append(text).withStyle(c);
    }

    private static String fmt0(double v) { return String.format(Locale.ROOT, "%.0f", v); }
    private static String fmt1(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    private static String fmt2(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
