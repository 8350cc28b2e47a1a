package org.solbenex.create_nuclearindustry.accelerator.multiblock;

/**
 * What a block in the beamline does, as far as the accelerator needs to know.
 */
public enum BeamElementRole {
    /** The block in front of the controller — always first in the line. */
    ION_SOURCE,
    /** A beam pipe cell. */
    DRIFT,
    /** Copper cavity: energy gain, wants a KLYSTRON attachment. */
    RF_CAVITY,
    /** Superconducting cavity: needs a CRYO attachment. */
    SC_RF_CAVITY,
    /** Quadrupole magnet cell: focuses the beam. */
    QUADRUPOLE,
    /** 90° pipe cell: turns the beam toward its exit direction. */
    BEND,
    /** Beam diagnostics. */
    DIAGNOSTIC,
    /** Bending magnet: ring only — not a linear line element. */
    DIPOLE,
    /** Superconducting bending magnet: ring only, reduced magnet load. */
    SC_DIPOLE,
    /** Ring injection point — terminal of the injector line, followed by a ring. */
    INJECTION,
    /** Ring extraction septum — start of an extraction line. */
    EXTRACTION,
    /** Fixed target block — valid line terminal. */
    TARGET,
    /** Beam dump — valid line terminal. */
    DUMP;

    /** True for the three roles a line may end in. */
    public boolean terminal() {
        // INJECTION counts as a terminal, and the validator then treats it as the handoff to a
        // ring.
        return this == TARGET || this == DUMP || this == INJECTION;
    }

    /** True for the magnet roles. */
    public boolean magnet() {
        // BEND is a magnet, so pipe bends add to the magnet load as well as dipoles and
        // quadrupoles.
        return this == QUADRUPOLE || this == BEND || this == DIPOLE || this == SC_DIPOLE;
    }

    public boolean cavity() {
        return this == RF_CAVITY || this == SC_RF_CAVITY;
    }

    public boolean superconducting() {
        return this == SC_RF_CAVITY || this == SC_DIPOLE;
    }

    /** True for the interior elements a linear line walk may pass through. */
    public boolean lineElement() {
        // DIPOLE, SC_DIPOLE and EXTRACTION are left out, so a linear walk reports them as
        // not_line_element.
        return this == DRIFT || this == RF_CAVITY || this == SC_RF_CAVITY
            || this == QUADRUPOLE || this == BEND || this == DIAGNOSTIC;
    }

    /** True for the interior elements a ring walk may pass through (the geometry determines the
     *  bends there, so {@link #BEND} is excluded and {@link #DIPOLE} is included). */
    public boolean ringElement() {
        // INJECTION and EXTRACTION are allowed inside a ring walk, because they lie on the ring
        // curve.
        return this == DRIFT || this == RF_CAVITY || this == SC_RF_CAVITY
            || this == QUADRUPOLE || this == DIAGNOSTIC
            || this == DIPOLE || this == SC_DIPOLE
            || this == INJECTION || this == EXTRACTION;
    }
}
