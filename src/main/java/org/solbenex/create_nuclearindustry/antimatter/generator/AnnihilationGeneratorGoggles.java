/*
 * Appends the generator's goggles tooltip to a given list: a gold name header, then lines indented
 * by five spaces and coloured by state. It reads status, mode, throttle, chamber, field, buffer
 * and vial port from the block entity. Some lines are added only in certain states, and the
 * readout closes with an empty line.
 */
package org.solbenex.create_nuclearindustry.antimatter.generator;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;

/** Goggles readout for the generator: field plant, antimatter supply, and the power it is building. */
final class AnnihilationGeneratorGoggles {
    /**
     * Prefix joined to each line's key suffix.
     */
    private static final String K = "create_nuclearindustry.annihilation_generator.goggles.";

    private AnnihilationGeneratorGoggles() {
    }

    static void add(AnnihilationGeneratorBlockEntity be, List<Component> tip) {
        tip.add(Component.literal("    ").append(be.getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));
        String status = be.statusId();
        MutableComponent statusLine = Component.translatable(K + "status", Component.translatable(be.statusKey()));
        // The colour follows the status id; any id not listed shows gray.
        tip.add(line(statusLine,
                switch (status) {
                    case "running" -> ChatFormatting.GREEN;
                    case "standby", "short" -> ChatFormatting.YELLOW;
                    case "no_field", "quenching" -> ChatFormatting.RED;
                    default -> ChatFormatting.GRAY;
                }));
        AnnihilationModel.Mode model = be.effectiveMode();
        tip.add(line(Component.translatable(K + "mode", Component.translatable(GeneratorMode.langKey(model))),
                ChatFormatting.AQUA));
        // Shown when the effective model differs from the chosen mode.
        if (model != be.mode()) {
            tip.add(line(Component.translatable(K + "fe_disabled"), ChatFormatting.DARK_GRAY));
        }

        tip.add(line(Component.translatable(K + "throttle", fmt(be.throttle() * 100.0, 0),
                fmt(be.outputFraction() * 100.0, 0)), ChatFormatting.GRAY));
        tip.add(line(Component.translatable(K + "chamber", fmt(be.stored(), 3), fmt(be.capacity(), 0)),
                ChatFormatting.AQUA));

        // While burning, the field line uses the lit key when lit and stays gray; otherwise it
        // turns red when the field is failing.
        if (be.burning()) {
            tip.add(line(Component.translatable(be.lit() ? K + "field_lit" : K + "field", fmt(be.fieldStrength() * 100, 0)),
                    ChatFormatting.GRAY));
        } else {
            tip.add(line(Component.translatable(K + "field", fmt(be.fieldStrength() * 100, 0)),
                    be.fieldFailing() ? ChatFormatting.RED : ChatFormatting.GRAY));
        }
        tip.add(line(Component.translatable(K + "buffer", be.fieldBuffer().getEnergyStored(), be.fieldBufferMax()),
                ChatFormatting.GRAY));
        if (be.chamberState() == TrapState.QUENCHING) {
            // Quench ticks become seconds at 20 per second, so 50 ticks reads 2.5.
            tip.add(line(Component.translatable(K + "quench", fmt(be.quenchTicksLeft() / 20.0, 1)), ChatFormatting.RED));
        }
        // The energy line appears only for models that make energy.
        if (model.makesEnergy()) {
            tip.add(line(Component.translatable(K + "energy", be.feMade()), ChatFormatting.AQUA));
        }
        if (be.shortSupply()) {
            tip.add(line(Component.translatable(K + "short"), ChatFormatting.YELLOW));
        }

        ItemStack vial = be.vial();
        // An empty vial slot shows the port-empty line; otherwise the vial's antimatter is shown
        // to two decimals.
        if (vial.isEmpty()) {
            tip.add(line(Component.translatable(K + "port_empty"), ChatFormatting.DARK_GRAY));
        } else {
            tip.add(line(Component.translatable(K + "port", fmt(AntimatterVialItem.antimatter(vial), 2)),
                    ChatFormatting.GREEN));
        }

        // The trailing empty line separates this readout from whatever follows in the tooltip.
        tip.add(Component.empty());
    }

    private static Component line(Component text, ChatFormatting colour) {
        return Component.literal("     ").append(text).withStyle(colour);
    }

    private static String fmt(double value, int decimals) {
        // Builds the pattern from the count, so 3 decimals gives "%.3f"; Locale.ROOT fixes the
        // decimal point.
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }
}
