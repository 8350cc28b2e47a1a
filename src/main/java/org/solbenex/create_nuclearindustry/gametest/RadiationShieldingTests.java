/*
 * Game tests for how radiation weakens on its way to a target and for where it comes from. The ray
 * tests place blocks between two block centres and expect RadiationRay.transmission to be the
 * product of per-block factors from a data map, with the two end blocks skipped. pointExposure is
 * then checked with and without a casing wall in the way. Other tests cover the nearest-first cap
 * on the emitter registry, a reactor built by FissionTestBuilder that emits only while it has
 * neutrons, and a mock player's dose falling near natural uranium.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;

/** Raycast shielding, the emitter registry, and a live reactor's radiation. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RadiationShieldingTests {

    /**
     * Converts a test-relative block to the absolute centre of that block, so rays start and end
     * mid-block.
     */
    private static Vec3 centre(GameTestHelper helper, int x, int y, int z) {
        return Vec3.atCenterOf(helper.absolutePos(new BlockPos(x, y, z)));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rayThroughTwoCasings(GameTestHelper helper) {
        // Two reactor casings on the line between source and target.
        helper.setBlock(new BlockPos(4, 2, 6), AllNuclearBlocks.REACTOR_CASING.get());
        // Both casings lie on the straight line y = 2, z = 6 between x = 1 and x = 10, so the ray
        // crosses each of them once.
        helper.setBlock(new BlockPos(7, 2, 6), AllNuclearBlocks.REACTOR_CASING.get());

        double t = org.solbenex.create_nuclearindustry.radiation.RadiationRay.transmission(
                helper.getLevel(), centre(helper, 1, 2, 6), centre(helper, 10, 2, 6));
        // Each casing passes 35%, so two together pass 12.25%.
        helper.assertTrue(Math.abs(t - 0.35 * 0.35) < 1e-3, "two casings should pass 0.35^2, got " + t);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rayIgnoresSourceAndTargetBlocks(GameTestHelper helper) {
        // The casings fill the very blocks that hold the source and the target, and the path
        // between them is air.
        helper.setBlock(new BlockPos(1, 2, 6), AllNuclearBlocks.REACTOR_CASING.get());
        helper.setBlock(new BlockPos(10, 2, 6), AllNuclearBlocks.REACTOR_CASING.get());

        double t = org.solbenex.create_nuclearindustry.radiation.RadiationRay.transmission(
                helper.getLevel(), centre(helper, 1, 2, 6), centre(helper, 10, 2, 6));
        // The result must be exactly 1.0: the end casings add no factor, and the air between
        // passes everything.
        helper.assertTrue(t == 1.0, "the source's and target's own blocks do not shield, got " + t);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void diagonalRayCountsEveryBlockCrossed(GameTestHelper helper) {
        // A diagonal ray through a single iron block.
        helper.setBlock(new BlockPos(5, 5, 5), net.minecraft.world.level.block.Blocks.IRON_BLOCK);
        // The ray from (3,3,3) to (7,7,7) passes through the centre of the iron block at (5,5,5).
        // Every other block it crosses is air, so the result should be iron's factor alone, which
        // the test expects to be 0.5.
        double t = org.solbenex.create_nuclearindustry.radiation.RadiationRay.transmission(
                helper.getLevel(), centre(helper, 3, 3, 3), centre(helper, 7, 7, 7));
        helper.assertTrue(Math.abs(t - 0.5) < 1e-6, "a diagonal ray through an iron block passes half, got " + t);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void transmissionComesFromTheDataMap(GameTestHelper helper) {
        // Air is fully transparent, water passes 85%, and a solid block unlisted
        // in the data map passes 90%.
        helper.assertTrue(RadiationTransmission.of(net.minecraft.world.level.block.Blocks.AIR
                .defaultBlockState()) == 1.0, "air passes everything");
        helper.assertTrue(Math.abs(RadiationTransmission.of(net.minecraft.world.level.block.Blocks.WATER
                .defaultBlockState()) - 0.85) < 1e-6, "water passes 85%");
        helper.assertTrue(Math.abs(RadiationTransmission.of(net.minecraft.world.level.block.Blocks.STONE
                .defaultBlockState()) - 0.9) < 1e-6, "unlisted solid blocks pass 90%");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void casingWallCutsAPointSource(GameTestHelper helper) {
        // A wall of casings between the source and the victim reduces the dose
        // dramatically.
        net.minecraft.world.level.Level level = helper.getLevel();
        // Source and body share y = 3 and z = 6, so the line between them runs through the wall
        // block at (5, 3, 6).
        Vec3 source = centre(helper, 2, 3, 6);
        Vec3 body = centre(helper, 8, 3, 6);
        // Baseline dose at strength 40 with nothing in the way; the last argument is null here, as
        // in each pointExposure call in this class outside the reactor test.
        double open = org.solbenex.create_nuclearindustry.radiation.RadiationHandler
                .pointExposure(level, source, 40.0, body, null);

        // Builds a 3 by 3 wall in the plane x = 5, covering y 2 to 4 and z 5 to 7, centred on the
        // ray.
        for (int y = 2; y <= 4; y++) {
            for (int z = 5; z <= 7; z++) {
                helper.setBlock(new BlockPos(5, y, z), AllNuclearBlocks.REACTOR_CASING.get());
            }
        }
        double walled = org.solbenex.create_nuclearindustry.radiation.RadiationHandler
                .pointExposure(level, source, 40.0, body, null);

        // open > 0 stops a zero baseline from passing trivially, and the bound of 0.36 allows a
        // little margin over one casing's 35%.
        helper.assertTrue(open > 0 && walled <= open * 0.36,
                "a casing wall should cut it to 35%, " + open + " -> " + walled);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void emittersAreCappedToTheNearest(GameTestHelper helper) {
        net.minecraft.world.level.Level level = helper.getLevel();
        Vec3 at = centre(helper, 6, 3, 6);
        List<RadiationEmitter> emitters = new ArrayList<>();
        // Creates 30 emitters from 0 to 14.5 m away along x, all inside the 32 m radius queried
        // below, so the cap of 16 decides how many come back, not the radius.
        for (int i = 0; i < 30; i++) {
            // Strictly increasing distance (0.5 m apart), so the ordering is unambiguous.
            Vec3 origin = at.add(i * 0.5, 0, 0);
            RadiationEmitter e = testEmitter(level, origin);
            emitters.add(e);
        }
        // The emitters go into a registry that other tests also query, so they are unregistered in
        // finally whether or not an assertion fails.
        try {
            emitters.forEach(RadiationEmitters::register);
            List<RadiationEmitter> near = RadiationEmitters.near(level, at, 32.0, 16);
            helper.assertTrue(near.size() == 16, "only the 16 nearest count, got " + near.size());
            // This is an identity check: the emitter at distance 0 must come first.
            helper.assertTrue(near.get(0) == emitters.get(0), "nearest first");
        } finally {
            emitters.forEach(RadiationEmitters::unregister);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void idleReactorEmitsNothing(GameTestHelper helper) {
        // A reactor without a chain reaction must not irradiate anything: the
        // emitter reports no strength.
        org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder.build(helper);
        org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity reactor =
                org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder.controller(helper);

        // succeedWhen reruns the block on later ticks until both assertions hold or the test times
        // out, which gives the multiblock time to form.
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            helper.assertTrue(reactor.radiationStrength() == 0.0,
                    "a reactor without a chain reaction emits nothing");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void runningReactorIrradiatesThroughItsShell(GameTestHelper helper) {
        org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder.build(helper);
        org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity reactor =
                org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder.controller(helper);

        // Give the core a live neutron population: 1000 n -> 2 n/s of emission.
        helper.runAfterDelay(5, () -> {
            // The simulator's state makes a round trip through NBT with only neutronLevel
            // replaced; every other field is written back as it was serialized.
            net.minecraft.nbt.CompoundTag s = new net.minecraft.nbt.CompoundTag();
            reactor.getPhysicsSimulator().serializeNBT(s);
            s.putDouble("neutronLevel", 1000.0);
            reactor.getPhysicsSimulator().deserializeNBT(s);

            double strength = reactor.radiationStrength();
            Vec3 body = centre(helper, 10, 3, 3); // deep beyond the casing shell
            // open divides the exposure by the transmission along the same ray with no ignore box,
            // and stands for the dose with nothing in the way. shielded passes the reactor's
            // ignore box instead and must come out below 40% of open.
            double open = org.solbenex.create_nuclearindustry.radiation.RadiationHandler
                    .pointExposure(helper.getLevel(), reactor.radiationOrigin(), strength, body, null)
                    / org.solbenex.create_nuclearindustry.radiation.RadiationRay.transmission(
                    helper.getLevel(), reactor.radiationOrigin(), body, null);
            double shielded = org.solbenex.create_nuclearindustry.radiation.RadiationHandler
                    .pointExposure(helper.getLevel(), reactor.radiationOrigin(), strength, body,
                            reactor.radiationIgnoreBox());

            // Put the neutron population back to zero.
            s.putDouble("neutronLevel", 0.0);
            // The neutron level is reset before the assertions, so the reactor returns to zero
            // neutrons even when an assertion then fails.
            reactor.getPhysicsSimulator().deserializeNBT(s);

            helper.assertTrue(Math.abs(strength - 2.0) < 1e-6,
                    "1000 neutrons emit 2/s, got " + strength);
            // shielded > 0 shows that some dose still gets through the shell, while staying under
            // 0.4 of open shows that the shell cuts it.
            helper.assertTrue(shielded > 0 && shielded < 0.4 * open,
                    "the casing shell should cut it, " + open + " -> " + shielded);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void backgroundDoesNotAccumulate(GameTestHelper helper) {
        // A *natural* uranium ingot is at or below background: it must never harm
        // anyone, so the dose decays rather than rises.
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem
                .withEnrichment(new net.minecraft.world.item.ItemStack(
                                org.solbenex.create_nuclearindustry.AllNuclearItems.URANIUM.get()),
                        0.7f));
        // The dose starts at 10 so that any decay after one update can be measured.
        player.setData(org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.DOSE, 10f);

        org.solbenex.create_nuclearindustry.radiation.RadiationHandler.update(player);

        float dose = player.getData(org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.DOSE);
        // After one update the dose must be lower, meaning a 0.7-enrichment ingot adds less than
        // the decay removes.
        helper.assertTrue(dose < 10f,
                "a natural uranium ingot is background: the dose should decay, got " + dose);
        helper.succeed();
    }

    /** A bare emitter, for testing the registry's ordering without a block entity. */
    private static RadiationEmitter testEmitter(net.minecraft.world.level.Level level, Vec3 origin) {
        // Minimal emitter that is never removed and always has strength 1; only its origin differs
        // between instances, so distance alone sets their order.
        return new RadiationEmitter() {
            @Override public net.minecraft.world.level.Level getLevel() { return level; }
            @Override public boolean isRemoved() { return false; }
            @Override public Vec3 radiationOrigin() { return origin; }
            @Override public double radiationStrength() { return 1; }
        };
    }
}
