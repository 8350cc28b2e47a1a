package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import java.util.function.Consumer;

/**
 * Indirection that keeps client-only code out of the common classes' reference
 * tree: {@link ContainmentMonitorBlockEntity} only calls the hook, and the
 * client side may replace it.
 */
public final class ContainmentClientHooks {
    /** Client-side tick for a monitor; a no-op until the client installs one. */
    public static Consumer<ContainmentMonitorBlockEntity> monitorClientTick = monitor -> { };

    /**
     * Never instantiated; the class only carries the static hook.
     */
    private ContainmentClientHooks() {
    }
}
