/*
 * Game tests for the radiation a mock player receives from carried items, worn armour and fallout
 * on the ground, with no emitting blocks placed. They call the RadiationHandler methods update,
 * stackRate, shielding and exposureRate directly instead of waiting for ticks, then read back the
 * DOSE and RATE data stored on the player. Two tests change shared state, the static
 * radiationEnabled flag and the level's fallout sources, and restore or clear it themselves.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Enrichment, waste and radiation.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RadiationTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void spentFuelAccumulatesDose(GameTestHelper helper) {
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(
                org.solbenex.create_nuclearindustry.AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), 4));

        // No emitter: carrying waste is the whole hazard. 4 assemblies * 4/s for 2 s = 32.
        org.solbenex.create_nuclearindustry.radiation.RadiationHandler.update(player);
        // The expected 32 treats each update call as one second of exposure: 4 assemblies at 4/s
        // over two calls.
        org.solbenex.create_nuclearindustry.radiation.RadiationHandler.update(player);

        float dose = player.getData(org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.DOSE);
        // The check allows 0.5 either side of 32.
        helper.assertTrue(Math.abs(dose - 32.0f) < 0.5f,
                "four spent assemblies for two seconds should give ~32, got " + dose);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void enrichmentScalesTheHazard(GameTestHelper helper) {
        // Natural uranium is barely worth worrying about; weapons-grade is far hotter.
        net.minecraft.world.item.ItemStack natural = org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem
                .withEnrichment(new net.minecraft.world.item.ItemStack(
                        org.solbenex.create_nuclearindustry.AllNuclearItems.URANIUM.get()), 0.7f);
        net.minecraft.world.item.ItemStack weapons = org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem
                .withEnrichment(new net.minecraft.world.item.ItemStack(
                        org.solbenex.create_nuclearindustry.AllNuclearItems.URANIUM.get()), 90f);

        double naturalPerS = org.solbenex.create_nuclearindustry.radiation.RadiationHandler.stackRate(natural);
        // stackRate gives the per-second rate of a single stack without needing a player.
        double weaponsPerS = org.solbenex.create_nuclearindustry.radiation.RadiationHandler.stackRate(weapons);

        helper.assertTrue(naturalPerS < 0.02, "natural uranium should barely register, got " + naturalPerS);
        // Enrichment goes from 0.7 to 90 here, but the test asks only for a factor above 50, not
        // any exact scaling with that ratio.
        helper.assertTrue(weaponsPerS > 50 * naturalPerS,
                "weapons-grade should be far hotter, got " + weaponsPerS);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fullHazmatSuitBlocksMostRadiation(GameTestHelper helper) {
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(
                org.solbenex.create_nuclearindustry.AllNuclearItems.RADIOACTIVE_WASTE.get(), 10));

        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                new ItemStack(org.solbenex.create_nuclearindustry.AllNuclearItems.HAZMAT_HELMET.get()));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                new ItemStack(org.solbenex.create_nuclearindustry.AllNuclearItems.HAZMAT_CHESTPLATE.get()));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS,
                new ItemStack(org.solbenex.create_nuclearindustry.AllNuclearItems.HAZMAT_LEGGINGS.get()));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new ItemStack(org.solbenex.create_nuclearindustry.AllNuclearItems.HAZMAT_BOOTS.get()));

        // All four hazmat pieces together must give shielding of 0.95, within 1e-4.
        helper.assertTrue(Math.abs(org.solbenex.create_nuclearindustry.radiation.RadiationHandler.shielding(player)
                - 0.95f) < 1e-4, "a full suit should stop 95%");

        org.solbenex.create_nuclearindustry.radiation.RadiationHandler.update(player);
        float withSuit = player.getData(
                org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.RATE);

        // This reads RATE rather than DOSE. At the 60/s named in the message, letting 5% through
        // gives 3/s, and the 3.5 bound leaves some margin.
        helper.assertTrue(withSuit < 3.5f, "60/s of waste should drop to ~3/s in a suit, got " + withSuit);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void disabledRadiationDoesNothing(GameTestHelper helper) {
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(
                org.solbenex.create_nuclearindustry.AllNuclearItems.RADIOACTIVE_WASTE.get(), 64));

        boolean was = org.solbenex.create_nuclearindustry.Config.radiationEnabled;
        try {
            // The flag is static and shared, so finally restores it even if update throws; the
            // dose is read only after the flag is back.
            org.solbenex.create_nuclearindustry.Config.radiationEnabled = false;
            org.solbenex.create_nuclearindustry.radiation.RadiationHandler.update(player);
        } finally {
            org.solbenex.create_nuclearindustry.Config.radiationEnabled = was;
        }

        // Exactly 0 relies on a new mock player starting with no dose, and a single update with
        // radiation off must add nothing despite 64 waste.
        helper.assertTrue(player.getData(
                org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation.DOSE) == 0.0f,
                "no dose when radiation is disabled");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void falloutIrradiatesNearbyPlayers(GameTestHelper helper) {
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // helper.absoluteVec turns the test-relative spot into world coordinates.
        player.setPos(helper.absoluteVec(new net.minecraft.world.phys.Vec3(3, 2, 3)));

        // Baseline taken before any fallout exists, so the check below measures only the rise the
        // fallout causes.
        double clean = org.solbenex.create_nuclearindustry.radiation.RadiationHandler.exposureRate(player);

        org.solbenex.create_nuclearindustry.radiation.FalloutData.contaminate(helper.getLevel(),
                player.blockPosition().offset(2, 0, 0), 40.0, 1200);

        double contaminated = org.solbenex.create_nuclearindustry.radiation.RadiationHandler.exposureRate(player);
        // The rate must rise by more than 20 over the baseline, not merely exceed it.
        helper.assertTrue(contaminated > clean + 20.0,
                "standing next to fallout should be dangerous, got " + contaminated);

        // Clears every fallout source in this level's data, not just the one added here, so none
        // of it carries into other tests.
        org.solbenex.create_nuclearindustry.radiation.FalloutData.get(helper.getLevel()).sources().clear();
        helper.succeed();
    }
}
