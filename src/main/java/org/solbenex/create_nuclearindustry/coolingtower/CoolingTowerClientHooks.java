/*
 * Holds a static per-controller tick callback that starts as a no-op. It is replaced through
 * install, and tick forwards each controller to whichever callback is installed last.
 */
package org.solbenex.create_nuclearindustry.coolingtower;

import java.util.function.Consumer;

import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;

public final class CoolingTowerClientHooks {
    private static Consumer<CoolingTowerControllerBlockEntity> ticker = controller -> {};

    private CoolingTowerClientHooks() {
    }

    public static void install(Consumer<CoolingTowerControllerBlockEntity> clientTicker) {
        ticker = clientTicker;
    }

    public static void tick(CoolingTowerControllerBlockEntity controller) {
        ticker.accept(controller);
    }
}
