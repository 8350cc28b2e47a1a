package org.solbenex.create_nuclearindustry.fusion.physics;

/**
 * Plant-scale net-electric accounting: turbine output from fusion steam
 * minus the demands of auxiliary heating (beams, RF), the cryogenics,
 * the pumps and the magnet drives. The result may be negative.
 */
public final class PowerBalance {

    private PowerBalance() { }

    public record Params(double nbiStressPerMw, double rfStressPerMw,
                         double cryoStressPerHelium,
                         double pumpStress, double magnetDriveStress,
                         double turbinePerSteam) {
        public static final Params DEFAULT = new Params(
                1638.4,
                1109.3333333333333,
                5120.0,
                2048.0,
                1024.0,
                819.2
        );
    }

    public record Plant(double fusionPower, double nbiPower, double rfPower,
                        double liquidHelium, int pumps, int magnetDrives) { }

    /** Steam raised by the given fusion power. */
    public static double steam(double fusionPower) {
        // Same formula as steamWanted in PlasmaModel.tick, taken before any coolant or capacity
        // limit.
        return PlasmaModel.STEAM_PER_MW * fusionPower * (1 - PlasmaModel.PLASMA_HEATING_SHARE);
    }

    /** Power the turbine hall can harvest from that steam. */
    public static double turbineCapacity(Params p, double fusionPower) {
        return steam(fusionPower) * p.turbinePerSteam();
    }

    public static double heatingCost(Params p, double nbiPower, double rfPower) {
        return nbiPower * p.nbiStressPerMw() + rfPower * p.rfStressPerMw();
    }

    public static double supportCost(Params p, Plant plant) {
        return plant.liquidHelium() * p.cryoStressPerHelium()
                + plant.pumps() * p.pumpStress()
                + plant.magnetDrives() * p.magnetDriveStress();
    }

    /** Net electric power: harvest minus all demand. Positive means a net surplus. */
    public static double net(Params p, Plant plant) {
        // Turbine output assumes all steam is harvested; cooling limits are not applied here.
        return turbineCapacity(p, plant.fusionPower())
                - heatingCost(p, plant.nbiPower(), plant.rfPower())
                - supportCost(p, plant);
    }

    /** Plasma gain at which the turbine output from fusion just pays for neutral beam heating. */
    public static double heatingBreakEvenGain(Params p) {
        // With DEFAULT, 1638.4 / (0.64 * 819.2) gives a break-even gain of 3.125.
        return p.nbiStressPerMw() / (steam(1.0) * p.turbinePerSteam());
    }
}
