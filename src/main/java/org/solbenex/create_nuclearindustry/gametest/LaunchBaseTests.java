/*
 * Game tests that build rocket sites with SiloTestBuilder, either as an open platform or with wall
 * rings, then call validate() on the SiloControllerEntity and check the base floor it resolves,
 * its state, error code and error position, and its shaft height. Several tests round-trip the
 * controller through saveWithoutMetadata and loadWithComponents, or feed getUpdateTag into a
 * freshly built entity through handleUpdateTag, to check that the resolved base and shaft persist
 * and reach a client copy. Other tests fill tanks through a fuel port via the block fluid
 * capability, scan the rocket with RocketScan to see which blocks it captures, and launch with a
 * redstone signal while watching FlightTracker for the flight.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraption;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketScan;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Launch platforms and their saved bases: platform rings replace
 * walls, ports beside or under the base can fuel the tanks, clutter in the
 * clearance is reported, and the column that supports a rocket wins when
 * several rings qualify.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class LaunchBaseTests {

    /**
     * Every test here shares this batch name and the same empty 13x16x13 template.
     */
    private static final String BATCH = "launch_base";

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void platformWithoutWallsIsReady(GameTestHelper ctx) {
        var silo = SiloTests.aimed(ctx, new SiloTestBuilder()
            .platform()
            .tanks(2), ctx.makeMockPlayer(GameType.SURVIVAL));
        // succeedWhen re-runs these assertions each tick until all pass or the test times out, so
        // the controller may settle over several ticks.
        ctx.succeedWhen(() -> {
            ctx.assertTrue(silo.state() == SiloControllerEntity.State.READY,
                "open platform ready, got " + silo.state() + " " + silo.error());
            ctx.assertTrue(silo.floor().equals(ctx.absolutePos(SiloTestBuilder.FLOOR)),
                "finds the base centre");
            // With no wall rings around the column, the platform reports a shaft height of zero.
            ctx.assertTrue(silo.shaftHeight() == 0, "an open platform has no shaft");
            ctx.assertTrue(silo.rocketHeight() == 5, "sees the whole rocket");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 240)
    public static void controllerFindsBaseOnEverySide(GameTestHelper ctx) {
        var player = ctx.makeMockPlayer(GameType.SURVIVAL);
        int index = 0;
        // Four horizontal sides times three lateral offsets give twelve controller placements,
        // each started 15 ticks after the last: starts at 1, 16, ... 166, checks at 11 ... 176, so
        // success at 180 falls inside the 240-tick timeout.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int lateral = -1; lateral <= 1; lateral++) {
            var builder = new SiloTestBuilder().platform().tanks(2).controllerSide(side, lateral);
            int start = 1 + 15 * index++;
            // One-element array so the delayed lambda can store the controller created later,
            // since captured locals must be effectively final.
            SiloControllerEntity[] silo = new SiloControllerEntity[1];
        ctx.runAfterDelay(start, () -> silo[0] = SiloTests.aimed(ctx, builder, player));
        ctx.runAfterDelay(start + 10, () -> {
            ctx.assertTrue(silo[0] != null, "controller exists");
            silo[0].validate();
            ctx.assertTrue(silo[0].floor().equals(ctx.absolutePos(SiloTestBuilder.FLOOR)),
                "finds base from " + builder.controllerPos());
            ctx.assertTrue(silo[0].state() == SiloControllerEntity.State.READY,
                "ready from " + builder.controllerPos() + ": " + silo[0].error());
            // Removing the controller and its motor leaves the site bare for the next placement,
            // which starts 5 ticks after this check.
            ctx.setBlock(builder.controllerPos(), Blocks.AIR);
            ctx.setBlock(builder.motorPos(), Blocks.AIR);
        });
            }
        }
        ctx.runAfterDelay(180, ctx::succeed);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void legacySiloWithoutBaseTagKeepsFloor(GameTestHelper ctx) {
        // No platform() call, so this site uses wall rings, as the saved Base tag is absent below.
        var silo = new SiloTestBuilder().tanks(2).build(ctx);
        var registries = ctx.getLevel().registryAccess();
        // Dropping the Base and Shaft keys yields a saved tag without a stored base or shaft
        // height.
        CompoundTag old = silo.saveWithoutMetadata(registries);
        old.remove("Base");
        old.remove("Shaft");

        silo.loadWithComponents(old, registries);
        BlockPos expected = ctx.absolutePos(SiloTestBuilder.FLOOR);
        ctx.assertTrue(silo.floor().equals(expected),
            "old saves use the facing-derived floor before validation");

        silo.validate();

        ctx.assertTrue(silo.floor().equals(expected), "legacy candidate wins after validation");
        // The base is stored as the packed long from BlockPos.asLong, so it is compared against
        // expected.asLong().
        ctx.assertTrue(silo.saveWithoutMetadata(registries).getLong("Base") == expected.asLong(),
            "resolved base is persisted");
        ctx.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void ambiguousBasePrefersRocketColumn(GameTestHelper ctx) {
        var silo = new SiloTestBuilder().platform().tanks(2).build(ctx);
        // The original base spans x -1..1 around FLOOR; adding a line at x = 2 makes x 0..2 a
        // second complete 3x3 ring, centred on FLOOR.east().
        for (int z = -1; z <= 1; z++) {
            ctx.setBlock(SiloTestBuilder.FLOOR.offset(2, 0, z), SiloRegistry.LAUNCH_BASE.get());
        }

        // Move the rocket off the legacy floor onto the second candidate.
        ctx.setBlock(SiloTestBuilder.FLOOR.above(), Blocks.AIR);
        BlockPos alternative = SiloTestBuilder.FLOOR.east();
        // Only the east candidate now has an engine above it, so the rocket column should decide
        // between the two rings.
        ctx.setBlock(alternative.above(), SiloRegistry.ENGINE.get());
        silo.validate();
        ctx.assertTrue(silo.floor().equals(ctx.absolutePos(alternative)),
            "prefers the candidate supporting a rocket");
        var registries = ctx.getLevel().registryAccess();
        // A fresh entity fed the update tag stands in for the client copy of the controller.
        var client = new SiloControllerEntity(silo.getBlockPos(), silo.getBlockState());
        client.handleUpdateTag(silo.getUpdateTag(registries), registries);
        ctx.assertTrue(client.floor().equals(silo.floor()),
            "client receives a base different from the legacy floor");

        silo.loadWithComponents(silo.saveWithoutMetadata(registries), registries);
        ctx.assertTrue(silo.floor().equals(ctx.absolutePos(alternative)),
            "stored base survives reloading");

        // Both candidates now carry an engine; the stored east base should still be kept.
        ctx.setBlock(SiloTestBuilder.FLOOR.above(), SiloRegistry.ENGINE.get());
        silo.validate();
        ctx.assertTrue(silo.floor().equals(ctx.absolutePos(alternative)),
            "valid stored base stays sticky even when legacy also has a rocket");

        // Clearing the centre of the added line breaks the east ring, so validation must fall back
        // to the ring centred on FLOOR.
        ctx.setBlock(SiloTestBuilder.FLOOR.offset(2, 0, 0), Blocks.AIR);
        silo.validate();
        ctx.assertTrue(silo.floor().equals(ctx.absolutePos(SiloTestBuilder.FLOOR)),
            "rediscovers a base when the stored one is broken");
        ctx.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void clutterInClearanceIsReported(GameTestHelper ctx) {
        var silo = SiloTests.aimed(ctx, new SiloTestBuilder().platform().tanks(2),
            ctx.makeMockPlayer(GameType.SURVIVAL));
        // Offset (-1, 2, 1) lies inside the 3x3 column two blocks above the base, within the
        // clearance but outside the rocket's own centre column.
        BlockPos clutter = SiloTestBuilder.FLOOR.offset(-1, 2, 1);
        ctx.setBlock(clutter, Blocks.STONE);
        ctx.succeedWhen(() -> {
            ctx.assertTrue("interior".equals(silo.error()), "clearance error, got " + silo.error());
            ctx.assertTrue(silo.errorPos().equals(ctx.absolutePos(clutter)),
                "points at the obstruction");
            // The message is a translation key followed by a "|" separator, shared by platform and
            // walled sites.
            ctx.assertTrue(silo.errorMessage().startsWith(
                "silo.create_nuclearindustry.error.clearance|"), "uses platform-neutral text");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void blockedExitOverPlatformIsReported(GameTestHelper ctx) {
        var builder = new SiloTestBuilder().platform().tanks(2);
        var silo = SiloTests.aimed(ctx, builder, ctx.makeMockPlayer(GameType.SURVIVAL));
        // The cap sits height() + 12 blocks above the floor, one block west, so the exit check
        // must reach that high above an open platform.
        BlockPos cap = SiloTestBuilder.FLOOR.above(builder.height() + 12).west();
        ctx.setBlock(cap, Blocks.STONE);
        ctx.succeedWhen(() -> {
            ctx.assertTrue("exit".equals(silo.error()), "exit error, got " + silo.error());
            ctx.assertTrue(silo.errorPos().equals(ctx.absolutePos(cap)),
                "points at the cap high above the platform");
        });
    }

    /**
     * Builds a dry platform site, places a fuel port at the given position, and checks that 2000
     * mB each of fuel and oxidizer pushed through the port split evenly over both tanks.
     */
    private static void fuelThrough(GameTestHelper ctx, BlockPos port) {
        // dry() leaves the tanks empty so the amounts read back come only from the port; the
        // controller goes on the east side, away from the west and below port positions.
        var silo = new SiloTestBuilder().platform().dry().tanks(2)
            .controllerSide(net.minecraft.core.Direction.EAST, 1)
            .build(ctx);
        ctx.setBlock(port, SiloRegistry.FUEL_PORT.get());
        ctx.runAfterDelay(5, () -> {
            silo.validate();
            // The capability is looked up on the port block itself, from its DOWN face.
            var handler = ctx.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK, ctx.absolutePos(port), Direction.DOWN);
            ctx.assertTrue(handler != null, "port beside or under the detected base exposes its tanks");
            int amount = 2_000;
            ctx.assertTrue(handler.fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), amount),
                IFluidHandler.FluidAction.EXECUTE) == amount, "fills fuel");
            ctx.assertTrue(handler.fill(new FluidStack(AllNuclearFluids.LIQUID_OXYGEN.get(), amount),
                IFluidHandler.FluidAction.EXECUTE) == amount, "fills oxidizer");
            // The tanks sit at FLOOR+2 and FLOOR+3 above the engine; 2000 mB over two tanks gives
            // the 1000 mB expected in each.
            for (int y = 2; y <= 3; y++) {
                var tank = (RocketSectionEntity) ctx.getBlockEntity(SiloTestBuilder.FLOOR.above(y));
                ctx.assertTrue(tank != null, "tank exists");
                ctx.assertTrue(tank.fuel().getFluidAmount() == 1_000, "tank has fuel");
                ctx.assertTrue(tank.oxidizer().getFluidAmount() == 1_000, "tank has oxidizer");
            }
            ctx.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void fuelPortBesideBaseFillsTanks(GameTestHelper ctx) {
        // Two blocks west of the centre is directly against the base's west edge at x = -1.
        fuelThrough(ctx, SiloTestBuilder.FLOOR.west(2));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void fuelPortUnderBaseFillsTanks(GameTestHelper ctx) {
        // Directly under the centre block of the base.
        fuelThrough(ctx, SiloTestBuilder.FLOOR.below());
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void fuelPortAwayFromBaseIsInert(GameTestHelper ctx) {
        var silo = new SiloTestBuilder().platform().dry().tanks(2).build(ctx);
        // Three blocks east of centre is one block clear of the base's east edge at x = 1, so the
        // port touches no base block.
        BlockPos port = SiloTestBuilder.FLOOR.offset(3, 0, 0);
        ctx.setBlock(port, SiloRegistry.FUEL_PORT.get());
        ctx.runAfterDelay(5, () -> {
            silo.validate();
            var handler = ctx.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK, ctx.absolutePos(port), Direction.WEST);
            ctx.assertTrue(handler == null, "port away from the base exposes no handler");
            // All column tanks must still be empty after the failed lookup.
            for (var tank : silo.columnTanks()) {
                ctx.assertTrue(tank.fuel().isEmpty() && tank.oxidizer().isEmpty(),
                    "remote port cannot fill tanks");
            }
            ctx.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void launchBaseIsNeverCaptured(GameTestHelper ctx) {
        var silo = new SiloTestBuilder().platform().tanks(2).build(ctx);
        silo.validate();
        ctx.assertTrue(silo.rocket() != null, "valid column");
        // Scans from the resolved floor along the validated rocket, returning validity, the
        // assembled contraption and the captured positions.
        var scan = RocketScan.scan(ctx.getLevel(), silo.floor(), silo.rocket());
        ctx.assertTrue(scan.valid() && scan.contraption() != null, "rocket assembles on a platform");
        // Five captured positions match the five rocket sections this builder stacks above the
        // base.
        ctx.assertTrue(scan.captured().size() == 5, "only rocket sections are captured");
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                ctx.assertTrue(!scan.captured().contains(silo.floor().offset(x, 0, z)),
                    "base stays behind");
            }
        }
        ctx.assertTrue(RocketContraption.isSilo(SiloRegistry.LAUNCH_BASE.get().defaultBlockState()),
            "launch bases are immovable to the rocket");

        // The glue box covers one block column from the base centre up two blocks, joining the
        // base to the engine above it.
        ctx.getLevel().addFreshEntity(new SuperGlueEntity(ctx.getLevel(), new AABB(
            silo.floor().getX(), silo.floor().getY(), silo.floor().getZ(),
            silo.floor().getX() + 1, silo.floor().getY() + 2, silo.floor().getZ() + 1)));
        var glued = RocketScan.scan(ctx.getLevel(), silo.floor(), silo.rocket());
        // Gluing the engine to the base makes the scan fail outright instead of pulling the base
        // along.
        ctx.assertTrue(!glued.valid(), "gluing the engine to its base prevents launch");
        ctx.assertTrue(glued.captured().isEmpty(), "glue cannot capture the base");
        ctx.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void platformLaunchRemovesRocketKeepsBase(GameTestHelper ctx) {
        var player = ctx.makeMockPlayer(GameType.SURVIVAL);
        var builder = new SiloTestBuilder().platform().tanks(2)
            .controllerSide(net.minecraft.core.Direction.WEST, -1);
        var silo = SiloTests.aimed(ctx, builder, player);
        var tracker = FlightTracker.get(ctx.getLevel());

        ctx.runAfterDelay(10, () -> {
            // Arming happens 10 ticks after setup so the aimed controller has settled; the
            // redstone block above the controller then powers it to launch.
            silo.arm(player);
            ctx.assertTrue(silo.state() == SiloControllerEntity.State.ARMED,
                "platform arms, got " + silo.error());
            ctx.setBlock(builder.controllerPos().above(), Blocks.REDSTONE_BLOCK);
        });

        ctx.succeedWhen(() -> {
            // The launch is identified by a flight whose origin is the engine position, one block
            // above the base centre.
            var flight = tracker.flights().stream()
                .filter(f -> ctx.absolutePos(SiloTestBuilder.FLOOR).above().equals(f.origin()))
                .findFirst().orElse(null);
            ctx.assertTrue(flight != null, "platform launches, got " + silo.state()
                + " " + silo.error());
            ctx.assertTrue(silo.state() == SiloControllerEntity.State.LAUNCHED,
                "controller records launch");
            for (int y = 1; y <= builder.height(); y++) {
                ctx.assertTrue(ctx.getBlockState(SiloTestBuilder.FLOOR.above(y)).isAir(),
                    "rocket section left " + y);
            }
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    ctx.assertTrue(ctx.getBlockState(SiloTestBuilder.FLOOR.offset(x, 0, z))
                        .is(SiloRegistry.LAUNCH_BASE.get()), "base block stays");
                }
            }
            // Removing the flight and the redstone block stops the tracked flight and the powered
            // controller from outlasting this test.
            tracker.remove(ctx.getLevel(), flight);
            ctx.setBlock(builder.controllerPos().above(), Blocks.AIR);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void shaftHeightSyncsForLegacySilo(GameTestHelper ctx) {
        // Without platform(), wall rings surround every section, so the shaft is as tall as the
        // rocket.
        var builder = new SiloTestBuilder().tanks(2);
        var silo = builder.build(ctx);
        silo.validate();
        ctx.assertTrue(silo.shaftHeight() == builder.height(), "legacy wall rings form a complete shaft");
        var registries = ctx.getLevel().registryAccess();
        var client = new SiloControllerEntity(silo.getBlockPos(), silo.getBlockState());
        client.handleUpdateTag(silo.getUpdateTag(registries), registries);
        ctx.assertTrue(client.shaftHeight() == builder.height(), "shaft height reaches a client replica");
        ctx.assertTrue(client.floor().equals(silo.floor()), "resolved base reaches the client");
        ctx.assertTrue(silo.saveWithoutMetadata(registries).getInt("Shaft") == builder.height(),
            "shaft is saved");

        // A gap in the wall shortens the shaft seen by the client.
        ctx.setBlock(SiloTestBuilder.FLOOR.offset(-2, 3, 0), Blocks.AIR);
        // With the ring broken at height 3, only the rings at heights 1 and 2 remain contiguous
        // from the floor, so the shaft becomes 2.
        silo.validate();
        client.handleUpdateTag(silo.getUpdateTag(registries), registries);
        ctx.assertTrue(client.shaftHeight() == 2, "a wall gap updates the synced shaft");
        ctx.succeed();
    }
}
