/*
 * Game tests that place a nuclear bomb and a launch pad in an empty structure and call their block
 * entities directly. They check which items arm each block, how many uranium units a core counts
 * for, how many cores fit in a slot, and that loose metal is pushed out. Other tests fetch
 * crafting recipes by key from the level's recipe manager, then assemble or inspect them. The
 * cannon-shell checks run only when CBCNuclearIntegration reports loaded, and they treat a null
 * from CannonShellRecipes.load as a rejected load.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 * Checks that bombs and launch pads are armed by weapons-grade cores rather than loose fissile metal,
 * what a core counts for, how cores are crafted, and that cannon shells carry cores.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FissileWeaponsTests {
    /**
     * Positions are relative to the test structure; the ejection test converts them with
     * helper.absolutePos before searching the world for dropped items.
     */
    private static final BlockPos BOMB = new BlockPos(2, 1, 2);
    private static final BlockPos PAD = new BlockPos(6, 1, 6);

    /**
     * Builds a uranium stack of the given size tagged with an enrichment percentage, so the same
     * item can stand for weapons-grade metal (90) or fuel-grade metal (20).
     */
    private static ItemStack uranium(float enrichment, int count) {
        return org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem.withEnrichment(
                new ItemStack(AllNuclearItems.URANIUM.get(), count), enrichment);
    }

    /**
     * Cores are made with no enrichment noted; aUraniumCoreKeepsItsEnrichment shows such a core
     * still counts as 90%.
     */
    private static ItemStack uraniumCore(int count) {
        return new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), count);
    }

    private static ItemStack plutoniumCore(int count) {
        return new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), count);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void bombAndPadTakeCoresNotLooseMetal(GameTestHelper helper) {
        helper.setBlock(BOMB, AllNuclearBlocks.NUCLEAR_BOMB.get());
        helper.setBlock(PAD, org.solbenex.create_nuclearindustry.missile.MissileRegistry.LAUNCH_PAD.get());

        // The casts rely on setBlock having created that block entity type; any other type throws
        // and fails the test.
        var bomb = (org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity)
                helper.getBlockEntity(BOMB);
        var pad = (org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity)
                helper.getBlockEntity(PAD);
        // The pad's warhead slot.
        int warhead = 2;

        // Combining with && means a core rejected by either the bomb or the pad's warhead slot
        // fails the assertion.
        for (ItemStack core : List.of(uraniumCore(1), plutoniumCore(1))) {
            helper.assertTrue(bomb.isValidCharge(core) && pad.isItemValid(warhead, core),
                    "a core arms both: " + core);
        }
        // Combining with || means loose plutonium or 90% uranium accepted by either block fails
        // the assertion.
        for (ItemStack metal : List.of(new ItemStack(AllNuclearItems.PLUTONIUM.get()), uranium(90f, 1))) {
            helper.assertFalse(bomb.isValidCharge(metal) || pad.isItemValid(warhead, metal),
                    "loose weapons metal arms neither: " + metal);
        }

        // A fuel-grade bundle is radiological material, not a weapon.
        helper.assertFalse(bomb.isValidCharge(uranium(20f, 1)), "20% uranium does not arm the bomb");
        // The pad has two separate checks: 20% uranium is allowed in the warhead slot but is not
        // counted as fissile.
        helper.assertTrue(pad.isItemValid(warhead, uranium(20f, 1)) && !pad.isValidFissile(uranium(20f, 1)),
                "the pad takes it as radiological material");

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aCoreIsWorthItsMetal(GameTestHelper helper) {
        helper.setBlock(BOMB, AllNuclearBlocks.NUCLEAR_BOMB.get());
        var bomb = (org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity)
                helper.getBlockEntity(BOMB);

        // setStackInSlot replaces slot 0 outright, so the plutonium check below sees only the
        // plutonium core and not a mix.
        bomb.getInventory().setStackInSlot(0, uraniumCore(1));
        helper.assertTrue(bomb.getValidUraniumCount() == 8,
                "a uranium core is its eight uranium, got " + bomb.getValidUraniumCount());

        // A plutonium core carries four plutonium, and each is worth two uranium units.
        bomb.getInventory().setStackInSlot(0, plutoniumCore(1));
        // Four plutonium at two units each gives 8, the same weight as the uranium core's eight
        // uranium.
        helper.assertTrue(bomb.getValidUraniumCount() == 8,
                "a plutonium core is its four plutonium, each worth two, got " + bomb.getValidUraniumCount());
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void sixCoresAreAFullWarhead(GameTestHelper helper) {
        helper.setBlock(BOMB, AllNuclearBlocks.NUCLEAR_BOMB.get());
        var bomb = (org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity)
                helper.getBlockEntity(BOMB);

        // A slot holds two cores.
        ItemStack left = bomb.getInventory().insertItem(0, uraniumCore(3), false);
        helper.assertTrue(left.getCount() == 1, "a slot holds two cores, " + left.getCount() + " left over");

        // Slots 0 to 2 each hold two cores, giving 2 uranium + 2 plutonium + 2 uranium = 6 cores
        // at 8 units each, which is 48.
        bomb.getInventory().insertItem(1, plutoniumCore(2), false);
        bomb.getInventory().insertItem(2, uraniumCore(2), false);

        // Six cores fill the bomb's 48 units.
        helper.assertTrue(bomb.getCoreCount() == 6 && bomb.getValidUraniumCount() == 48,
                "six cores fill the bomb's 48 units, got " + bomb.getValidUraniumCount());
        // The expected power uses 90%, the enrichment assumed for cores with none noted, and 250
        // is the radius expected at the full 48 units.
        helper.assertTrue(bomb.getEstimatedPower() == org.solbenex.create_nuclearindustry.explosive.WarheadStats.power(48, 90f)
                && bomb.getEstimatedRadius() == 250,
                "and give a full warhead's blast");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aUraniumCoreKeepsItsEnrichment(GameTestHelper helper) {
        // Seven 96% pieces and one 93% piece make a 93% core, not a 90% one.
        net.minecraft.world.item.crafting.CraftingRecipe recipe =
                (net.minecraft.world.item.crafting.CraftingRecipe) helper.getLevel().getRecipeManager()
                        .byKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "create_nuclearindustry", "crafting/weapons_grade_uranium_core"))
                        .orElseThrow().value();

        // Nine entries fill the 3x3 input: seven 96% pieces, one 93% piece, and one empty cell. An
        // average would give (7×96+93)/8 = 95.625, so the expected 93 shows the core takes its
        // lowest piece.
        List<ItemStack> grid = new java.util.ArrayList<>(
                java.util.Collections.nCopies(7, uranium(96f, 1)));
        grid.add(uranium(93f, 1));
        grid.add(ItemStack.EMPTY);
        // assemble builds the result stack, carrying the enrichment from the grid, without using a
        // crafting table.
        ItemStack core = recipe.assemble(net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid),
                helper.getLevel().registryAccess());

        // A float tolerance of 0.01 is used instead of exact equality for the assembled value.
        helper.assertTrue(Math.abs(org.solbenex.create_nuclearindustry.explosive.FissileMaterial
                .effectiveEnrichment(core) - 93f) < 0.01f,
                "the core counts at 93%, got " + org.solbenex.create_nuclearindustry.explosive.FissileMaterial
                        .effectiveEnrichment(core));

        // And a core with nothing noted still counts - it is assumed to be weapons-grade.
        helper.assertTrue(org.solbenex.create_nuclearindustry.explosive.FissileMaterial
                .effectiveEnrichment(uraniumCore(1)) == 90f,
                "a core with no enrichment noted counts as weapons grade");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plutoniumCoreNeedsFourPieces(GameTestHelper helper) {
        // A plutonium core takes four pieces of plutonium.
        net.minecraft.world.item.crafting.ShapedRecipe recipe = (net.minecraft.world.item.crafting.ShapedRecipe)
                helper.getLevel().getRecipeManager()
                        .byKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "create_nuclearindustry", "crafting/weapons_grade_plutonium_core"))
                        .orElseThrow().value();

        // Counts the recipe cells whose ingredient accepts a plutonium item. Empty cells of a
        // shaped recipe do not match, so the count is the number of pieces required.
        long plutonium = recipe.getIngredients().stream()
                .filter(i -> i.test(new ItemStack(AllNuclearItems.PLUTONIUM.get())))
                .count();
        helper.assertTrue(plutonium == 4L, "a plutonium core takes 4 pieces, got " + plutonium);

        helper.assertTrue(recipe.getResultItem(helper.getLevel().registryAccess())
                .is(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()), "it makes a plutonium core");
        helper.succeed();
    }

    /**
     * Both cores carry the warhead-core tag.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void bothCoresAreWarheadCores(GameTestHelper helper) {
        // Both cores must carry the tag; the uranium and plutonium results are joined with &&.
        helper.assertTrue(uraniumCore(1).is(org.solbenex.create_nuclearindustry.AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES)
                        && plutoniumCore(1).is(org.solbenex.create_nuclearindustry.AllNuclearTags.Items.NUCLEAR_WARHEAD_CORES),
                "both cores are warhead cores");

        // With CBC loaded, a plutonium core also makes a nuclear cannon shell.
        if (org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration.isLoaded()) {
            // A non-null result means the shell recipe accepted the plutonium core.
            helper.assertTrue(CannonShellRecipes.load(helper, plutoniumCore(1)) != null,
                    "the nuclear cannon shell takes a plutonium core too");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aCannonShellCarriesItsCores(GameTestHelper helper) {
        // Without CBC there are no shells to test, so the test passes at once and the suite still
        // runs without that mod.
        if (!org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration.isLoaded()) {
            helper.succeed();
            return;
        }

        ItemStack core = uraniumCore(1);
        var one = CannonShellRecipes.load(helper, core);
        var six = CannonShellRecipes.load(helper, core, core, core, core, core, core);
        helper.assertTrue(one != null && six != null, "one to six cores make a shell");
        // With one and six cores giving 1 and 6, and six cores giving 48 units, each core is worth
        // 8 units, the same as in the bomb.
        helper.assertTrue(one.cores() == 1 && six.cores() == 6, "and the shell counts them: " + one + ", " + six);

        // A shell with more cores reaches further.
        helper.assertTrue(org.solbenex.create_nuclearindustry.explosive.WarheadStats.horizontalRadius(one.units(), one.enrichment())
                        < org.solbenex.create_nuclearindustry.explosive.WarheadStats.horizontalRadius(six.units(), six.enrichment()),
                "one core reaches less far than six");

        // Six cores are a full warhead's 48 units.
        helper.assertTrue(six.units() == 48,
                "six cores are a full warhead");

        // Seven cores returning null sets the shell's limit at six.
        helper.assertTrue(CannonShellRecipes.load(helper, core, core, core, core, core, core, core) == null,
                "seven cores do not fit a shell");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyLooseMetalIsEjected(GameTestHelper helper) {
        // Loose fissile metal left in a bomb or pad from before cores existed is ejected, so nothing is lost.
        helper.setBlock(BOMB, AllNuclearBlocks.NUCLEAR_BOMB.get());
        helper.setBlock(PAD, org.solbenex.create_nuclearindustry.missile.MissileRegistry.LAUNCH_PAD.get());

        var bomb = (org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity)
                helper.getBlockEntity(BOMB);
        var pad = (org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity)
                helper.getBlockEntity(PAD);

        // The bomb gets 16 loose 90% uranium in slot 0 and a legal pair of cores in slot 1, which
        // must stay.
        bomb.getInventory().setStackInSlot(0, uranium(90f, 16));
        bomb.getInventory().setStackInSlot(1, uraniumCore(2));
        // The pad gets 8 loose plutonium in slot 2; slot 3 is overfilled with four cores through
        // setStackInSlot.
        pad.getInventory().setStackInSlot(2, new ItemStack(AllNuclearItems.PLUTONIUM.get(), 8));
        // A slot holds two cores, so the ones past two are ejected as well.
        pad.getInventory().setStackInSlot(3, plutoniumCore(4));

        // A three-tick wait lets the block entities tick and eject before the slots are checked.
        helper.runAfterDelay(3L, () -> {
            helper.assertTrue(bomb.getInventory().getStackInSlot(0).isEmpty(),
                    "the bomb's loose uranium is out");
            helper.assertTrue(bomb.getInventory().getStackInSlot(1).getCount() == 2,
                    "its cores stay");
            helper.assertTrue(pad.getInventory().getStackInSlot(2).isEmpty(),
                    "the pad's loose plutonium is out");
            helper.assertTrue(pad.getInventory().getStackInSlot(3).getCount() == 2,
                    "and the cores past two to a slot");

            // Watch around both blocks: 16 uranium, 8 plutonium and 2 cores should drop.
            net.minecraft.world.phys.AABB around =
                    new net.minecraft.world.phys.AABB(helper.absolutePos(BOMB)).inflate(3)
                            .minmax(new net.minecraft.world.phys.AABB(helper.absolutePos(PAD)).inflate(3));
            // Sums the stack sizes of every item entity in the combined box: 16 uranium + 8
            // plutonium + 2 surplus cores = 26.
            int dropped = helper.getLevel()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, around).stream()
                    .mapToInt(it -> it.getItem().getCount()).sum();
            helper.assertTrue(dropped == 26, "nothing is lost: " + dropped + " items dropped");

            // Removes the dropped items before succeeding so they are not left lying in the level.
            helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, around)
                    .forEach(net.minecraft.world.entity.Entity::discard);
            helper.succeed();
        });
    }
}
