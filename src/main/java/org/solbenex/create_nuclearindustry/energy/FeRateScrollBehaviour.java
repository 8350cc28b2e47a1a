/*
 * Provides the generator's rate setting: a Create scroll-value behaviour limited to 0..MAX, with
 * compact slider labels and a two-row board whose (row, step) pairs map to FE/tick through
 * toValue. getValueSettings turns a stored value back into the pair that reproduces it, or into
 * the nearest coarse step otherwise. setValueSettings writes a chosen pair back as a value.
 * longText is also used by the generator's goggle tooltip.
 */
package org.solbenex.create_nuclearindustry.energy;

import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A {@link ScrollValueBehaviour} measured in FE/tick, edited on a two-row
 * config board: the fine row goes up to 100 kFE in 1 kFE steps, the coarse
 * row up to the 1 MFE ceiling in 10 kFE steps.
 */
public class FeRateScrollBehaviour extends ScrollValueBehaviour {

    /** Highest configurable rate (FE/tick). */
    public static final int MAX = 1_000_000;

    /**
     * Each row has 100 steps; times FINE that gives 100,000, and times COARSE it gives 1,000,000.
     */
    private static final int STEPS = 100;
    private static final int FINE = 1_000;
    private static final int COARSE = 10_000;

    public FeRateScrollBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(label, be, slot);
        between(0, MAX);
        withFormatter(FeRateScrollBehaviour::shortText);
    }

    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        return new ValueSettingsBoard(label, STEPS, 10,
                ImmutableList.of(Component.translatable("create_nuclearindustry.creative_rf_generator.row.fine"),
                        Component.translatable("create_nuclearindustry.creative_rf_generator.row.coarse")),
                new ValueSettingsFormatter(this::formatSettings));
    }

    @Override
    public void setValueSettings(Player player, ValueSettings settings, boolean ctrlDown) {
        // The feedback sound only plays when the selection actually changes. ctrlDown is ignored.
        if (!settings.equals(getValueSettings()))
            playFeedbackSound(this);
        setValue(toValue(settings.row(), settings.value()));
    }

    @Override
    public ValueSettings getValueSettings() {
        int v = getValue();
        // Whole thousands up to 100,000 map exactly onto the fine row. Example: 100,000 becomes
        // row 0, step 100.
        if (v <= 100_000 && v % FINE == 0)
            return new ValueSettings(0, v / FINE);
        // Other values round to the nearest 10,000. Example: 255,000 gives 25.5, which rounds to
        // step 26 and is shown as 260,000. 1,500 rounds to step 0.
        return new ValueSettings(1, Math.round(v / (float) COARSE));
    }

    public MutableComponent formatSettings(ValueSettings settings) {
        return Component.literal(FeRateScrollBehaviour.longText(toValue(settings.row(), settings.value())) + " FE/t");
    }

    public static int toValue(int row, int value) {
        // The step is clamped to 0..100. Any row other than 0 uses COARSE. Example: row 1, step
        // 100 gives 1,000,000, which is exactly MAX.
        int steps = Math.max(0, Math.min(STEPS, value));
        return Math.min(MAX, steps * (row == 0 ? FINE : COARSE));
    }

    /** Compact label for the slider box. */
    static String shortText(int value) {
        // Division truncates: 1,000,000 shows as "1M", 250,000 as "250k", 1,500 as "1k", and 999
        // as "999".
        if (value >= MAX) return (value / MAX) + "M";
        if (value >= 1000) return (value / 1000) + "k";
        return Integer.toString(value);
    }

    /** "1,920,000" style grouping used in the config board and goggles. */
    static String longText(int value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    @Override
    public String getClipboardKey() {
        // This key tags the value when it is copied with Create's clipboard.
        return "FE";
    }

}
