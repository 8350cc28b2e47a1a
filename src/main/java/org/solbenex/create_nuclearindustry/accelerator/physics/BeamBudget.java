package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Beam budget: RF energy, transmission, focusing, and per-stage losses for a Linac,
 * optionally followed by a ring and its extraction line.
 */
public final class BeamBudget {
    private BeamBudget() {
    }

    /**
     * Everything {@code compute} needs. {@code ringRadius} is zero for a Linac-only beamline.
     */
    public record Inputs(
            int copper, int superconducting,
            int lineElements, int lineQuadrupoles, double rfDrive, double energySetpoint,
            double sourceDrive, double gas, double vacuum, double magnetPower,
            int ringRadius, int ringCells, int ringQuadrupoles, double ringEnergy,
            int extractionElements, int extractionQuadrupoles
    ) {
        /** A Linac-only beamline: no ring, no extraction. */
        public static Inputs linac(int copper, int superconducting, int elements, int quadrupoles,
                                   double rfDrive, double energySetpoint,
                                   double sourceDrive, double gas, double vacuum, double magnetPower) {
            return new Inputs(copper, superconducting, elements, quadrupoles, rfDrive, energySetpoint,
                    sourceDrive, gas, vacuum, magnetPower, 0, 0, 0, 0.0,
                    0, 0);
        }

        public boolean ring() {
            return ringRadius > 0;
        }
    }

    public record Result(
            double linacEnergy,
            double energy,
            double sourceCurrent,
            /** Extracted current; in a ring scaled by the ring duty. */
            double current,
            /** Beam power of the extracted current. */
            double power,
            double linacLoss,
            double ringLoss,
            double extractionLoss,
            /** Total beam lost divided by the source current. */
            double lossFraction
    ) {
        public static final Result NONE = new Result(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

        /** Sum of all stage losses. */
        public double totalLoss() {
            return linacLoss + ringLoss + extractionLoss;
        }
    }

    /**
     * Linac energy from the RF drive. Without a ring, the drive is capped by the energy
     * setpoint.
     */
    public static double linacEnergy(BeamModel.Params p, Inputs i) {
        // With a ring, the setpoint is applied to the ring energy instead, so the Linac runs at
        // full RF drive.
        double capped = i.ring() ? i.rfDrive() : Math.min(i.rfDrive(), Math.max(0.0D, i.energySetpoint()));
        return BeamModel.linacEnergy(p, i.copper(), i.superconducting(), capped);
    }

    /**
     * Full budget for one tick of beam time. The pipeline is
     * source → Linac line → ring → extraction line; a lone Linac ends after its own line.
     *
     * <p>Each stage combines its geometry (elements vs. quadrupoles) and the magnet power
     * into one focusing value, which sets the stage's transmission.</p>
     *
     * @param beamOn whether the beam is running
     */
    public static Result compute(BeamModel.Params p, Inputs i, boolean beamOn) {
        double linacEnergy = linacEnergy(p, i);
        if (!beamOn) {
            // With the beam off, the energies are still reported for display, but every current
            // and loss is zero.
            double energy = i.ring() ? i.ringEnergy() : linacEnergy;
            return new Result(linacEnergy, energy, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        }
        double source = BeamModel.sourceCurrent(p, i.sourceDrive(), i.gas());
        double vacuum = BeamModel.vacuumFactor(p, i.vacuum());
        double magnets = BeamModel.clamp(i.magnetPower(), 0.0, 1.0);

        // Source → end of the Linac line.
        double lineFocus = BeamModel.focus(i.lineElements(), i.lineQuadrupoles(), p.quadSpacing()) * magnets;
        BeamModel.Stage linac = BeamModel.stage(source, BeamModel.transmission(p, lineFocus, vacuum));
        // Linac losses are counted at half the final Linac energy.
        double linacLoss = BeamModel.beamPower(linacEnergy / 2.0, linac.lost());

        if (!i.ring()) {
            double power = BeamModel.beamPower(linacEnergy, linac.current());
            double lossFraction = source > 0.0 ? linac.lost() / source : 0.0;
            return new Result(linacEnergy, linacEnergy, source, linac.current(), power,
                    linacLoss, 0.0, 0.0, lossFraction);
        }

        // Linac → ring.
        double ringFocus = BeamModel.focus(i.ringCells(), i.ringQuadrupoles(), p.ringCellsPerQuad()) * magnets;
        BeamModel.Stage ring = BeamModel.stage(linac.current(), BeamModel.transmission(p, ringFocus, vacuum));
        // The ring never reports less energy than the Linac delivers into it.
        double energy = Math.max(linacEnergy, i.ringEnergy());
        double ringLoss = BeamModel.beamPower(energy, ring.lost());

        double extractFocus = BeamModel.focus(i.extractionElements(), i.extractionQuadrupoles(), p.quadSpacing()) * magnets;
        BeamModel.Stage extraction = BeamModel.stage(ring.current(), BeamModel.transmission(p, extractFocus, vacuum));

        // Only the ring's duty fraction of the beam is extracted.
        double duty = BeamModel.clamp(p.ringDuty(), 0.0, 1.0);
        // Duty scales only what leaves the ring; the ring and extraction transmissions act on the
        // full stage current.
        double current = extraction.current() * duty;
        double extractionLoss = BeamModel.beamPower(energy, extraction.lost() * duty);

        // The loss fraction sums the undutied stage losses, so it can differ from totalLoss
        // divided by source power.
        double lost = linac.lost() + ring.lost() + extraction.lost();
        double lossFraction = source > 0.0 ? lost / source : 0.0;
        return new Result(linacEnergy, energy, source, current, BeamModel.beamPower(energy, current),
                linacLoss,
                ringLoss,
                extractionLoss,
                lossFraction);
    }
}
