/*
 * Game tests for the two radiation treatments: radioprotection, given by the potassium iodide
 * pill, scales how fast dose is taken up, and radiation purge flushes stored dose. Each test makes
 * mock survival players and sets up their inventory, data attachments or effects. It then runs
 * RadiationHandler.update, or the absorption and purge queries directly, and compares the
 * resulting RATE, DOSE and TOTAL_DOSE values between players.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * Counter-measures to receiving radiation.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RadiationMedicineTests {

    /** Potassium iodide halves the rate at which the dose is taken up. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void iodideHalvesTheDoseTaken(GameTestHelper helper) {
        // Both players come from irradiated() with the same waste, so the effect is the only
        // difference between them.
        Player bare = irradiated(helper);
        Player treated = irradiated(helper);
        // 600 ticks comfortably outlasts the single update that follows.
        treated.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIOPROTECTION, 600));

        // One update for each player fills in its RATE attachment.
        RadiationHandler.update(bare);
        RadiationHandler.update(treated);

        // The bare one picks up the waste normally; the treated one half as much.
        helper.assertTrue(bare.getData(AllNuclearRadiation.RATE) > 0,
            "the waste should irradiate");
        // The comparison with half the bare rate allows 0.01 for float rounding; for example, a
        // bare rate of 4.0 needs a treated rate between 1.99 and 2.01.
        helper.assertTrue(Math.abs(treated.getData(AllNuclearRadiation.RATE)
            - bare.getData(AllNuclearRadiation.RATE) * 0.5f) < 0.01f,
            "iodide halves the rate: " + treated.getData(AllNuclearRadiation.RATE)
                + " vs " + bare.getData(AllNuclearRadiation.RATE));
        helper.succeed();
    }

    /** Prussian blue flushes the dose, and leaves the lifetime total alone. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void prussianBlueFlushesDoseButNotTheTotal(GameTestHelper helper) {
        Player treated = helper.makeMockPlayer(GameType.SURVIVAL);
        Player untreated = helper.makeMockPlayer(GameType.SURVIVAL);
        // Nothing near this, so only the purge acts.
        for (Player player : new Player[] { treated, untreated }) {
            // DOSE and TOTAL_DOSE start equal, at 100, for both players, so any difference after
            // one update comes from the purge.
            player.setData(AllNuclearRadiation.DOSE, 100f);
            player.setData(AllNuclearRadiation.TOTAL_DOSE, 100f);
        }
        treated.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_PURGE, 600));
        RadiationHandler.update(treated);
        RadiationHandler.update(untreated);

        // The purge flushes 15 /s; the usual exposure change is then added.
        float purged = untreated.getData(AllNuclearRadiation.DOSE)
            - treated.getData(AllNuclearRadiation.DOSE);
        // Subtracting the treated dose from the untreated one cancels the exposure change both
        // players share, leaving only the purge amount.
        helper.assertTrue(Math.abs(purged - 15f) < 0.01f,
            "the purge flushes 15 a second on top of the usual change, got " + purged);
        // getData returns an object here, so the two totals are compared with equals.
        helper.assertTrue(treated.getData(AllNuclearRadiation.TOTAL_DOSE)
                .equals(untreated.getData(AllNuclearRadiation.TOTAL_DOSE)),
            "the lifetime total is untouched");

        // And the dose never goes below zero.
        for (int i = 0; i < 10; i++)
            RadiationHandler.update(treated);
        // After the first update the treated dose is about 85, and ten more updates would remove
        // another 150, so the dose must stop at exactly 0 instead of going negative.
        helper.assertTrue(treated.getData(AllNuclearRadiation.DOSE) == 0f,
            "and never goes below zero");
        helper.succeed();
    }

    /** No effect, no change. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void untreatedPlayersAreUnchanged(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // These are the two queries behind the treatments: with no effect active, absorption()
        // must leave uptake unscaled and purge() must remove nothing.
        helper.assertTrue(RadiationHandler.absorption(player) == 1,
            "no iodide, full uptake");
        helper.assertTrue(RadiationHandler.purge(player) == 0,
            "no purge");
        helper.succeed();
    }

    /** The pill itself gives the effect. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void eatingAPillGivesItsEffect(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack pill = new ItemStack(AllNuclearItems.POTASSIUM_IODIDE.get());
        // Eaten the way a player eats it.
        player.eat(helper.getLevel(), pill, pill.getFoodProperties(player));
        helper.assertTrue(player.hasEffect(AllNuclearRadiation.RADIOPROTECTION),
            "the pill gives radioprotection");
        // 3600 ticks is 180 seconds at the game's 20 ticks per second.
        helper.assertTrue(player.getEffect(AllNuclearRadiation.RADIOPROTECTION)
            .getDuration() == 3600, "for three minutes");
        helper.succeed();
    }

    /**
     * Mock survival player carrying four radioactive waste items, the exposure the uptake test
     * depends on.
     */
    private static Player irradiated(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(
            AllNuclearItems.RADIOACTIVE_WASTE.get(), 4));
        return player;
    }
}
