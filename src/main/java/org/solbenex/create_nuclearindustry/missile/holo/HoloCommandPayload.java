/*
 * Carries a command from an open holo table screen to the server, runs it there, and reports a
 * Command outcome on the player's action bar. The codec writes the fixed fields, then an optional
 * flight id, then a length-prefixed silo list capped at 16. handle calls execute and afterwards
 * resyncs the table to the player. execute first checks that this table's menu is open and that
 * the table is loaded, near, intact and still valid. It then sends abort, salvo and ASAT orders to
 * helpers, applies defence settings to the table directly, and for silo actions requires the silo
 * to be linked and its controller loaded.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * Command sent from an open holo table screen. The server only acts on the table whose
 * {@code HoloTableMenu} the player has open, and checks every link against that table.
 */
public record HoloCommandPayload(BlockPos centre, byte action, BlockPos silo, int x, int z,
                                 int arg, @Nullable java.util.UUID flight,
                                 List<BlockPos> silos) implements CustomPacketPayload {

    /**
     * Action codes compared against the action byte. An unknown code reaches the silo checks and
     * ends as NOT_LINKED, UNLOADED or, from the final switch, REFUSED.
     */
    public static final byte SELECT = 0, DESIGNATE = 1, ARM = 2, DISARM = 3, SALVO = 4, ABORT = 5, UNLINK_SILO = 6, UNLINK_RADAR = 7, ENGAGE = 8, SET_AUTO = 9, SET_DOCTRINE = 10, SET_ZONE = 11, UNLINK_BATTERY = 12, CEASE = 13, LAUNCH_SAT = 14, DEORBIT = 15, ENGAGE_SAT = 16, UNLINK_STATION = 17;

    public static final CustomPacketPayload.Type<HoloCommandPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "holo_command"));

    public static final StreamCodec<ByteBuf, HoloCommandPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                // The count goes out as one byte and the decoder enforces the same cap, so an
                // oversized list fails here on the sending side.
                if (p.silos.size() > 16) throw new IllegalArgumentException("Too many salvo silos");
                BlockPos.STREAM_CODEC.encode(b, p.centre);
                b.writeByte(p.action);
                BlockPos.STREAM_CODEC.encode(b, p.silo);
                b.writeInt(p.x);
                b.writeInt(p.z);
                b.writeInt(p.arg);
                // A presence flag, then the UUID's two halves; the decoder reads the flag before
                // deciding whether to read the two longs.
                b.writeBoolean(p.flight != null);
                if (p.flight != null) { b.writeLong(p.flight.getMostSignificantBits()); b.writeLong(p.flight.getLeastSignificantBits()); }
                b.writeByte(p.silos.size());
                for (BlockPos pos : p.silos) BlockPos.STREAM_CODEC.encode(b, pos);
            },
            b -> {
                BlockPos centre = BlockPos.STREAM_CODEC.decode(b);
                byte action = b.readByte();
                BlockPos silo = BlockPos.STREAM_CODEC.decode(b);
                int x = b.readInt();
                int z = b.readInt();
                int arg = b.readInt();
                java.util.UUID flight = b.readBoolean() ? new java.util.UUID(b.readLong(), b.readLong()) : null;
                // The count is read unsigned (0..255) and capped at 16 before any positions are
                // decoded, which bounds the list allocation.
                int count = b.readUnsignedByte();
                if (count > 16) throw new IllegalArgumentException("Too many salvo silos");
                List<BlockPos> silos = new ArrayList<>(count);
                for (int i = 0; i < count; i++) silos.add(BlockPos.STREAM_CODEC.decode(b));
                return new HoloCommandPayload(centre, action, silo, x, z, arg, flight, silos);
            });

    /**
     * List.copyOf gives an unmodifiable copy and throws on a null list or null element, so later
     * handling cannot see the caller's list change.
     */
    public HoloCommandPayload { silos = List.copyOf(silos); }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Outcome, shown back on the action bar. */
    public enum Command { OK, TOO_FAR, BROKEN, NOT_LINKED, UNLOADED, REFUSED, NO_TARGET, TOO_LONG, NOT_OWN, GONE, NO_SHOOTER, NOT_TRACKED, NO_SOLUTION, FRIENDLY, NO_AMMO, ALREADY_ENGAGED, NO_STATION, NO_SATELLITE, NO_ORBIT, ORBIT_FULL, OUT_OF_BOUNDS }

    /**
     * The message key is built from the lowercased result name, so NO_AMMO becomes
     * "...command.no_ammo"; OK is green and everything else is red, and true sends it to the
     * action bar.
     */
    public static void handle(ServerPlayer player, HoloCommandPayload payload) {
        Command result = execute(player, payload);
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "holo_table.create_nuclearindustry.command." + result.name().toLowerCase(java.util.Locale.ROOT))
                .withStyle(result == Command.OK ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED), true);
        // Sync even on refusal, so the client view falls back to the server state.
        if (player.containerMenu instanceof HoloTableMenu menu && menu.centre.equals(payload.centre)
                && player.serverLevel().isLoaded(payload.centre)
                && player.level().getBlockEntity(payload.centre) instanceof HoloTableBlockEntity table) table.syncTo(player);
    }

    /**
     * Check order matters: a payload naming another table is REFUSED before the level is touched,
     * and the later structure and distance checks need the loaded block entity.
     */
    public static Command execute(ServerPlayer player, HoloCommandPayload p) {
        if (!(player.containerMenu instanceof HoloTableMenu menu) || !menu.centre.equals(p.centre)) return Command.REFUSED;
        ServerLevel level = player.serverLevel();
        if (!level.isLoaded(p.centre) || !(level.getBlockEntity(p.centre) instanceof HoloTableBlockEntity table)) return Command.BROKEN;
        if (!table.near(player)) return Command.TOO_FAR;
        if (!HoloTable.intact(level, p.centre)) return Command.BROKEN;
        if (!menu.stillValid(player)) return Command.REFUSED;

        // ABORT and SALVO use the flight id and the silo list, not the single silo field, so they
        // return before the link checks on p.silo.
        if (p.action == ABORT) return abort(level, table, p.flight);

        if (p.action == SALVO) return salvo(player, table, p.silos, p.arg);

        // The friendliness gate lives here, above the controller.
        switch (p.action) {
            case ENGAGE:
                // The flight must be among this table's own tracks. A tracked id with no live
                // Flight (target null) skips the FRIENDLY check and goes on to manualEngage.
                if (p.flight == null || table.tracks().stream().noneMatch(t -> t.id().equals(p.flight))) return Command.NOT_TRACKED;
                Flight target = FlightTracker.get(level).get(p.flight);
                if (target != null && table.own(target)) return Command.FRIENDLY;
                org.solbenex.create_nuclearindustry.missile.defense.EngageResult ordered =
                        org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand.manualEngage(level, table.tracks(), table.shooters(p.arg),
                                p.flight, table.defense().doctrine(), table::own);
                // Any result other than QUEUED is mapped by name, so every EngageResult constant
                // needs a Command constant of the same name, or valueOf throws
                // IllegalArgumentException.
                return ordered == org.solbenex.create_nuclearindustry.missile.defense.EngageResult.QUEUED ? Command.OK : Command.valueOf(ordered.name());
            case SET_AUTO:
                // Only 0 (off) and 1 (on) are accepted.
                if (p.arg != 0 && p.arg != 1) return Command.REFUSED;
                table.setDefense(table.defense().withAuto(p.arg == 1));
                return Command.OK;
            case SET_DOCTRINE:
                // arg goes straight to byOrdinal; any range handling happens there.
                table.setDefense(table.defense().withDoctrine(org.solbenex.create_nuclearindustry.missile.defense.Doctrine.byOrdinal(p.arg)));
                return Command.OK;
            case SET_ZONE:
                // The zone centre is clamped to within this many blocks of the table.
                int limit = 100000;
                // Example: a table at x=50 and p.x=250000 gives min(100050, 250000)=100050, then
                // max(-99950, 100050)=100050. arg is passed unchanged as the third zone value.
                int x = Math.max(p.centre.getX() - limit, Math.min(p.centre.getX() + limit, p.x));
                int z = Math.max(p.centre.getZ() - limit, Math.min(p.centre.getZ() + limit, p.z));
                table.setDefense(table.defense().withZone(x, z, p.arg));
                return Command.OK;
            case CEASE:
                table.cease();
                return Command.OK;
            case DEORBIT:
                // Only a satellite on this table's own network can be deorbited.
                org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker stracker = org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker.get(level);
                org.solbenex.create_nuclearindustry.missile.orbit.Satellite sat = p.flight == null ? null : stracker.get(p.flight);
                if (sat == null) return Command.NO_SATELLITE;
                // An incomplete network code is never treated as a match, even when the
                // satellite's code equals it.
                if (!org.solbenex.create_nuclearindustry.controlroom.link.LinkCode.complete(table.network()) || !sat.code().equals(table.network())) return Command.NOT_OWN;
                // The satellite is removed first; the reentry effect then uses its orbit position
                // and velocity at the current game time.
                stracker.remove(level, sat.id(), org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker.Removal.DEORBITED);
                long now = level.getGameTime();
                org.solbenex.create_nuclearindustry.missile.flight.FlightFxBroadcaster.event(level, sat.id(), org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent.SATELLITE_REENTRY,
                        0, org.solbenex.create_nuclearindustry.missile.flight.Flight.vec(sat.orbit().position(now)), org.solbenex.create_nuclearindustry.missile.flight.Flight.vec(sat.orbit().velocity(now)));
                return Command.OK;
            case ENGAGE_SAT:
                return engageSatellite(level, table, p.flight, p.arg);
        }

        // The link is built in the player's current dimension, so silos linked in another
        // dimension never match.
        GlobalPos link = GlobalPos.of(level.dimension(), p.silo);
        // Stations, batteries and radars are not silo controllers: being linked is all that is checked.
        if (p.action == UNLINK_STATION)
            return table.stations().contains(link) && table.unlink(link) ? Command.OK : Command.NOT_LINKED;

        // Checked before the silo link checks, so a table without a complete network reports
        // NO_STATION whatever silo is named.
        if (p.action == LAUNCH_SAT && !org.solbenex.create_nuclearindustry.controlroom.link.LinkCode.complete(table.network())) return Command.NO_STATION;
        if (p.action == UNLINK_BATTERY)
            return table.batteries().contains(link) && table.unlink(link) ? Command.OK : Command.NOT_LINKED;
        if (p.action == UNLINK_RADAR)
            return table.radars().contains(link) && table.unlink(link) ? Command.OK : Command.NOT_LINKED;

        // Every action still left requires p.silo to be among the table's linked silos.
        if (!table.silos().contains(link)) return Command.NOT_LINKED;
        if (p.action == UNLINK_SILO) return table.unlink(link) ? Command.OK : Command.NOT_LINKED;
        // controllerProblem confirms a loaded SiloControllerEntity at p.silo; the cast below
        // depends on it returning OK.
        Command problem = controllerProblem(level, table, p.silo);
        if (problem != Command.OK) return problem;
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(p.silo);

        switch (p.action) {
            case SELECT -> table.selectSilo(p.silo);
            case DESIGNATE -> {
                table.selectSilo(p.silo); // designating also selects the silo
                HoloTableBlockEntity.Designation result =
                        table.designate(player, p.x, p.z, (p.arg & 1) != 0);
                if (result != HoloTableBlockEntity.Designation.OK) return Command.REFUSED;
            }
            case ARM -> {
                // A silo without a target cannot arm. arm may still leave it unarmed, so the state
                // is checked afterwards.
                if (controller.target() == null) return Command.NO_TARGET;
                controller.arm(player);
                if (controller.state() != SiloControllerEntity.State.ARMED) return Command.REFUSED;
            }
            case DISARM -> {
                controller.disarm();
                // sendData follows the disarm.
                controller.sendData();
            }
            case LAUNCH_SAT -> {
                // arg bit 0 picks a geostationary orbit; otherwise arg >> 1 is the inclination in degrees.
                if (!controller.satelliteMode()) return Command.REFUSED;
                org.solbenex.create_nuclearindustry.missile.orbit.Orbit.Bounds bounds =
                        org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig.bounds(level.getWorldBorder());
                // Bounds come from the world border; target coordinates outside them are refused
                // before an orbit is built.
                if (!bounds.contains(p.x, p.z)) return Command.OUT_OF_BOUNDS;
                long now = level.getGameTime();
                // Example: arg=90 has bit 0 clear, so a LEO with inclination 90 >> 1 = 45 degrees;
                // arg=1 selects GEO.
                org.solbenex.create_nuclearindustry.missile.orbit.Orbit orbit = (p.arg & 1) == 0
                        ? org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig.leo(p.x, p.z, Math.toRadians(p.arg >> 1), now, bounds)
                        : org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig.geo(p.x, p.z, now, bounds);
                // Each launch outcome maps to a Command; NOT_READY is reported as REFUSED.
                return switch (controller.launchSatellite(player.getUUID(), orbit, table.network())) {
                    case OK -> Command.OK;
                    case NOT_READY -> Command.REFUSED;
                    case NO_SATELLITE -> Command.NO_SATELLITE;
                    case NO_ORBIT -> Command.NO_ORBIT;
                    case FULL -> Command.ORBIT_FULL;
                };
            }
            // Unlink actions have already returned above, so only unhandled codes reach here.
            default -> { return Command.REFUSED; }
        }
        // SELECT, DESIGNATE, ARM and DISARM fall through to OK once their own checks pass.
        return Command.OK;
    }

    /** Whether the silo is linked to this table and its controller is loaded. */
    private static Command controllerProblem(ServerLevel level, HoloTableBlockEntity table, BlockPos pos) {
        // The link test is repeated here because salvo and abort call this method for positions
        // execute has not checked.
        if (!table.silos().contains(GlobalPos.of(level.dimension(), pos))) return Command.NOT_LINKED;
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof SiloControllerEntity
                ? Command.OK : Command.UNLOADED;
    }

    /**
     * ASAT order. The target's orbit is taken server-side from the tracker entry behind the id;
     * the client only names the satellite and the shooter choice. The operational, loaded shooter
     * with the earliest arrival (reaction delay plus intercept time) gets the order.
     */
    private static Command engageSatellite(ServerLevel level, HoloTableBlockEntity table, @Nullable UUID id, int choice) {
        // The table's network code is the identity used for the tracker lookup, the friendliness
        // test and the shooter.
        String code = table.network();
        org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker tracker = org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker.get(level);
        // A satellite counts as tracked only if the tracker reports it known for this network
        // code; a null id or an incomplete code fails first.
        if (id == null || !org.solbenex.create_nuclearindustry.controlroom.link.LinkCode.complete(code) || !tracker.known(id, code))
            return Command.NOT_TRACKED;
        org.solbenex.create_nuclearindustry.missile.orbit.Satellite target = tracker.get(id);
        if (target.code().equals(code)) return Command.FRIENDLY;
        // Geostationary orbits and altitudes above asatCeiling are out of interceptor reach.
        if (target.orbit().geostationary() || target.orbit().altitude() > org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig.asatCeiling)
            return Command.NO_SOLUTION;
        // Interceptors already flying toward the target, or a reservation on it, block a second order.
        if (FlightTracker.get(level).interceptorsToward(id) > 0 || org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard.reserved(level, id) > 0)
            return Command.ALREADY_ENGAGED;
        // With defence disabled nothing can shoot, so this reports NO_SHOOTER before shooters are
        // looked at.
        if (!org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig.enabled) return Command.NO_SHOOTER;
        // Only shooters that are silo controllers are kept; any other kind is dropped here.
        List<SiloControllerEntity> shooters = table.shooters(choice).stream()
                .filter(s -> s instanceof SiloControllerEntity).map(s -> (SiloControllerEntity) s).toList();
        if (shooters.stream().noneMatch(SiloControllerEntity::operational)) return Command.NO_SHOOTER;
        // NO_SHOOTER means nothing is operational; NO_AMMO means something is operational but has
        // no ready round.
        if (shooters.stream().noneMatch(s -> s.operational() && s.readyRounds() > 0)) return Command.NO_AMMO;
        SiloControllerEntity best = null;
        double earliest = Double.POSITIVE_INFINITY;
        for (SiloControllerEntity s : shooters) {
            if (!s.operational() || s.readyRounds() <= 0) continue;
            // The reaction delay depends on the direction from the shooter's launch point to the
            // target's position now.
            int reaction = s.reactionTicks(target.orbit().position(level.getGameTime()).sub(s.launchPoint()).normalize());
            java.util.Optional<org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution> solution =
                    org.solbenex.create_nuclearindustry.missile.orbit.AsatCommand.solve(level, target, s, reaction);
            // Example: A arrives in 120 ticks after 40 reaction (160 total); B arrives in 140
            // after 10 (150 total), so B wins. The strict < keeps the first shooter on a tie.
            if (solution.isPresent() && solution.get().arrivalTicks() + reaction < earliest) { best = s; earliest = solution.get().arrivalTicks() + reaction; }
        }
        if (best == null) return Command.NO_SOLUTION;
        // The shooter takes the table's network code before the order is placed.
        best.setNetwork(code);
        org.solbenex.create_nuclearindustry.missile.defense.FireResult result = best.order(level, id, org.solbenex.create_nuclearindustry.missile.defense.EngagementSource.MANUAL_TABLE);
        // Reserve the target only once the order is queued; the reservation expires with the order.
        if (result == org.solbenex.create_nuclearindustry.missile.defense.FireResult.QUEUED) org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard.reserve(level, id, best.shooterPos(), level.getGameTime() + org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig.orderExpireTicks);
        // Both a queued and an immediately launched order count as OK.
        return result == org.solbenex.create_nuclearindustry.missile.defense.FireResult.QUEUED || result == org.solbenex.create_nuclearindustry.missile.defense.FireResult.LAUNCHED
                ? Command.OK : Command.REFUSED;
    }

    /**
     * Arms every listed silo and staggers their launch delays by {@code spacing} ticks. If any
     * silo fails to arm, all of them are disarmed again.
     */
    private static Command salvo(ServerPlayer player, HoloTableBlockEntity table, List<BlockPos> positions, int spacing) {
        // Rejects an empty list, more than 16 silos, or any silo named twice.
        if (positions.isEmpty() || positions.size() > 16 || new HashSet<>(positions).size() != positions.size()) return Command.REFUSED;
        // spacing is in ticks; with salvoMaxSpacingSeconds=5 the upper limit is 100.
        if (spacing < 0 || spacing > MissileConfig.salvoMaxSpacingSeconds * 20) return Command.REFUSED;
        List<SiloControllerEntity> controllers = new ArrayList<>();
        // Every silo is validated before any is armed, so a bad link or unloaded controller leaves
        // nothing armed.
        for (BlockPos pos : positions) {
            Command problem = controllerProblem(player.serverLevel(), table, pos);
            if (problem != Command.OK) return problem;
            controllers.add((SiloControllerEntity) player.level().getBlockEntity(pos));
        }
        for (SiloControllerEntity controller : controllers) {
            // Silos are armed in list order. On the first failure, that silo is selected on the
            // table and every controller in the list, armed or not, is disarmed.
            controller.arm(player);
            if (controller.state() != SiloControllerEntity.State.ARMED) {
                table.selectSilo(controller.getBlockPos());
                controllers.forEach(SiloControllerEntity::disarm);
                return controller.target() == null ? Command.NO_TARGET : Command.REFUSED;
            }
        }
        // Delays are worked out from each silo's flight time, the spacing and the maximum launch
        // delay in ticks; null means the plan cannot fit, and the whole salvo is disarmed.
        int[] delays = SalvoPlan.delays(controllers.stream().mapToDouble(SiloControllerEntity::flightTicks).toArray(),
                spacing, MissileConfig.maxLaunchDelaySeconds * 20);
        if (delays == null) {
            controllers.forEach(SiloControllerEntity::disarm);
            return Command.TOO_LONG;
        }
        // delays[i] belongs to controllers.get(i), which follows the order of positions.
        for (int i = 0; i < controllers.size(); i++) controllers.get(i).setLaunchDelay(delays[i]);
        return Command.OK;
    }

    /** Aborts a flight this table owns: one of its interceptors, or a missile launched from one of its linked silos. */
    private static Command abort(ServerLevel level, HoloTableBlockEntity table, @Nullable UUID id) {
        // getIfPresent can return null, and that case, like a null id or an unknown flight, is
        // reported as GONE.
        FlightTracker tracker = FlightTracker.getIfPresent(level);
        Flight flight = tracker == null || id == null ? null : tracker.get(id);
        if (flight == null) return Command.GONE;
        // If the tracker's abort fails, the flight is treated as already gone.
        if (table.ownInterceptor(flight)) return tracker.abort(level, id) ? Command.OK : Command.GONE;
        // Anything that is not an interceptor of this table must be a missile to be abortable.
        if (flight.kind() != Flight.Kind.MISSILE) return Command.NOT_OWN;
        for (GlobalPos link : table.silos()) {
            // Unloaded linked silos are skipped, so a missile whose silo is unloaded reports
            // NOT_OWN.
            if (controllerProblem(level, table, link.pos()) != Command.OK) continue;
            // A missile belongs to a silo when its recorded origin is the block directly above the
            // controller's floor.
            if (level.getBlockEntity(link.pos()) instanceof SiloControllerEntity controller
                    && controller.floor().above().equals(flight.origin()))
                return tracker.abort(level, id) ? Command.OK : Command.GONE;
        }
        return Command.NOT_OWN;
    }

    /**
     * Null whenever the payload carries no flight id, matching the codec's presence flag.
     */
    public @Nullable java.util.UUID flight() { return flight; }
}
