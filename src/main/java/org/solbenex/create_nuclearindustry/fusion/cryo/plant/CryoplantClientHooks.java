/*
 * Holds a per-controller client tick callback that does nothing until reassigned.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import java.util.function.Consumer;

public final class CryoplantClientHooks {

    public static Consumer<CryoplantControllerBlockEntity> clientTick = controller -> {};

    private CryoplantClientHooks() {}
}
