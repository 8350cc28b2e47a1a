/*
 * Turns an annihilation generator into one Display Link line holding its status, output
 * percentage, effective mode and stored antimatter, and gives an empty line for any other source
 * block. Labeling is allowed, and the line refreshes passively every 20 ticks.
 */
package org.solbenex.create_nuclearindustry.antimatter.generator;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The generator on a Display Link.
 *
 * <p>A single line: status, the output percentage, the effective mode, and the antimatter
 * sitting in the trap.
 */
public class AnnihilationGeneratorDisplaySource extends SingleLineDisplaySource {
    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        // Any source block other than the generator yields EMPTY_LINE.
        if (!(context.getSourceBlockEntity() instanceof AnnihilationGeneratorBlockEntity generator)) return EMPTY_LINE;
        // Locale.ROOT keeps the decimal point fixed whatever the system locale; an output fraction
        // of 0.5 shows as 50, and stored antimatter keeps three decimals.
        return Component.translatable("create_nuclearindustry.display_source.annihilation_generator.line",
                Component.translatable(generator.statusKey()),
                String.format(Locale.ROOT, "%.0f", generator.outputFraction() * 100.0),
                Component.translatable(GeneratorMode.langKey(generator.effectiveMode())),
                String.format(Locale.ROOT, "%.3f", generator.stored()));
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // 20 ticks is one second at the normal game tick rate.
        return 20;
    }
}
