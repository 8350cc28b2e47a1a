package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * {@code /nuclear spawn} has to place a structure that actually stands formed when it appears.
 *
 * <p>Each preset is spawned from the same corner of its fixture, then checked for being formed and for
 * its controller lying inside the bounds it reports.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SpawnCommandTests {

    /** The corner of a fixture to spawn from, one block in. */
    private static final BlockPos CORNER = new BlockPos(1, 1, 1);

    /**
     * The shared body: place, let anything that reacts settle, then demand the thing stands.
     */
    private static void spawns(GameTestHelper helper, StructurePreset preset, int settleTicks) {
        // Positions passed to the preset are absolute, while the helper's checks take relative
        // ones.
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(CORNER);

        // A stray block next to the anchor, already there before the spawn.
        helper.setBlock(CORNER.offset(1, 1, 1), Blocks.STONE);

        // A one-element array lets the delayed lambda hand its result to the later one.
        StructurePreset.Spawned[] spawned = new StructurePreset.Spawned[1];
        // Spawning one tick in leaves the test structure fully placed before anything is built on
        // it.
        helper.runAfterDelay(1, () -> spawned[0] = preset.spawn(level, origin, false));
        // The check runs settleTicks after the spawn, so blocks that react to neighbours have
        // updated first.
        helper.runAfterDelay(1 + settleTicks, () -> {
            helper.assertTrue(spawned[0] != null, "spawned");
            // On failure the message carries the preset's own account of why it is not formed.
            helper.assertTrue(StructurePreset.formed(level, spawned[0].controller()),
                    preset.id() + " forms: " + StructurePreset.problem(level, spawned[0].controller()).getString());
            helper.assertTrue(spawned[0].bounds().isInside(spawned[0].controller()),
                    "the controller lies inside the reported bounds");
            // The test succeeds explicitly; a check that never runs times out instead.
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void reactorSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.REACTOR, 5);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void turbineSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.TURBINE, 5);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fusionTurbineSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.FUSION_TURBINE, 5);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void coolingTowerSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.COOLING_TOWER, 5);
    }

    /**
     * The tokamak needs a wider fixture than the 13x13 used elsewhere.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void tokamakSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.TOKAMAK, 5);
    }

    /**
     * The accelerator runs long along one axis, hence a 20-block fixture.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void acceleratorSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.ACCELERATOR, 5);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void steamGeneratorSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.STEAM_GENERATOR, 5);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void cryoplantSpawnsFormed(GameTestHelper helper) {
        spawns(helper, StructurePreset.CRYOPLANT, 5);
    }

    /**
     * The containment gets a much longer settling time than the other presets before it is checked.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void containmentSpawnsSealed(GameTestHelper helper) {
        // Sixty ticks rather than five, with the timeout raised so the wait fits.
        spawns(helper, StructurePreset.CONTAINMENT, 60);
    }

    /**
     * The command path itself, not a helper standing in for it: the command is run through the server's
     * dispatcher, and the reactor it places must stand formed, fuelled and with a full tank.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theCommandPlacesAFuelledReactor(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(CORNER);

        helper.runAfterDelay(1, () -> {
            // Output is suppressed so the command does not write to the log or chat.
            CommandSourceStack source = level.getServer().createCommandSourceStack().withLevel(level)
                    .withPosition(Vec3.atCenterOf(origin)).withSuppressedOutput();
            // performPrefixedCommand accepts the string with or without a leading slash;
            // coordinates are absolute.
            level.getServer().getCommands().performPrefixedCommand(source, "nuclear spawn reactor "
                    + origin.getX() + " " + origin.getY() + " " + origin.getZ() + " fuelled");
        });
        // Four ticks after the command gives its placement time to form before the reactor is
        // inspected.
        helper.runAfterDelay(5, () -> {
            // The controller is found through FissionTestBuilder's layout relative to the corner.
            ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(CORNER));
            helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor stands formed");
            // If the null check above fails, assertTrue throws first, so this line never
            // dereferences null.
            helper.assertTrue(reactor.getFuelRemaining() > 0, "with fuel: " + reactor.getFuelRemaining());
            helper.assertTrue(reactor.getCoolantAmount() == reactor.getTankCapacity(), "and a full tank: " + reactor.getCoolantAmount());
            helper.succeed();
        });
    }
}
