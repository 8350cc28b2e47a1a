package org.solbenex.create_nuclearindustry.missile.fx;

import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;

/** Factor de tamaño de una pieza: el radio del cohete al que pertenece, acotado. */
public final class FxScale {
    private FxScale() {}

    public static float of(int flags, RocketShape shape) {
        // Sin el bit 0x20 la escala es fija.
        if ((flags & FlightFxState.INTERCEPTOR) == 0) return 1.0f;
        // A radius of 0.5 gives scale 1; smaller radii shrink it to a floor of 0.2 (radius 0.1),
        // and larger ones never grow it past 1.
        return Math.max(0.2f, Math.min(1.0f, (float) (shape.radius() / 0.5)));
    }
}
