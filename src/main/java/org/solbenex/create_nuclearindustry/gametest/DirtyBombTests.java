/*
 * Game tests for the dirty warhead. They cover the stat functions that turn a radiological load
 * into blast power, fallout radius, intensity and hot-spot strength. They check which charges the
 * dirty bomb, the nuclear bomb and a launch pad accept. A full detonation must write chunk
 * contamination and exactly one fallout source. The detonation test runs in its own batch and
 * reads level-wide ContaminationData and FalloutData. It removes the source and event it added,
 * and ContaminationTests.clean runs in a finally block, so later tests see the counts as they
 * were.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * A dirty bomb carries waste instead of fissile mass: the blast stays small, and what
 * spreads further is the waste.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class DirtyBombTests {

    /**
     * The three positions lie on z=2, three blocks apart on x, so the bombs placed side by side in
     * one test do not overlap.
     */
    private static final BlockPos DIRTY = new BlockPos(2, 1, 2);
    private static final BlockPos NUCLEAR = new BlockPos(5, 1, 2);
    private static final BlockPos PAD = new BlockPos(8, 1, 2);

    @GameTest(template = "gametest/empty_13x16x13")
    public static void statsGrowWithTheLoadWithinBounds(GameTestHelper helper) {
        // The float results are compared with ==, so a load of 0 must give exactly 3 and a load of
        // 1,000,000 exactly 10. That shows the blast is capped however large the load.
        helper.assertTrue(DirtyWarheadStats.blastPower(0f) == 3f,
                "an empty charge is just the explosive");
        helper.assertTrue(DirtyWarheadStats.blastPower(1_000_000f) == 10f,
                "the blast stays small");
        // The radius must grow from a load of 25 to a load of 400, yet a load of 1,000,000 yields
        // exactly 128.
        helper.assertTrue(DirtyWarheadStats.falloutRadius(400f)
                        > DirtyWarheadStats.falloutRadius(25f),
                "more load spreads further");
        helper.assertTrue(DirtyWarheadStats.falloutRadius(1_000_000f) == 128,
                "up to a limit");
        // The cap is Config.contaminationMax cast to float and read when the test runs, so it
        // follows the current config.
        helper.assertTrue(DirtyWarheadStats.falloutIntensity(1_000_000f)
                        == (float) Config.contaminationMax,
                "capped at the chunk maximum");
        helper.succeed();
    }

    /** The block decides the warhead, and each warhead takes only its own kind of charge. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void dirtyBombTakesWasteButNotFissile(GameTestHelper helper) {
        helper.setBlock(DIRTY, AllNuclearBlocks.DIRTY_BOMB.get());
        helper.setBlock(NUCLEAR, AllNuclearBlocks.NUCLEAR_BOMB.get());
        // Both block types give a NuclearBombBlockEntity. isDirty is what tells them apart, and
        // the first assertion checks it for each block.
        NuclearBombBlockEntity dirty = helper.getBlockEntity(DIRTY);
        NuclearBombBlockEntity nuclear = helper.getBlockEntity(NUCLEAR);

        ItemStack waste = new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 10);
        ItemStack core = new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get());
        ItemStack plutonium = new ItemStack(AllNuclearItems.PLUTONIUM.get());

        helper.assertTrue(dirty.isDirty() && !nuclear.isDirty(),
                "the block decides the warhead");
        // Each bomb is checked against both kinds of charge. Waste and the core must each go to
        // exactly one of the two, while plutonium and graphite go to neither.
        helper.assertTrue(dirty.isValidCharge(waste) && !dirty.isValidCharge(core),
                "a dirty bomb takes waste, not a core");
        helper.assertFalse(dirty.isValidCharge(plutonium),
                "nor the plutonium for one");
        helper.assertTrue(!nuclear.isValidCharge(waste) && nuclear.isValidCharge(core),
                "a nuclear bomb is the other way round");
        helper.assertFalse(dirty.isValidCharge(new ItemStack(AllNuclearItems.GRAPHITE.get())),
                "nor anything inert");

        // Placing ten waste in slot 0 gives a load of 60, which is 6 per waste item, checked
        // within 0.01.
        dirty.getInventory().setStackInSlot(0, waste);
        helper.assertTrue(dirty.hasCharge() && Math.abs(dirty.getRadiologicalLoad() - 60f) < 0.01f,
                "ten waste are a load of 60 rad/s, got " + dirty.getRadiologicalLoad());
        helper.succeed();
    }

    /** Waste in a missile's warhead slots makes it dirty, or salts a nuclear one. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void missilesGoDirtyOrSalted(GameTestHelper helper) {
        helper.setBlock(PAD, MissileRegistry.LAUNCH_PAD.get());
        var pad = (LaunchPadBlockEntity) helper.getBlockEntity(PAD);

        ItemStack waste = new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 4);
        // Slot 2 is tested as a warhead slot, and slot 3 receives the cores later. The same 4
        // waste stays in slot 2 throughout.
        helper.assertTrue(pad.isItemValid(2, waste), "the warhead slots take waste");
        pad.getInventory().setStackInSlot(2, waste);
        helper.assertTrue(pad.isDirtyWarhead(), "waste alone is a dirty warhead");

        // Add a core -- the load stays, and with a core it is a nuclear warhead instead.
        pad.getInventory().setStackInSlot(3,
                new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), 2));
        // With cores in slot 3 and waste still in slot 2, the pad must stop reporting a dirty
        // warhead while the load stays above zero.
        helper.assertFalse(pad.isDirtyWarhead(), "with a core it is a nuclear warhead");
        helper.assertTrue(pad.getRadiologicalLoad() > 0f, "salted with the waste");
        helper.succeed();
    }

    /** The spread itself, end to end: contamination on the ground plus one fallout source. */
    @GameTest(
            template = "gametest/empty_13x16x13",
            batch = "contamination_dirtyDetonationSpreadsFalloutAndAHotSpot")
    public static void dirtyDetonationSpreadsFalloutAndAHotSpot(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The centre is an absolute position, so the origin chunk and the hot-spot position
        // compared below are both in world coordinates.
        BlockPos center = helper.absolutePos(new BlockPos(6, 2, 6));
        ChunkPos origin = new ChunkPos(center);
        ContaminationData data = ContaminationData.get(level);
        FalloutData fallout = FalloutData.get(level);

        // The count is recorded first, so the check below needs exactly one new source whatever
        // other tests left in the level's data.
        int sources = fallout.sources().size();
        // The test expects the fallout radius for a load of 25 to stop short of the chunk offset
        // by 4 on both x and z.
        float load = 25f;
        try {
            // The 4 passed here matches the 4 passed to clean in the finally block.
            ContaminationTests.loadAround(level, origin, 4);
            NuclearDetonation.detonateDirty(level, center.getCenter(), load);

            helper.assertTrue(Contamination.get(level, origin) > 0f, "ground zero is contaminated");
            helper.assertTrue(Contamination.get(level,
                                    new ChunkPos(origin.x + 4, origin.z + 4)) == 0f,
                    "but not beyond the fallout radius of "
                            + DirtyWarheadStats.falloutRadius(load));

            helper.assertTrue(fallout.sources().size() == sources + 1, "a hot spot is left behind");
            // The new source is taken as the last entry. Its position must equal the centre, and
            // its strength must equal hotSpot(25) exactly.
            FalloutData.Source spot = fallout.sources().get(fallout.sources().size() - 1);
            helper.assertTrue(spot.pos().equals(center)
                            && spot.strength() == DirtyWarheadStats.hotSpot(load),
                    "at ground zero");

            // These removals run only when every assertion above has passed; clean in the finally
            // block runs either way. removeLast drops the event at the end of the list.
            fallout.sources().remove(fallout.sources().size() - 1);
            data.events().removeLast();
        } finally {
            ContaminationTests.clean(helper, 4);
        }
        helper.succeed();
    }
}
