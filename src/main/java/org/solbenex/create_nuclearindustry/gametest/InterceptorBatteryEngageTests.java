/*
 * Game tests for whether an interceptor battery on automatic fires at an incoming missile. Each
 * test builds a battery and a radar sharing one code with `defended`, launches an inert missile
 * with `coasting`, then looks for an interceptor aimed at that missile through `interceptorAt`.
 * The static DefenseConfig.trackMinSeconds is set to 0 before the battery is built and put back
 * near the end of each check. `cleanUp` then removes the missile and any interceptor from the
 * FlightTracker.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class InterceptorBatteryEngageTests {

    /**
     * Each test appends its own suffix, so each of the three tests gets a batch name of its own.
     */
    private static final String BATCH = "battery_engage_";
    /**
     * Relative to the test structure, this keeps the radar clear of the battery, which fills 3 to
     * 4 on each axis from MASTER.
     */
    private static final BlockPos RADAR = new BlockPos(9, 1, 9);

    /** A battery on automatic with two rounds loaded, kept turning, and a radar sharing its code, kept turning too. */
    private static InterceptorBatteryEntity defended(GameTestHelper h, String code, @Nullable UUID owner) {
        InterceptorBatteryEntity b = InterceptorBatteryTests.battery(h);
        InterceptorBatteryTests.spin(h, b);
        // The owner may be null; the owner test passes the same UUID to the missile so the two can
        // be compared.
        b.setOwner(owner);
        b.setCode(code);
        // The zone is centred on the battery's own column with a radius of 0, which reaches as far
        // as the battery can shoot, so a missile coming down within its range heads into it.
        b.setSettings(new DefenseSettings(
                true, Doctrine.SHOOT_LOOK_SHOOT, b.getBlockPos().getX(), b.getBlockPos().getZ(), 0));
        // Two rounds go in so the engage test can tell one was spent: after a single shot exactly
        // one tube still holds a round.
        b.loadOne(InterceptorBatteryTests.rounds(1));
        b.loadOne(InterceptorBatteryTests.rounds(1));
        h.setBlock(RADAR, RadarRegistry.RADAR.get());
        var radar = (RadarBlockEntity) h.getBlockEntity(RADAR);
        h.assertTrue(radar != null, "the radar has its block entity");
        radar.setCode(code);
        // The radar is driven at the configured minimum RPM every tick, so it stays at the lowest
        // speed the config names.
        h.onEachTick(() -> radar.setSpeed((float) MissileConfig.minimumRpm));
        return b;
    }

    /** An inert missile coasting from the given offset off the battery, aimed at the ground straight below its start. */
    private static Flight coasting(GameTestHelper h, Vec3 from, Vec3 velocity, @Nullable UUID owner) {
        ServerLevel level = h.getLevel();
        // The start is the bottom centre of the battery's master block plus the offset; for
        // example, (250, 300, 0) puts the missile 250 blocks east and 300 up.
        Vec3 at = Vec3.atBottomCenterOf(h.absolutePos(InterceptorBatteryTests.MASTER)).add(from);
        // Keeping x and z and taking the structure's floor y puts the aim point straight below the
        // start.
        Vec3 landing = new Vec3(at.x, h.absolutePos(BlockPos.ZERO).getY(), at.z);
        Flight flight = FlightTracker.get(level).launch(level, new MissileDesign(List.of(), 0.4, 0.0),
                at, velocity, landing, BlockPos.containing(landing), Warhead.INERT, owner);
        // Advances the new flight one step with the configured flight parameters before it is
        // handed back.
        flight.flight().step(MissileConfig.flightParams());
        return flight;
    }

    @Nullable
    private static Flight interceptorAt(GameTestHelper h, Flight target) {
        // Returns the first interceptor whose intercept targets this missile's id, or null, which
        // the tests read as "not engaged".
        return FlightTracker.get(h.getLevel()).interceptors().stream()
                .filter(f -> f.intercept() != null && f.intercept().target().equals(target.id()))
                .findFirst().orElse(null);
    }

    /**
     * The interceptor goes first, and the missile is removed only if the tracker still holds it,
     * since it may already be gone.
     */
    private static void cleanUp(GameTestHelper h, Flight... flights) {
        ServerLevel level = h.getLevel();
        FlightTracker tracker = FlightTracker.get(level);
        for (Flight flight : flights) {
            Flight interceptor = interceptorAt(h, flight);
            if (interceptor != null) tracker.remove(level, interceptor);
            if (tracker.get(flight.id()) != null) tracker.remove(level, flight);
        }
    }

    /**
     * On automatic, with a radar sharing its code, the battery fires at someone else's
     * missile headed into its zone — from itself, and only one round.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "zone", timeoutTicks = 300)
    public static void onItsOwnItEngagesAMissileHeadingForItsZone(GameTestHelper h) {
        // The old value is kept so it can be restored once the check passes.
        int age = DefenseConfig.trackMinSeconds;
        DefenseConfig.trackMinSeconds = 0;
        InterceptorBatteryEntity b = defended(h, "BTA1", UUID.randomUUID());
        // The missile starts 250 east and 300 up and drifts west at 0.6 a step, coming down inside
        // the battery's reach.
        Flight missile = coasting(h, new Vec3(250, 300, 0), new Vec3(-0.6, 0, 0), UUID.randomUUID());
        // succeedWhen re-runs these checks each tick until they all pass or the 300-tick timeout
        // ends the test.
        h.succeedWhen(() -> {
            Flight interceptor = interceptorAt(h, missile);
            h.assertTrue(interceptor != null, "an interceptor goes up at it, battery " + b.status());
            h.assertTrue(interceptor.intercept().launcher() != null
                    && interceptor.intercept().launcher().equals(b.getBlockPos()), "from this battery");
            int loaded = 0;
            // Counts filled slots among the four tubes; two were loaded, so a count of 1 means
            // exactly one round left the battery.
            for (int i = 0; i < 4; i++) if (!b.tubeInventory().getStackInSlot(i).isEmpty()) loaded++;
            h.assertTrue(loaded == 1, "one round spent, " + loaded + " left");
            DefenseConfig.trackMinSeconds = age;
            cleanUp(h, missile);
        });
    }

    /** The same missile, fired by the battery's own owner, is left alone. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "own", timeoutTicks = 200)
    public static void itLeavesItsOwnersMissilesAlone(GameTestHelper h) {
        int age = DefenseConfig.trackMinSeconds;
        DefenseConfig.trackMinSeconds = 0;
        UUID owner = UUID.randomUUID();
        defended(h, "BTA2", owner);
        Flight missile = coasting(h, new Vec3(250, 300, 0), new Vec3(-0.6, 0, 0), owner);
        // After 120 ticks with no interceptor, the owner's missile counts as left alone.
        h.runAfterDelay(120, () -> {
            DefenseConfig.trackMinSeconds = age;
            h.assertTrue(interceptorAt(h, missile) == null, "no interceptor at its owner's missile");
            cleanUp(h, missile);
            h.succeed();
        });
    }

    /** With its zone moved far away, the missile is not this battery's to shoot at. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "outside", timeoutTicks = 200)
    public static void itLeavesAloneMissilesComingDownOutsideItsZone(GameTestHelper h) {
        int age = DefenseConfig.trackMinSeconds;
        DefenseConfig.trackMinSeconds = 0;
        InterceptorBatteryEntity b = defended(h, "BTA3", UUID.randomUUID());
        // The zone centre moves 3000 blocks west with a radius of 50, so the missile, coming down
        // about 250 east, lands outside it.
        b.setSettings(b.settings().withZone(b.getBlockPos().getX() - 3000, b.getBlockPos().getZ(), 50));
        Flight missile = coasting(h, new Vec3(250, 300, 0), new Vec3(-0.6, 0, 0), UUID.randomUUID());
        h.runAfterDelay(120, () -> {
            DefenseConfig.trackMinSeconds = age;
            h.assertTrue(interceptorAt(h, missile) == null, "no interceptor at a missile landing outside the zone");
            cleanUp(h, missile);
            h.succeed();
        });
    }
}
