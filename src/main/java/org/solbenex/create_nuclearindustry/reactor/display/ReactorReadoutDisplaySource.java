/*
 * Turns each ReactorReadout into a Create Display Link single-line source. The of factory picks a
 * Numeric or Text source from readout.numeric(). Both subclasses pass provideLine to the shared
 * line helper, both allow labeling, and both report a passive refresh of 20 ticks. The helper
 * turns the link's source block entity into a reactor through ReactorReadout.reactorOf and asks
 * the readout for the text.
 */
package org.solbenex.create_nuclearindustry.reactor.display;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.NumericSingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/**
 * A Create Display-Link single-line source backed by a {@link ReactorReadout}: numeric readouts
 * get a numeric source, the others a text source.
 */
public final class ReactorReadoutDisplaySource {

    private ReactorReadoutDisplaySource() {
    }

    /** A source for {@code readout} — numeric for numeric readouts, text otherwise. */
    public static SingleLineDisplaySource of(ReactorReadout readout) {
        return readout.numeric() ? new Numeric(readout) : new Text(readout);
    }

    /**
     * A source that turns into no reactor gets the translated no_reactor message, for example a
     * sensor whose getLinkedReactor is empty. A linked but unformed reactor still goes through
     * read, which gives "-" or the status text.
     */
    private static MutableComponent line(ReactorReadout readout, DisplayLinkContext context) {
        return ReactorReadout.reactorOf(context.getSourceBlockEntity())
                .<MutableComponent>map(readout::read)
                .orElseGet(() -> ReactorText.display("no_reactor"));
    }

    /** The numeric variant, refreshed every second. */
    private static final class Numeric extends NumericSingleLineDisplaySource {
        private final ReactorReadout readout;

        private Numeric(ReactorReadout readout) {
            this.readout = readout;
        }

        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            return line(readout, context);
        }

        @Override
        protected boolean allowsLabeling(DisplayLinkContext context) {
            return true;
        }

        @Override
        public int getPassiveRefreshTicks() {
            return 20;
        }
    }

    /**
     * Used for the non-numeric readouts, such as the status or the reactivity breakdown. It
     * extends the plain SingleLineDisplaySource but otherwise behaves like Numeric.
     */
    private static final class Text extends SingleLineDisplaySource {
        private final ReactorReadout readout;

        private Text(ReactorReadout readout) {
            this.readout = readout;
        }

        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            return line(readout, context);
        }

        @Override
        protected boolean allowsLabeling(DisplayLinkContext context) {
            return true;
        }

        @Override
        public int getPassiveRefreshTicks() {
            return 20;
        }
    }
}
