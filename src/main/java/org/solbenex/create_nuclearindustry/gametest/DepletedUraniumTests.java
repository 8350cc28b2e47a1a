/*
 * Game tests that check depleted uranium from four sides: how much one block transmits, how far a
 * 3x3 wall cuts a point source, whether the block recipe and the crushing recipe keep the metal at
 * 0.3% enrichment, and what a full armour set does to shielding, speed and armour. Each test
 * builds its own state in an empty template, asserts against a tolerance and then calls succeed.
 * The tests share wearDu to fill all four armour slots and id to build recipe keys in the mod
 * namespace.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;

/**
 * Depleted uranium: its shielding, its crafting and what the armour does to you.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class DepletedUraniumTests {

    /** A single block lets a tenth through. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void duBlockPassesTenPercent(GameTestHelper helper) {
        // The value comes from the default block state alone. It is compared to 0.10 within 1e-6
        // rather than with ==, so floating rounding cannot fail the test.
        double t = RadiationTransmission.of(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get().defaultBlockState());
        helper.assertTrue(Math.abs(t - 0.10) < 1.0e-6,
                "a depleted uranium block passes 10%, got " + t);
        helper.succeed();
    }

    /** A 3x3 wall standing between a source and a body cuts the exposure to about a tenth. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void duWallCutsAPointSourceToATenth(GameTestHelper helper) {
        // Source and body share y=3 and z=6 and are six blocks apart on x. The line between their
        // centres therefore crosses x=5 at the middle block of the wall placed below. absolutePos
        // turns the template offsets into world positions for pointExposure.
        Vec3 source = Vec3.atCenterOf(helper.absolutePos(new BlockPos(2, 3, 6)));
        Vec3 body = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 6)));
        // The open reading is the baseline, so it must be taken before any block is placed. Both
        // calls pass the same 40.0 and null, so only the wall differs between them.
        double open = RadiationHandler.pointExposure(helper.getLevel(), source, 40.0, body, null);

        // Nine blocks fill x=5, y 2..4, z 5..7, centred on the ray at y=3, z=6.
        for (int y = 2; y <= 4; y++)
            for (int z = 5; z <= 7; z++)
                helper.setBlock(new BlockPos(5, y, z), AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get());

        double walled = RadiationHandler.pointExposure(helper.getLevel(), source, 40.0, body, null);
        // The bound is 0.12 rather than 0.10, which leaves slack above the one-block factor. With
        // an open reading of 100, any walled reading up to 12 passes.
        helper.assertTrue(walled <= 0.12 * open,
                "a depleted uranium wall should cut it to a tenth, " + open + " -> " + walled);
        helper.succeed();
    }

    /**
     * The cast fails if the recipe under this key is not shaped, and orElseThrow fails if the key
     * is missing. Only the first ingredient is checked: it must accept a uranium stack set to 0.3
     * and reject a plain uranium stack.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void duBlockRecipeNeedsDepletedMetal(GameTestHelper helper) {
        ShapedRecipe recipe = (ShapedRecipe) helper.getLevel().getRecipeManager()
                .byKey(id("crafting/depleted_uranium_block")).orElseThrow().value();
        Ingredient metal = recipe.getIngredients().get(0);

        helper.assertTrue(metal.test(UraniumItem.withEnrichment(
                        new ItemStack(AllNuclearItems.URANIUM.get()), 0.3F)),
                "depleted metal (0.3%) should match");
        helper.assertFalse(metal.test(new ItemStack(AllNuclearItems.URANIUM.get())),
                "natural uranium (0.7%) must not match");
        helper.succeed();
    }

    /**
     * A missing key or a recipe of another kind fails the test before any assertion runs. Only the
     * first rollable result is inspected.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void crushingKeepsTheMetalDepleted(GameTestHelper helper) {
        ProcessingRecipe<?, ?> crushing = (ProcessingRecipe<?, ?>) helper.getLevel().getRecipeManager()
                .byKey(id("crushing/depleted_uranium_block")).orElseThrow().value();
        ItemStack out = crushing.getRollableResultsAsItemStacks().get(0);

        // The result must be uranium with a count of 9 and an enrichment within 1e-4 of 0.3, so
        // crushing the block must not reset the metal to the plain stack's value.
        helper.assertTrue(out.is(AllNuclearItems.URANIUM.get()) && out.getCount() == 9
                        && Math.abs(UraniumItem.getEnrichment(out) - 0.3F) < 1.0e-4,
                "crushing a block gives back 9 depleted metal, got " + out
                        + " at " + UraniumItem.getEnrichment(out));
        helper.succeed();
    }

    /** The full set shields 98%. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void fullDuArmorBeatsHazmat(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        wearDu(player);

        // Shielding is read straight from the worn set and must be 0.98 within 1e-4.
        float shielding = RadiationHandler.shielding(player);
        helper.assertTrue(Math.abs(shielding - 0.98f) < 1.0e-4,
                "a full depleted uranium set stops 98%, got " + shielding);
        helper.succeed();
    }

    /** A full set takes about a sixth off how fast you move, and gives 20 armour. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void duArmorSlowsAndProtects(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The speed must be read before wearDu, because the bounds below are fractions of this
        // bare value.
        double baseSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);

        wearDu(player);
        // Each worn stack's modifiers for its own slot are added as transient modifiers, so the
        // speed and armour read below include them. A null instance means the player lacks that
        // attribute, and its modifier is skipped.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            player.getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = player.getAttribute(attribute);
                if (instance != null) instance.addTransientModifier(modifier);
            });
        }

        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // The speed must land between 80% and 85% of the bare value. With a base of 0.1 that is
        // 0.080 to 0.085, and taking a sixth off gives about 0.0833.
        helper.assertTrue(speed <= 0.85 * baseSpeed && speed >= 0.80 * baseSpeed,
                "a full set slows by about a sixth, " + baseSpeed + " -> " + speed);
        // This is an exact check: 3+8+6+3 must sum to exactly 20.
        helper.assertTrue(player.getArmorValue() == 20, "3+8+6+3 armour, got " + player.getArmorValue());
        helper.succeed();
    }

    /**
     * Puts a fresh stack of one piece into each of head, chest, legs and feet, replacing whatever
     * those slots held.
     */
    private static void wearDu(Player player) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BOOTS.get()));
    }

    /**
     * Keys always use the create_nuclearindustry namespace, so "crafting/depleted_uranium_block"
     * becomes create_nuclearindustry:crafting/depleted_uranium_block.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
