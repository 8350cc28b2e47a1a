/*
 * Lists the shutdown conditions a core can be in, from running to held in cold shutdown with
 * margin.
 */
package org.solbenex.create_nuclearindustry.reactor.physics.kinetics;

/**
 * How safely a core is shut down. A core is OPERATING while its chain reaction runs, SUBCRITICAL
 * when it is held below critical without the required margin, HOT_SHUTDOWN when it holds the
 * margin but is still hot, and COLD_SHUTDOWN when it holds the margin cold and below boiling.
 */
public enum ShutdownState {
    OPERATING,
    SUBCRITICAL,
    HOT_SHUTDOWN,
    COLD_SHUTDOWN
}
