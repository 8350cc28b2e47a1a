/*
 * Builds the goggle tooltip for an antiproton injector: a gold header with the block name, then
 * coloured lines for arming, readiness verdict, stored dose, energy buffer and trap field. It
 * follows these with conditional lines for a quench, a cooldown, a missing tokamak and a filled
 * vial port. Every value comes from the injector's accessors. Every detail line goes through
 * line() for indent and colour, and numbers go through fmt().
 */
package org.solbenex.create_nuclearindustry.antimatter.injector;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;

final class AntiprotonInjectorGoggles {

    /**
     * Prefix shared by the tooltip's own translation keys, which are built as K plus a suffix such
     * as "dose".
     */
    private static final String K = "create_nuclearindustry.antiproton_injector.goggles.";

    private AntiprotonInjectorGoggles() {
    }

    static void add(AntiprotonInjectorBlockEntity injector, List<Component> tooltip) {
        // The header is indented four spaces, one less than the five that line() gives each detail
        // line, so details sit under it.
        tooltip.add(Component.literal("    ")
                .append(injector.getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        // The arming line is gold when armed and gray otherwise, whatever the arming mode shown
        // inside it.
        tooltip.add(line(Component.translatable(K + "arming",
                        Component.translatable(AntiprotonInjectorBlockEntity.armingKey(injector.arming())),
                        Component.translatable(injector.armed() ? K + "armed" : K + "disarmed")),
                injector.armed() ? ChatFormatting.GOLD : ChatFormatting.GRAY));

        InjectorModel.Verdict verdict = injector.verdict();
        // A switch expression over an enum must cover every constant, so a new
        // InjectorModel.Verdict value will not compile until it gets a colour here.
        tooltip.add(line(Component.translatable(AntiprotonInjectorBlockEntity.verdictKey(verdict)),
                switch (verdict) {
                    case READY -> ChatFormatting.GREEN;
                    case COOLDOWN, LOW_DENSITY, LOW_CONFINEMENT -> ChatFormatting.YELLOW;
                    case NO_DOSE, NO_POWER -> ChatFormatting.RED;
                    case SAFE, WAITING, IGNITED -> ChatFormatting.GRAY;
                }));

        // A dose count of Integer.MAX_VALUE is shown as the infinity sign; zero or fewer doses
        // turns the line red.
        int shots = injector.doses();
        tooltip.add(line(Component.translatable(K + "dose",
                        fmt(injector.stored(), 2), fmt(injector.capacity(), 0),
                        shots == Integer.MAX_VALUE ? "\u221e" : Integer.toString(shots), fmt(injector.dose(), 2)),
                shots > 0 ? ChatFormatting.AQUA : ChatFormatting.RED));

        // The energy line turns yellow once the buffer holds less than one shot's FE.
        tooltip.add(line(Component.translatable(K + "energy",
                        injector.buffer().getEnergyStored(), injector.bufferMax(), injector.shotFe()),
                injector.buffer().getEnergyStored() >= injector.shotFe() ? ChatFormatting.GRAY : ChatFormatting.YELLOW));

        TrapState state = injector.state();
        tooltip.add(line(Component.translatable(K + "field",
                        Component.translatable(PenningTrapBlockEntity.stateKey(state))),
                switch (state) {
                    case STABLE -> ChatFormatting.GREEN;
                    case LOW_POWER -> ChatFormatting.YELLOW;
                    case QUENCHING -> ChatFormatting.RED;
                    case OFFLINE -> ChatFormatting.GRAY;
                }));
        if (state == TrapState.QUENCHING) {
            // Ticks become seconds at 20 per second, so 35 ticks left prints as "1.8".
            tooltip.add(line(Component.translatable(K + "quench", fmt(injector.quenchTicksLeft() / 20.0, 1)),
                    ChatFormatting.RED));
        }

        if (injector.coolingDown()) {
            tooltip.add(line(Component.translatable(K + "cooldown", fmt(injector.cooldownTicks() / 20.0, 1)),
                    ChatFormatting.YELLOW));
        }

        if (!injector.inTokamak()) {
            tooltip.add(line(Component.translatable(K + "no_tokamak"), ChatFormatting.RED));
        }

        ItemStack vial = injector.vial();
        // The port line appears only while a vial sits in the injector.
        if (!vial.isEmpty()) {
            tooltip.add(line(Component.translatable(K + "port", fmt(AntimatterVialItem.antimatter(vial), 2)),
                    ChatFormatting.GREEN));
        }
    }

    /**
     * withStyle is applied after append, so the colour covers the indent and the text.
     */
    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    /**
     * The format string is built per call, so fmt(3.456, 2) uses "%.2f" and gives "3.46";
     * Locale.ROOT keeps the decimal point a dot in any locale.
     */
    private static String fmt(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

}
