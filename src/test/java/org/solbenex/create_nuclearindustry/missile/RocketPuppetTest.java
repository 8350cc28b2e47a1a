/*
 * Runs a real silo launch and follows it on the server and in the client flight store. The silo is
 * built and configured, ticked until READY, armed and powered by a redstone block. The test then
 * ticks until the flight tracker holds a flight for the target, finds the rocket contraption
 * entity bound to that flight's id, and ticks until the flight ends. Along the way it watches for
 * debris, air left in the body, the body's removal and the events the client listener heard. The
 * other tests check that the rocket entity types are translated, that a missile body renders at
 * 200 blocks, and that debris tumble survives the spawn-data round trip.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.flight.client.FlightFxListener;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraptionEntity;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketDebrisEntity;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A watched silo launch flies as the captured blocks; the spent first stage falls away as debris; the body goes when the
 * flight lands. The watcher's client hears the flight's state and events.
 */
class RocketPuppetTest {

    @Test
    void theLaunchedRocketFliesAsItsBlocksAndDropsItsFirstStage() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(620).offset(6, 1, 6);
        SiloControllerEntity controller = SiloData.silo(level, f, 2, 1, SiloData.Fuel.SOLID, SiloRegistry.WARHEAD.get());
        // The watcher stands 20 blocks east of the silo so the launch has a nearby player to be
        // sent the rocket and flight.
        ServerPlayer watcher = NuclearTestHost.player(f.offset(20, 0, 0));
        BlockPos redstone = controller.getBlockPos().north();
        List<FlightFxEvent> heard = new ArrayList<>();
        // The listener keeps only the event kind of each client flight event. The finally block
        // removes it.
        FlightFxListener listener = (flight, event, stage, at, vel, flags) -> heard.add(event);
        ClientFlights.addListener(listener);
        try {
            BlockPos target = f.offset(200, 0, 0);
            controller.configure(watcher, target, false);
            // Twenty-five ticks are given to reach READY. On failure, the controller's error
            // becomes the assertion message.
            NuclearTestHost.tick(25);
            assertEquals(SiloControllerEntity.State.READY, controller.state(), controller.error());
            controller.arm(watcher);
            // The redstone block is placed north of the controller only after arming. The finally
            // block clears it back to air.
            level.setBlock(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            FlightTracker tracker = FlightTracker.get(level);
            Flight flight = null;
            // Waits up to 300 ticks for the first tracked flight whose target is the configured
            // one. Flights from other tests have other targets.
            for (int t = 0; t < 300 && flight == null; t++) {
                NuclearTestHost.tick(1);
                flight = tracker.flights().stream().filter(x -> target.equals(x.target())).findFirst().orElse(null);
            }
            assertNotNull(flight, "launched, state " + controller.state() + " " + controller.error());
            assertNotNull(flight.cargo(), "the flight carries the captured rocket");
            // One more tick passes before looking for the body entity of the flight.
            NuclearTestHost.tick(1);
            UUID id = flight.id();
            // The body is matched by its flight id, not just by type, since other rocket entities
            // may be in the level.
            RocketContraptionEntity body = level.getAllEntities().stream().filter(e -> e instanceof RocketContraptionEntity r
                    && id.equals(r.flightId())).map(e -> (RocketContraptionEntity) e).findFirst().orElse(null);
            assertNotNull(body, "a watcher sees the rocket as its blocks");
            assertEquals(6, body.getContraption().getBlocks().size(), "the whole column");
            assertNotNull(ClientFlights.get(id), "the watcher's client follows the flight");
            boolean debris = false;
            // Ticks for up to 1500 ticks while the tracker still holds the flight. The |= keeps
            // debris true once any tick has seen a debris entity, even if the debris is gone
            // later.
            for (int t = 0; t < 1500 && tracker.get(id) != null; t++) {
                NuclearTestHost.tick(1);
                debris |= level.getAllEntities().stream().anyMatch(e -> e instanceof RocketDebrisEntity);
            }
            assertTrue(debris, "the spent stage falls as debris");
            // Separating the spent stage leaves air in the captured column. At least 2 of its 6
            // blocks must now be air.
            long airBlocks = body.getContraption().getBlocks().values().stream().map(i -> i.state()).filter(BlockState::isAir).count();
            assertTrue(airBlocks >= 2, "and leaves the body");
            assertTrue(body.isRemoved(), "the body goes when the flight lands");
            assertTrue(heard.containsAll(List.of(FlightFxEvent.STAGE_SEPARATION, FlightFxEvent.IMPACT)), "events heard: " + heard);
            assertNull(ClientFlights.get(id), "and forgets it on impact");
        } finally {
            ClientFlights.removeListener(listener);
            watcher.discard();
            level.setBlock(redstone, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void theRocketAndItsDebrisAreNamed() {
        // Called only to set up the host; the returned level is not used.
        NuclearTestHost.level();
        // As a command that names them (/kill, /tp) or a look-at overlay shows them.
        for (EntityType<?> type : List.of(RocketRegistry.ROCKET.get(), RocketRegistry.ROCKET_DEBRIS.get()))
            assertTrue(Language.getInstance().has(type.getDescriptionId()), type.getDescriptionId());
    }

    @Test
    void aMissileBodyIsDrawnAsFarAsItsFlightIsShown() {
        ServerLevel level = NuclearTestHost.level();
        // The body is built directly from its entity type and never spawned, which is enough to
        // ask its render distance.
        MissileEntity body = new MissileEntity(MissileRegistry.MISSILE.get(), level);
        body.setPos(Vec3.atCenterOf(NuclearTestHost.area(24100)));
        // A player 200 blocks off, inside the default show distance of 256 and the body's 16-chunk tracking range,
        // is sent the body in place of the flight's stand-in, so it must draw it.
        assertTrue(body.shouldRenderAtSqrDistance(200 * 200), "drawn at 200 blocks");
    }

    @Test
    void debrisFirstSeenWhileItTumblesIsDrawnInItsTumble() {
        ServerLevel level = NuclearTestHost.level();
        // A tumble state written in the form the debris entity reads, with the values set here.
        CompoundTag tumble = new CompoundTag();
        tumble.putFloat("QW", 1f);
        tumble.putFloat("AX", 1f);
        tumble.putFloat("Spin", 3f);
        // The server-side debris loads the tumble, then is placed in its own area.
        SpawnedDebris server = new SpawnedDebris(level);
        server.load(tumble);
        server.setPos(Vec3.atCenterOf(NuclearTestHost.area(24101)));
        // A player comes into range of a stage that has been falling for five seconds: its client is sent the debris now.
        server.tickCount = 100;
        SpawnedDebris client = new SpawnedDebris(level);
        // The client copy gets only the spawn data the server copy writes, as a newly tracking
        // player would.
        client.received(server.sent());
        // The two attitudes must agree within 1e-4 at partial tick 1. The message prints both.
        assertTrue(client.fxAttitude(1f).equals(server.fxAttitude(1f), 1e-4f),
                "drawn turned as the server turned it, " + server.fxAttitude(1f) + ", not " + client.fxAttitude(1f));
    }

    /** Debris as its spawn packet carries it to a client. */
    private static final class SpawnedDebris extends RocketDebrisEntity {
        SpawnedDebris(Level level) {
            super(RocketRegistry.ROCKET_DEBRIS.get(), level);
        }

        CompoundTag sent() {
            CompoundTag tag = new CompoundTag();
            writeAdditional(tag, level().registryAccess(), true);
            return tag;
        }

        void received(CompoundTag tag) {
            readAdditional(tag, true);
        }
    }
}
