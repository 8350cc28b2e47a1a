package org.solbenex.create_nuclearindustry.fusion.physics;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;

/**
 * Los gates de arranque de la maquina: pump down → enfriamiento → energizacion
 * → breakdown → calentamiento → rampa de salida.
 *
 * Libre de Minecraft: lo unico que necesita llegar medido es
 * {@link Conditions}.
 */
public final class StartupSequence {

    /** Barra minima de campo para arrancar y para seguir energizado. */
    private static final double MINIMUM_FIELD = 0.5;

    /** Tras cuanto corta por vacio, helio o campo ausente, porque hay que verlo persistir. */
    private static final int VACUUM_GRACE_TICKS = 60;
    /**
     * A running machine trips only after the fault has lasted past its grace. For example, the
     * vacuum trips on the 61st tick in a row below plasma vacuum, because the check is strictly
     * greater than the grace.
     */
    private static final int HELIUM_GRACE_TICKS = 100;
    private static final int FIELD_GRACE_TICKS = 40;

    /** Carga minima de deuterio para el breakdown. */
    private static final double BREAKDOWN_DEUTERIUM = 10.0;

    /** Lo que tarda en saltar el arco una vez que todo esta dado. */
    private static final int BREAKDOWN_TICKS = 20;

    /** Tras cuanto corta sin plasma vivo en la camara. */
    private static final int PLASMA_LOSS_GRACE_TICKS = 40;

    /** Densidad minima para contar el plasma como vivo. */
    private static final double BURN_MIN_DENSITY = 0.01;

    /** Desde esta temperatura, con potencia de fusion, se pasa a BURN. */
    private static final double IGNITION_TEMP = 1500.0;

    /**
     * Por debajo de esto BURN vuelve a HEATING. Queda bajo la ignicion para que
     * el plasma no parpadee entre fases en cada tick.
     */
    private static final double BURN_EXIT_TEMP = 1200.0;

    /** Umbrales y margenes del secuenciador. */
    public record Params(double minimumField,
            int vacuumGraceTicks, int heliumGraceTicks, int fieldGraceTicks,
            int breakdownTicks, double breakdownDeuterium,
            int plasmaLossTicks, double minimumDensity, double burnExitTemperature) {
        /**
         * These are the stock thresholds. IGNITION_TEMP is not part of Params, so only the BURN
         * exit temperature can be tuned.
         */
        public static final Params DEFAULT = new Params(MINIMUM_FIELD,
                VACUUM_GRACE_TICKS, HELIUM_GRACE_TICKS, FIELD_GRACE_TICKS,
                BREAKDOWN_TICKS, BREAKDOWN_DEUTERIUM,
                PLASMA_LOSS_GRACE_TICKS, BURN_MIN_DENSITY, BURN_EXIT_TEMP);
    }

    /**
     * Todo lo que el secuenciador necesita saber, ya medido, para que no
     * dependa del mundo.
     */
    public record Conditions(boolean formed, boolean pumpsCanReach, boolean atPlasmaVacuum,
            double liquidHelium, boolean coilsReady, boolean coilsQuenching,
            double field, double fieldTarget, double deuterium,
            boolean plasmaPresent, double temperature, double density, double fusionPower) { }

    /** Un cambio de fase, con la causa si fue un corte. */
    public record Transition(TokamakPhase from, TokamakPhase to, TripCause cause) { }

    /**
     * Every counter here goes back to zero on each phase entry. A grace period never carries over
     * from one phase to the next.
     */
    private TokamakPhase phase = TokamakPhase.OFFLINE;
    private TripCause tripCause = TripCause.NONE;
    private int phaseTicks;
    private int vacuumTicks;
    private int heliumTicks;
    private int fieldTicks;
    private int lossTicks;
    private boolean pendingStart;

    /**
     * Pide el arranque. En rampa de salida lo deja pendiente; apagada, arranca
     * si no falta nada. Devuelve la causa que lo impide, o NONE.
     */
    public TripCause requestStart(Params p, Conditions c) {
        // A start during ramp down is queued, not refused. It runs when the ramp finishes, and a
        // shutdown or trip in the meantime drops it.
        if (phase == TokamakPhase.RAMP_DOWN) {
            // Se arranca cuando termine la rampa.
            pendingStart = true;
            return TripCause.NONE;
        }
        if (phase != TokamakPhase.OFFLINE) {
            return TripCause.NONE; // ya esta corriendo
        }
        TripCause missing = missingForStart(p, c);
        // This is written even when the result is NONE, so a successful start wipes any earlier
        // trip cause.
        tripCause = missing;
        if (missing == TripCause.NONE) {
            enter(TokamakPhase.PUMP_DOWN);
        }
        return missing;
    }

    /**
     * Que le falta a la maquina para poder arrancar. Sin estado de por medio,
     * asi se puede consultar antes de pedir el arranque.
     */
    public static TripCause missingForStart(Params p, Conditions c) {
        if (!c.formed()) {
            return TripCause.STRUCTURE;
        }
        if (!c.pumpsCanReach()) {
            return TripCause.VACUUM_LOST;
        }
        // Sin helio solo vale si las bobinas ya estan listas.
        if (c.liquidHelium() <= 0.0 && !c.coilsReady()) {
            return TripCause.MAGNETS_WARM;
        }
        // This checks the requested target, not the measured field, because the coils are not
        // energized yet.
        if (c.fieldTarget() < p.minimumField()) {
            return TripCause.NO_FIELD;
        }
        // La carga inicial para el breakdown.
        if (c.deuterium() < p.breakdownDeuterium()) {
            return TripCause.NO_FUEL;
        }
        return TripCause.NONE;
    }

    /** Salida ordenada. OPERATOR porque la pide el operador. */
    public Transition requestShutdown() {
        // This clears a queued start even when there is nothing else to stop.
        pendingStart = false;
        if (phase == TokamakPhase.OFFLINE || phase == TokamakPhase.RAMP_DOWN) {
            return null;
        }
        return trip(TripCause.OPERATOR);
    }

    /** Corte: pasa a la rampa de salida y registra la causa. */
    public Transition trip(TripCause cause) {
        pendingStart = false;
        if (phase == TokamakPhase.OFFLINE) {
            // While OFFLINE, a fault cause is kept for display, but an operator stop must not
            // overwrite it.
            if (cause != TripCause.OPERATOR) {
                // Apagada, la causa se registra salvo que sea del operador.
                tripCause = cause;
            }
            return null;
        }
        TokamakPhase from = phase;
        tripCause = cause;
        // A second trip during ramp down replaces the cause without re-entering the phase, so
        // phaseTicks keeps counting.
        if (phase != TokamakPhase.RAMP_DOWN) {
            enter(TokamakPhase.RAMP_DOWN);
        }
        return new Transition(from, TokamakPhase.RAMP_DOWN, cause);
    }

    /** Un tick del secuenciador. Devuelve la transicion o null si no cambio nada. */
    public Transition tick(Params p, Conditions c) {
        // This counts even while OFFLINE, so phaseTicks shows how long the machine has been off.
        phaseTicks++;
        if (phase == TokamakPhase.OFFLINE) {
            return null;
        }

        // En rampa de salida se espera a que no quede plasma ni campo; luego
        // se atiende un arranque pendiente.
        if (phase == TokamakPhase.RAMP_DOWN) {
            // The small tolerance accepts a field that has decayed to nearly zero without reaching
            // exactly 0.0.
            if (!c.plasmaPresent() && c.field() <= 0.001) {
                enter(TokamakPhase.OFFLINE);
                Transition done = new Transition(TokamakPhase.RAMP_DOWN, TokamakPhase.OFFLINE, null);
                if (pendingStart) {
                    pendingStart = false;
                    // The result is ignored. If something is missing, the cause is recorded and
                    // the machine stays OFFLINE. The returned transition is still RAMP_DOWN to
                    // OFFLINE even when PUMP_DOWN was entered.
                    requestStart(p, c);
                }
                return done;
            }
            return null;
        }

        // -- Margenes persistentes: aplican en cualquier fase corriendo -----------------
        if (!c.formed()) {
            return trip(TripCause.STRUCTURE);
        }
        // PUMP_DOWN has not reached vacuum yet. There the same counter measures whether the pumps
        // can reach vacuum at all, which is handled below.
        if (phase != TokamakPhase.PUMP_DOWN) {
            vacuumTicks = c.atPlasmaVacuum() ? 0 : vacuumTicks + 1;
            if (vacuumTicks > p.vacuumGraceTicks()) {
                return trip(TripCause.VACUUM_LOST);
            }
        }
        if (c.coilsQuenching()) {
            return trip(TripCause.MAGNETS_WARM);
        }
        if (energized(phase)) {
            // This counts on the target, not the measured field, so a ramping field does not trip
            // while the target is valid.
            fieldTicks = c.fieldTarget() < p.minimumField() ? fieldTicks + 1 : 0;
            if (fieldTicks > p.fieldGraceTicks()) {
                return trip(TripCause.NO_FIELD);
            }
        }

        // -- Progresion por fase --------------------------------------------------------
        switch (phase) {
            case PUMP_DOWN -> {
                if (c.atPlasmaVacuum()) {
                    return advance(TokamakPhase.COOL_DOWN);
                }
                // This is the same vacuumTicks counter used above. The two uses never overlap
                // because the check above skips PUMP_DOWN.
                vacuumTicks = c.pumpsCanReach() ? 0 : vacuumTicks + 1;
                if (vacuumTicks > p.vacuumGraceTicks()) {
                    return trip(TripCause.VACUUM_LOST);
                }
            }
            case COOL_DOWN -> {
                if (c.coilsReady()) {
                    return advance(TokamakPhase.ENERGIZE);
                }
                // Warm coils are tolerated while helium is present. The timer runs only while the
                // tank is empty.
                heliumTicks = c.liquidHelium() > 0.0 ? 0 : heliumTicks + 1;
                if (heliumTicks > p.heliumGraceTicks()) {
                    return trip(TripCause.MAGNETS_WARM);
                }
            }
            case ENERGIZE -> {
                // Hace falta un objetivo valido y que el campo real haya llegado
                // a el (con tope 1,0).
                if (c.fieldTarget() >= p.minimumField() && c.field() >= Math.min(1.0, c.fieldTarget()) - 0.01) {
                    if (c.deuterium() < p.breakdownDeuterium()) {
                        // Fuel is checked again here because the deuterium may have been used up
                        // between the start request and reaching this point.
                        return trip(TripCause.NO_FUEL);
                    }
                    return advance(TokamakPhase.BREAKDOWN);
                }
            }
            case BREAKDOWN -> {
                // phaseTicks is reset on entry and incremented at the top of each tick, so the
                // advance happens on the 20th tick in BREAKDOWN.
                if (phaseTicks >= p.breakdownTicks()) {
                    return advance(TokamakPhase.HEATING);
                }
            }
            case HEATING, BURN -> {
                // El plasma esta vivo cuando hay densidad.
                lossTicks = (c.plasmaPresent() && c.density() >= p.minimumDensity())
                        ? 0 : lossTicks + 1;
                if (lossTicks > p.plasmaLossTicks()) {
                    return trip(TripCause.NO_FUEL);
                }
                // Hysteresis: BURN begins at 1500 and ends below 1200. The exit condition does not
                // check fusion power.
                if (phase == TokamakPhase.HEATING
                        && c.temperature() >= IGNITION_TEMP && c.fusionPower() > 0.0) {
                    return advance(TokamakPhase.BURN);
                }
                if (phase == TokamakPhase.BURN && c.temperature() < p.burnExitTemperature()) {
                    return advance(TokamakPhase.HEATING);
                }
            }
            default -> { }
        }
        return null;
    }

    private Transition advance(TokamakPhase next) {
        TokamakPhase from = phase;
        enter(next);
        return new Transition(from, next, null);
    }

    /**
     * Each phase entry resets the elapsed time and every grace counter.
     */
    private void enter(TokamakPhase next) {
        phase = next;
        phaseTicks = 0;
        vacuumTicks = 0;
        heliumTicks = 0;
        fieldTicks = 0;
        lossTicks = 0;
    }

    /**
     * Energized means ENERGIZE or any phase whose hasPlasma is true. RAMP_DOWN is handled
     * separately in energize().
     */
    private static boolean energized(TokamakPhase p) {
        return p == TokamakPhase.ENERGIZE || p.hasPlasma();
    }

    // -- Consultas de estado ---------------------------------------------------------

    public boolean cooling() {
        return phase != TokamakPhase.OFFLINE && phase != TokamakPhase.PUMP_DOWN;
    }

    /** En rampa de salida sigue energizado mientras quede plasma. */
    public boolean energize(boolean plasmaInField) {
        if (energized(phase)) {
            return true;
        }
        return phase == TokamakPhase.RAMP_DOWN && plasmaInField;
    }

    /** Se alimenta combustible en calentamiento y en burn. */
    public boolean fuelling() {
        return phase == TokamakPhase.HEATING || phase == TokamakPhase.BURN;
    }

    /** Corriente ohmica mientras la fase tiene plasma. */
    public boolean ohmic() {
        return phase.hasPlasma();
    }

    public boolean terminating() {
        return phase == TokamakPhase.RAMP_DOWN;
    }

    public TokamakPhase phase() {
        return phase;
    }

    public TripCause tripCause() {
        return tripCause;
    }

    public int phaseTicks() {
        return phaseTicks;
    }

    public boolean pendingStart() {
        return pendingStart;
    }

    /** Limpia la causa una vez leida. */
    public void clearCause() {
        tripCause = TripCause.NONE;
    }

    // -- Persistencia -----------------------------------------------------------------

    public void restore(TokamakPhase phase, TripCause cause, int phaseTicks, boolean pendingStart) {
        // A null phase or cause is replaced with OFFLINE or NONE. A negative tick count is clamped
        // to 0.
        this.phase = phase == null ? TokamakPhase.OFFLINE : phase;
        this.tripCause = cause == null ? TripCause.NONE : cause;
        this.phaseTicks = Math.max(0, phaseTicks);
        this.pendingStart = pendingStart;
        // Los margenes no se guardan: al cargar la maquina empieza con cuentas nuevas.
        this.vacuumTicks = 0;
        this.heliumTicks = 0;
        this.fieldTicks = 0;
        this.lossTicks = 0;
    }
}
