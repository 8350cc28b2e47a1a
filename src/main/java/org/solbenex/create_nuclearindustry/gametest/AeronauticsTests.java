/*
 * Gametests for the mod's systems on Sable ships built with AeronauticsShips. They cover mapping
 * between plot and world coordinates, antimatter traps and reactors carried aboard, detonations
 * and blast waves striking ships, and contamination taken up or released on ships. Each test
 * passes at once when SableCompat reports Sable inactive. Otherwise it builds its ship, then waits
 * with runAfterDelay or polls with succeedWhen. Tests that add to FalloutData or ContaminationData
 * record the list sizes first and trim back to them. Ships and contaminated ground are cleaned up
 * in finally blocks or before the assertions, so a failing assertion does not leave them behind.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.ShipBlastManager;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;
import org.solbenex.create_nuclearindustry.integration.sable.ShipContamination;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;

/**
 * Tests that spawn Sable ships at runtime. Each one passes straight away when
 * Sable is not loaded.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AeronauticsTests {
    /**
     * Used by the first three tests; the later tests name their own batches.
     */
    private static final String BATCH = "aeronautics";

    /**
     * A block in a ship's plot is recognised as being on a ship and maps back
     * to the ship's position in the world.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void shipBlocksMapBackToTheWorld(GameTestHelper helper) {
        // Every Sable call below needs the mod, so without it the test ends as a pass here.
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // absoluteVec turns the template-relative (6.5, 8.5, 6.5) into world coordinates at a
        // block centre in the middle column.
        Vec3 spawn = helper.absoluteVec(new Vec3(6.5, 8.5, 6.5));
        AeronauticsShips.Spawned ship = AeronauticsShips.single(helper, spawn, Blocks.STONE.defaultBlockState());
        helper.assertTrue(ship != null, "no ship spawned");

        // firstBlock reads the plot, so plot is a position in the ship's own storage, not near
        // spawn. That is why onShip holds for it but not for spawn.
        BlockPos plot = ship.firstBlock();
        helper.assertTrue(plot != null, "the ship has no block");
        helper.assertTrue(ShipSpace.onShip(helper.getLevel(), plot), "its block is not on a ship");
        helper.assertFalse(ShipSpace.onShip(helper.getLevel(), BlockPos.containing(spawn)), "the world is not a ship");

        Vec3 world = ShipSpace.toWorld(helper.getLevel(), plot);
        // Passes when the point mapped from the plot lies within 1.5 blocks of the spawn point.
        helper.assertTrue(world.distanceTo(spawn) < 1.5, "the block maps to " + world + ", not near " + spawn);

        helper.runAfterDelay(5L, () -> {
            // The search box is the spawn point inflated by 2 on every side, a 4 x 4 x 4 cube
            // around it.
            List<ShipSpace.Ship> found = ShipSpace.shipsIn(helper.getLevel(), new AABB(spawn, spawn).inflate(2.0));
            ShipSpace.Ship onShip = ShipSpace.shipAt(helper.getLevel(), plot);
            // The box is captured before remove() so the failure message can still report it after
            // the ship is gone.
            String box = onShip == null ? "none" : onShip.worldBounds().toString();
            // Removal comes before the assertion because assertTrue throws, and a failure would
            // otherwise leave the ship behind.
            ship.remove();
            helper.assertTrue(!found.isEmpty(), "the ship is not found around its world position; its box is " + box);
            helper.succeed();
        });
    }

    /**
     * Assembling a filled Penning trap into a ship sets off no annihilation,
     * and the trap aboard keeps its contents and a stable field.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void assemblingKeepsAntimatterContained(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        BlockPos trapPos = AntimatterTestBuilder.MIDDLE;
        AntimatterTestBuilder.fedTrap(helper, trapPos);

        helper.runAfterDelay(5L, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, trapPos);
            // The trap must accept the full 10 ng, since the check on the ship later expects
            // exactly 10.
            helper.assertTrue(trap != null && trap.fill(10.0D) == 10.0D, "the trap takes 10 ng");

            // The trap and the block beneath it, carried aboard.
            AeronauticsShips.Spawned ship = AeronauticsShips.assemble(helper, trapPos.below(), trapPos);
            helper.assertTrue(ship != null, "no ship assembled");

            helper.runAfterDelay(20L, () -> {
                // The trap's block entity now lives in the plot, so it is looked up through the
                // ship rather than at trapPos.
                PenningTrapBlockEntity carried = ship.find(PenningTrapBlockEntity.class);
                // Annihilations are counted within 64 blocks of the ground position the trap was
                // lifted from.
                int blasts = AntimatterTestBuilder.blastsNear(helper, trapPos, 64.0D);
                // Removed before asserting so a failed assertion does not strand the ship.
                ship.remove();

                helper.assertTrue(blasts == 0, "assembling set off " + blasts + " annihilations");
                helper.assertTrue(carried != null, "the trap is not on the ship");
                // carried cannot be null here, because the assertion above throws first in that
                // case.
                helper.assertTrue(carried.stored() == 10.0D, "the trap on the ship holds " + carried.stored() + " ng, not 10");
                helper.assertTrue(carried.state() == TrapState.STABLE, "and keeps its field: " + carried.state());
                helper.succeed();
            });
        });
    }

    /**
     * A reactor taken aboard a ship re-forms there, keeps its scram state, and
     * a desk linked to it on the ground still resolves to it.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 300)
    public static void aGroundDeskStillReadsAReactorTakenAboard(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        FissionTestBuilder.build(helper);
        // This is the ground block entity, captured before assembly moves the reactor into a plot.
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Linked from the ground, before the reactor is taken aboard.
        BlockPos desk = helper.absolutePos(new BlockPos(11, 1, 11));
        // The link records the controller's ground position, and the test checks that it still
        // resolves after the block has moved aboard.
        GlobalPos link = GlobalPos.of(helper.getLevel().dimension(), reactor.getBlockPos());

        helper.runAfterDelay(20L, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor should form on the ground");
            // The scram state is read on the ground so it can be compared with the state after
            // assembly.
            boolean scrammed = reactor.isScramRequested();

            // Take the reactor up, from its origin to four blocks out on each axis.
            BlockPos far = FissionTestBuilder.ORIGIN.offset(4, 4, 4);
            // The corners are inclusive, so this lifts a 5 x 5 x 5 box starting at ORIGIN.
            AeronauticsShips.Spawned ship = AeronauticsShips.assemble(helper, FissionTestBuilder.ORIGIN, far);
            helper.assertTrue(ship != null, "no ship assembled");

            // Gives the reactor 40 ticks aboard to re-form before it is checked.
            helper.runAfterDelay(40L, () -> {
                ReactorBlockEntity aboard = ship.find(ReactorBlockEntity.class);
                // Resolve before removing, because removing the ship discards
                // the block entity the resolution was supposed to find.
                LinkedTarget.Resolved resolved = LinkedTarget.resolve(helper.getLevel(), desk, link);
                // Both flags are read before the ship is removed. Each is false when no reactor
                // was found.
                boolean formed = aboard != null && aboard.isFormed();
                boolean scramAfter = aboard != null && aboard.isScramRequested();
                ship.remove();
                helper.assertTrue(aboard != null, "the reactor is not on the ship");
                helper.assertTrue(formed, "the reactor re-forms aboard");
                helper.assertTrue(scramAfter == scrammed,
                        "taking it aboard changed its scram from " + scrammed + " to " + scramAfter);
                // The comparison is by identity, so the ground link must resolve to the very block
                // entity in the plot.
                helper.assertTrue(resolved instanceof LinkedTarget.Reactor found && found.reactor() == aboard,
                        "a desk linked on the ground reads " + resolved + ", not the reactor aboard");
                helper.succeed();
            });
        });
    }

    /**
     * Builds a new fixed profile on each call; only the ship blast test uses it.
     */
    private static DetonationProfile smallBlast() {
        return new DetonationProfile(
                10.0F, 2500.0D, 12, 1.0F, 0.0D, false,
                2.0D, 6.0D, 2.0D, 8.0D, 1.0D, 10.0D, 5.0D, 7.0D, 9.5D, 24.0D, 8.0D, 0.0D, 0.0D);
    }

    /**
     * Relative (20, 4, 20) is the middle column of the 41-wide template. After atCenterOf and
     * absoluteVec, both blast tests use it as their centre, at x 20.5, z 20.5.
     */
    private static final BlockPos BLAST = new BlockPos(20, 4, 20);

    /**
     * A detonation removes a ship close to its centre and chars a wooden ship
     * further out.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "aeronautics_blast", timeoutTicks = 200)
    public static void aDetonationTearsNearShipsAndCharsFarOnes(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // A stone ship two blocks east of the centre, and a log ship ten blocks
        // east that should only be charred.
        for (int x = 22; x <= 23; x++) {
            for (int z = 20; z <= 21; z++) {
                helper.setBlock(new BlockPos(x, 5, z), Blocks.STONE);
            }
        }
        helper.setBlock(new BlockPos(30, 5, 20), Blocks.OAK_LOG);
        // The corners match the blocks just placed. far is a single-position box holding only the
        // log.
        AeronauticsShips.Spawned near = AeronauticsShips.assemble(helper, new BlockPos(22, 5, 20), new BlockPos(23, 5, 21));
        AeronauticsShips.Spawned far = AeronauticsShips.assemble(helper, new BlockPos(30, 5, 20), new BlockPos(30, 5, 20));
        helper.assertTrue(near != null && far != null, "no ships assembled");

        // The blast starts three ticks after the ships exist.
        helper.runAfterDelay(3L, () ->
                ShipBlastManager.start(helper.getLevel(),
                        helper.absoluteVec(Vec3.atCenterOf(BLAST)), smallBlast(), null));

        // succeedWhen reruns this check every tick until no assertion throws or the 200-tick
        // timeout is reached.
        helper.succeedWhen(() -> {
            // Checked first, so the ship checks below count only once the manager has finished
            // with every ship.
            helper.assertTrue(ShipBlastManager.pending() == 0,
                    "the blast is still working through the ships");
            // The near ship passes if its sub-level is gone or it has no non-air block left.
            helper.assertTrue(near.isRemoved() || near.firstBlock() == null, "the ship in the severe zone still stands");
            BlockPos log = far.firstBlock();
            // The log is read at its plot position and must have become the charred log block.
            helper.assertTrue(log != null && helper.getLevel().getBlockState(log)
                    .is(ExplosiveRegistry.CHARRED_LOG.get()),
                    "the log ship in the flash is not charred: " + (log == null ? "gone" : helper.getLevel().getBlockState(log)));
            // far is removed only after every assertion has passed. Since the check is retried,
            // removing it on a failing attempt would delete the ship before a later attempt could
            // see it charred.
            far.remove();
        });
    }

    /**
     * The blast wave pushes a ship away from its centre.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "aeronautics_wave", timeoutTicks = 100)
    public static void theBlastWaveThrowsAShipAway(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // A 2 x 2 x 2 stone cube whose assembled centre lands at x 25, which is 4.5 blocks east of
        // the blast centre at x 20.5.
        for (BlockPos pos : BlockPos.betweenClosed(24, 4, 20, 25, 5, 21)) {
            helper.setBlock(pos, Blocks.STONE);
        }
        AeronauticsShips.Spawned ship = AeronauticsShips.assemble(helper, new BlockPos(24, 4, 20), new BlockPos(25, 5, 21));
        helper.assertTrue(ship != null, "no ship assembled");

        // The wave starts to the west of the ship.
        helper.runAfterDelay(3L, () ->
                BlastWaveManager.start(helper.getLevel(),
                        helper.absoluteVec(Vec3.atCenterOf(BLAST)), 2.5D, 18.0D));

        // Velocity is sampled 12 ticks after the wave starts.
        helper.runAfterDelay(15L, () -> {
            double vx = ship.velocity().x;
            ship.remove();
            // Positive x is away from a blast to the west.
            helper.assertTrue(vx > 1.0, "the wave from the west should throw the ship east, its velocity is " + vx);
            helper.succeed();
        });
    }

    /**
     * A dirty bomb aboard a ship leaves its hot spot where the ship is in the
     * world, and contaminates the ground under it.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_aeronautics_bomb")
    public static void aDirtyBombAboardGoesOffWhereTheShipIs(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // Spawned low in the template, at y 4.5.
        Vec3 spawn = helper.absoluteVec(new Vec3(6.5, 4.5, 6.5));
        AeronauticsShips.Spawned ship = AeronauticsShips.single(helper, spawn, Blocks.STONE.defaultBlockState());
        helper.assertTrue(ship != null && ship.firstBlock() != null, "no ship spawned");
        BlockPos aboard = ship.firstBlock();

        ServerLevel level = helper.getLevel();
        FalloutData fallout = FalloutData.get(level);
        ContaminationData data = ContaminationData.get(level);
        // The starting sizes let the test remove exactly the entries it adds.
        int sources = fallout.sources().size();
        int events = data.events().size();
        try {
            // Load the chunks around the ship so its fallout has ground to land on.
            ContaminationTests.loadAround(level, new ChunkPos(BlockPos.containing(spawn)), 4);
            // Detonates at the centre of the plot block; the test checks that the hot spot maps to
            // the ship's world position instead.
            NuclearDetonation.detonateDirty(level, aboard.getCenter(), 25.0F);

            helper.assertTrue(fallout.sources().size() == sources + 1, "the bomb leaves a hot spot");
            // The list grew by exactly one, so the last entry is this bomb's hot spot.
            FalloutData.Source spot = fallout.sources().get(fallout.sources().size() - 1);
            // The hot spot must lie within 2.5 blocks of the ship's world position.
            helper.assertTrue(Vec3.atCenterOf(spot.pos()).distanceTo(spawn) < 2.5,
                    "the hot spot is at " + spot.pos() + ", not where the ship was, " + BlockPos.containing(spawn));
            helper.assertTrue(Contamination
                    .get(level, new ChunkPos(BlockPos.containing(spawn))) > 0.0F,
                    "the ground under the ship is contaminated");
            // Trims the added source and events so the saved data returns to its starting sizes.
            fallout.sources().remove(fallout.sources().size() - 1);
            while (data.events().size() > events) {
                data.events().removeLast();
            }
        } finally {
            // The cleaning radius of 4 matches the loadAround radius above.
            ContaminationTests.clean(helper, 4);
            // Guarded, because the ship may already be removed by the time cleanup runs.
            if (!ship.isRemoved()) ship.remove();
        }
        helper.succeed();
    }

    /**
     * Corium aboard a ship drips out of it and lands somewhere below.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "aeronautics_corium", timeoutTicks = 400)
    public static void coriumFallsOutOfAShip(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // Spawned at y 9.5, high in the 16-block-tall template, so there is room to fall.
        Vec3 spawn = helper.absoluteVec(new Vec3(6.5, 9.5, 6.5));
        BlockState corium = PwrRegistry.CORIUM.get().defaultBlockState();
        AeronauticsShips.Spawned ship = AeronauticsShips.single(helper, spawn, corium);
        helper.assertTrue(ship != null && ship.firstBlock() != null, "no ship spawned");

        // Start the corium ticking aboard.
        helper.getLevel().scheduleTick(ship.firstBlock(), corium.getBlock(), 1);

        helper.succeedWhen(() -> {
            int landed = 0;
            // Scans from 24 blocks below the spawn block up to its level, 2 blocks to each side: 5
            // x 25 x 5 = 625 positions.
            BlockPos under = BlockPos.containing(spawn);
            for (BlockPos pos : BlockPos.betweenClosed(under.offset(-2, -24, -2), under.offset(2, 0, 2))) {
                BlockState state = helper.getLevel().getBlockState(pos);
                // Counts both corium blocks and solidified corium, whichever state the drip has
                // reached.
                if (state.getBlock() instanceof CoriumBlock
                        || state.is(PwrRegistry.SOLIDIFIED_CORIUM.get())) {
                    landed++;
                }
            }
            helper.assertTrue(landed > 0, "no corium came down under the ship");
            // The ship must also be gone or empty, so the corium really left it.
            helper.assertTrue(ship.isRemoved() || ship.firstBlock() == null, "the corium is still aboard");
            // Removal happens only on a passing attempt, so a retried check still sees the ship.
            if (!ship.isRemoved()) ship.remove();
        });
    }

    /**
     * A ship takes up some of the contamination it flies through and keeps it;
     * its chunks read and write the ship's value, and the ground is untouched.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_aeronautics_uptake", timeoutTicks = 100)
    public static void aShipTakesUpContaminationAndKeepsIt(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        ServerLevel level = helper.getLevel();
        // The spawn chunk is also the ground chunk that the last assertion expects to stay at 40.
        Vec3 spawn = helper.absoluteVec(new Vec3(6.5, 3.5, 6.5));
        ChunkPos under = new ChunkPos(BlockPos.containing(spawn));
        AeronauticsShips.Spawned spawned = AeronauticsShips.single(helper, spawn, Blocks.STONE.defaultBlockState());
        helper.assertTrue(spawned != null && spawned.firstBlock() != null, "no ship spawned");
        BlockPos aboard = spawned.firstBlock();
        try {
            ShipSpace.Ship ship = ShipSpace.shipAt(level, aboard);
            helper.assertTrue(ship != null, "the ship is not found");
            // A freshly spawned ship must read exactly zero before any uptake.
            helper.assertTrue(ShipContamination.get(ship) == 0.0F, "a new ship is clean");

            // Leaves the ground under the ship at 40, the value checked at the end.
            ContaminationTests.contaminate(helper, 2, 40.0F);
            ShipContamination.uptake(level, ship);

            float taken = ShipContamination.get(ship);
            // Strictly between 0 and 40, so the ship took a part and not the whole.
            helper.assertTrue(taken > 0.0F && taken < 40.0F, "flying through it the ship takes up some of it, not all: " + taken);
            helper.assertTrue(ship.data("contamination").contains("Level"), "and keeps it with the ship");
            // The plot chunk's reading must equal the ship's value exactly.
            helper.assertTrue(Contamination.get(level,
                    new ChunkPos(aboard)) == taken,
                    "its chunks read the ship's contamination");

            // Writing through the plot chunk must change the ship. For example, taken 10 becomes
            // 5, checked within 0.001.
            Contamination.set(level.getChunkAt(aboard), taken / 2.0F);
            helper.assertTrue(Math.abs(ShipContamination.get(ship) - taken / 2.0F) < 0.001,
                    "cleaning its chunk cleans the ship");

            // The ground chunk must still hold exactly 40 after the uptake and the write.
            helper.assertTrue(Contamination.get(level, under) == 40.0F,
                    "the ground is left as it was");
        } finally {
            // The cleaning radius of 2 matches the radius contaminated above.
            ContaminationTests.clean(helper, 2);
            spawned.remove();
        }
        helper.succeed();
    }

    /**
     * Fallout released from a block aboard a ship is recorded at the ship's
     * world position, not at its plot, and contaminates both the ground under
     * it and the ship.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_aeronautics_release")
    public static void falloutReleasedAboardLandsUnderTheShip(GameTestHelper helper) {
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        ServerLevel level = helper.getLevel();
        Vec3 spawn = helper.absoluteVec(new Vec3(6.5, 3.5, 6.5));
        AeronauticsShips.Spawned spawned = AeronauticsShips.single(helper, spawn, Blocks.STONE.defaultBlockState());
        helper.assertTrue(spawned != null && spawned.firstBlock() != null, "no ship spawned");
        BlockPos aboard = spawned.firstBlock();

        ContaminationData data = ContaminationData.get(level);
        // Records the event count so the events this test adds can be trimmed off afterwards.
        int events = data.events().size();
        try {
            // The fallout lands on the ground, so the ground there has to be loaded.
            ContaminationTests.loadAround(level, new ChunkPos(BlockPos.containing(spawn)), 2);

            // Released from the plot position; the checks below expect it mapped to the ship's
            // world position.
            Contamination.fallout(level, aboard, 24, 20.0F);

            ShipSpace.Ship ship = ShipSpace.shipAt(level, aboard);
            helper.assertTrue(Contamination
                    .get(level, new ChunkPos(BlockPos.containing(spawn))) > 0.0F,
                    "the ground under the ship is contaminated");
            helper.assertTrue(ship != null && ShipContamination.get(ship) > 0.0F,
                    "and so is the ship");

            // The newest event is the one this release added.
            ContaminationData.FalloutEvent event = data.events().getLast();
            // Only x and z must lie within 2 blocks of the spawn point; height is not checked.
            helper.assertTrue(Math.abs(event.x() - spawn.x) < 2.0 && Math.abs(event.z() - spawn.z) < 2.0,
                    "the fallout is centred under the ship, not in its plot: " + event.x() + ", " + event.z());
            // Drops every event added since the start so the saved list returns to its earlier
            // size.
            while (data.events().size() > events) {
                data.events().removeLast();
            }
        } finally {
            ContaminationTests.clean(helper, 2);
            spawned.remove();
        }
        helper.succeed();
    }
}
