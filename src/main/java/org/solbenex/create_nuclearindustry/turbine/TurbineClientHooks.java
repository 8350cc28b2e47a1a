/*
 * Holds a replaceable client tick callback, a no-op until install swaps it, that the controller's
 * clientTick forwards itself to.
 */
package org.solbenex.create_nuclearindustry.turbine;

import java.util.function.Consumer;

public final class TurbineClientHooks {

    private static Consumer<AbstractTurbineControllerBlockEntity> ticker = controller -> {
    };

    private TurbineClientHooks() {
    }

    public static void install(Consumer<AbstractTurbineControllerBlockEntity> clientTicker) {
        ticker = clientTicker;
    }

    static void tick(AbstractTurbineControllerBlockEntity controller) {
        ticker.accept(controller);
    }
}
