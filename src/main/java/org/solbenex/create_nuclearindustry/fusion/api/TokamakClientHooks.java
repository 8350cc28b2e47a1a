/*
 * Holds a replaceable static callback run with a fusion controller, which defaults to doing
 * nothing.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

import java.util.function.Consumer;

import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;

public final class TokamakClientHooks {

    /**
     * Replaced on the client side to add controller tick behaviour; the default does nothing, so
     * shared code stays server-safe.
     */
    public static Consumer<FusionReactorBlockEntity> clientTick = controller -> {};

    /**
     * Never instantiated; only the static field is used.
     */
    private TokamakClientHooks() {}
}
