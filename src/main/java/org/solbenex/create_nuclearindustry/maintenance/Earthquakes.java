package org.solbenex.create_nuclearindustry.maintenance;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicNetwork;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.maintenance.physics.EarthquakeModel;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

/**
 * Natural earthquakes. Once per level tick a draw asks whether one starts somewhere near a random online player; if it does, its
 * magnitude is drawn by {@link EarthquakeModel} and the quake is sent to {@link #strike}: it is logged, reported to the seismic network,
 * felt by nearby players, may scram reactors and wears steam generator tubes and turbine blades.
 */
public final class Earthquakes {

    /** Ground motion below this is not felt by players. */
    private static final double FELT = 0.5;

    private Earthquakes() {}

    /** On the {@code LevelTickEvent.Post}: start a natural earthquake now and then. */
    public static void onLevelTick(final LevelTickEvent.Post event) {
        // Runs on both sides; only server levels in natural dimensions roll for quakes, and the
        // master and earthquake switches must both be on.
        if (!(event.getLevel() instanceof ServerLevel level) || !MaintenanceConfig.earthquakesOn()
                || !level.dimensionType().natural()) {
            return;
        }
        List<ServerPlayer> players = level.players();
        // One uniform draw per tick against the per-tick chance derived from the configured quakes
        // per game day; no players means no quake.
        if (players.isEmpty() || level.random.nextDouble() >= EarthquakeModel.chancePerTick(MaintenanceConfig.earthquakesPerDay)) {
            return;
        }
        // The epicentre lies within range of a random player.
        ServerPlayer near = players.get(level.random.nextInt(players.size()));
        // The offset covers -range to +range on each axis inclusive, hence 2 * range + 1; with 256
        // the epicentre lies up to 256 blocks away in x and z.
        int range = MaintenanceConfig.earthquakeRange;
        // The y offset is zero, so the epicentre keeps the chosen player's height.
        BlockPos epicentre = near.blockPosition().offset(
                level.random.nextInt(2 * range + 1) - range,
                0,
                level.random.nextInt(2 * range + 1) - range);
        // bake() keeps the maximum at or above the minimum, so the range handed to the model is
        // never inverted.
        double magnitude = EarthquakeModel.magnitude(level.random.nextDouble(), MaintenanceConfig.earthquakeMinMagnitude,
                MaintenanceConfig.earthquakeMaxMagnitude, 1.0);
        strike(level, epicentre, magnitude);
    }

    /**
     * Shakes the level at {@code epicentre} with the given magnitude: logged, reported to the seismic network, felt by the players nearby,
     * and applied to the reactors, steam generators and turbines standing on the ground.
     *
     * @return the reactors the shaking pushed into a scram
     */
    public static int strike(final ServerLevel level, final BlockPos epicentre, final double magnitude) {
        Vec3 centre = Vec3.atCenterOf(epicentre);
        String detail = String.format(Locale.ROOT, "M%.1f", magnitude);
        // The -1 is passed as is for natural quakes; detonations pass the same.
        IncidentLog.record(level, epicentre, IncidentType.EARTHQUAKE, -1, detail);
        SeismicNetwork.onEarthquake(level, centre, EarthquakeModel.detectorPower(magnitude));
        // Every player in the level is checked, not only the one near whom the quake started.
        for (ServerPlayer player : level.players()) {
            double motion = EarthquakeModel.groundMotion(magnitude, player.position().distanceTo(centre));
            if (motion < FELT) {
                continue;
            }
            // Volume grows with motion but stops at 2.0, reached at motion 8; pitch stays low at
            // 0.5. Each player hears only the rumble of the ground under their own feet.
            player.playNotifySound(SoundEvents.WARDEN_EMERGE, SoundSource.AMBIENT,
                    (float) Math.min(2.0, motion / 4.0), 0.5f);
            // Nausea lasts 40 ticks plus 10 per unit of motion, capped at 200: motion 1 gives 50
            // ticks, motion 16 or more gives 200.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, (int) Math.min(200.0, 40.0 + motion * 10.0), 0, false, false));
            player.displayClientMessage(Component.translatable("create_nuclearindustry.maintenance.earthquake", detail)
                    .withStyle(ChatFormatting.GOLD), true);
        }
        // The trip level sets both the scram threshold and the severity scale for every machine
        // below.
        double trip = MaintenanceConfig.seismicTrip;
        int scrammed = 0;
        for (ReactorBlockEntity reactor : MultiblockRegistry.all(level, ReactorBlockEntity.class)) {
            if (ShipSpace.onShip(level, reactor.getBlockPos())) {
                continue; // a floating reactor has no ground under it to shake
            }
            double motion = EarthquakeModel.groundMotion(magnitude, Vec3.atCenterOf(reactor.getBlockPos()).distanceTo(centre));
            // Only a formed reactor can be tripped, but an unformed one can still be shaken.
            boolean trips = reactor.isFormed() && EarthquakeModel.trips(motion, trip);
            if (motion > 0.05 * trip) { // fainter shaking leaves the reactor alone
                // Read before shake() so a reactor already scrammed is not counted again; the
                // return value counts only new scrams.
                boolean wasScrammed = reactor.isScramRequested();
                reactor.shake(EarthquakeModel.severity(motion, trip), trips);
                if (trips && !wasScrammed) {
                    scrammed++;
                }
            }
        }
        for (SteamGeneratorControllerBlockEntity generator : MultiblockRegistry.all(level, SteamGeneratorControllerBlockEntity.class)) {
            if (ShipSpace.onShip(level, generator.getBlockPos())) {
                continue;
            }
            double motion = EarthquakeModel.groundMotion(magnitude, Vec3.atCenterOf(generator.getBlockPos()).distanceTo(centre));
            // Generators and turbines have no 5% floor, so every one on the ground gets a shock,
            // however far away.
            generator.tubeWear().shock(EarthquakeModel.severity(motion, trip));
            generator.setChanged();
        }
        for (AbstractTurbineControllerBlockEntity turbine : MultiblockRegistry.all(level, AbstractTurbineControllerBlockEntity.class)) {
            if (ShipSpace.onShip(level, turbine.getBlockPos())) {
                continue;
            }
            double motion = EarthquakeModel.groundMotion(magnitude, Vec3.atCenterOf(turbine.getBlockPos()).distanceTo(centre));
            turbine.bladeWear().shock(EarthquakeModel.severity(motion, trip));
            turbine.setChanged();
        }
        return scrammed;
    }
}
