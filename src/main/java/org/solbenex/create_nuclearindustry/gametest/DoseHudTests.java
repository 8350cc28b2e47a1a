package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.attachment.AttachmentInternals;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.DoseReading;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * The lifetime total on the dosimeter HUD: the attachment that carries it, the rounded-value
 * gate on republishing, and the reading the HUD is built from.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class DoseHudTests {

    /** Exposure, then clearing out, then waiting: the current dose decays, the total doesn't. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void lifetimeTotalNeverFalls(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        player.getInventory().add(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 10));
        // One update is taken as a second of exposure: ten waste at 60/s add up to a total of
        // about 60.
        RadiationHandler.update(player);
        float total = player.getData(AllNuclearRadiation.TOTAL_DOSE);
        helper.assertTrue(Math.abs(total - 60f) < 0.5f,
                "a second next to 60/s should total ~60, got " + total);

        player.getInventory().clearContent();
        // Two updates with an empty inventory give the current dose time to decay, while the total
        // should stay where it was.
        RadiationHandler.update(player);
        RadiationHandler.update(player);

        helper.assertTrue(player.getData(AllNuclearRadiation.DOSE) < 60f,
                "the current dose should decay");
        helper.assertTrue(player.getData(AllNuclearRadiation.TOTAL_DOSE) == total,
                "the lifetime total must not decay");
        helper.succeed();
    }

    /** The death that resets the dose is exactly what the total exists to survive. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void lifetimeTotalSurvivesDeath(GameTestHelper helper) {
        Player before = helper.makeMockPlayer(GameType.SURVIVAL);
        before.setData(AllNuclearRadiation.DOSE, 50f);
        before.setData(AllNuclearRadiation.TOTAL_DOSE, 123f);

        Player after = helper.makeMockPlayer(GameType.SURVIVAL);
        // The true flag stands for a death copy; the total is kept, and DOSE is expected to reset
        // to 0.
        AttachmentInternals.copyEntityAttachments(before, after, true);

        helper.assertTrue(after.getData(AllNuclearRadiation.TOTAL_DOSE) == 123f,
                "the total should carry over death");
        helper.assertTrue(after.getData(AllNuclearRadiation.DOSE) == 0f,
                "the current dose should still clear on death");
        helper.succeed();
    }

    /**
     * The reload gate: publishing only replaces the reading when something the player can
     * read has changed.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void hudOnlyChangesWhenItsRoundedValuesDo(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // The arguments appear to be the rate, the dose and the total, judging by the call at 357.
        RadiationHandler.publish(player, 0.5f, 10.2f, 20.0f);
        DoseReading first = player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD);
        helper.assertTrue(first != null && first.visible(), "an exposed player should get a reading");

        // Small changes only; everything on screen rounds to the same values.
        RadiationHandler.publish(player, 0.501f, 10.4f, 20.3f);
        // Checking by identity proves the attachment was not replaced, which is the condition for
        // no resend.
        helper.assertTrue(player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD) == first,
                "a change too small to show must not replace (and resend) the reading");

        // A rate of 0.52 against 0.5 is big enough to change the rounded value shown, so a new
        // reading is published.
        RadiationHandler.publish(player, 0.52f, 10.4f, 20.3f);
        helper.assertTrue(player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD) != first,
                "a visible change should update it");

        // With no rate and no dose there is nothing to read, whatever the total.
        RadiationHandler.publish(player, 0f, 0f, 20.3f);
        // With no rate and no dose the attachment is removed outright rather than hidden, however
        // large the total.
        helper.assertTrue(player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD) == null,
                "with no rate and no dose the HUD should go, even with a lifetime total");
        helper.succeed();
    }

    /** The stage and the bar's height follow the dose thresholds. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void stageAndBarFollowTheThresholds(GameTestHelper helper) {
        // DoseReading.of takes the dose in its second argument: 150 gives stage 1 and a bar of 25,
        // 650 gives stage 3 and a full bar.
        DoseReading mild = DoseReading.of(0f, 150f, 0f);
        helper.assertTrue(mild.stage() == 1 && mild.bar() == 25,
                "150 rad should be nausea at a quarter bar, got " + mild);

        DoseReading sick = DoseReading.of(0f, 650f, 0f);
        helper.assertTrue(sick.stage() == 3 && sick.bar() == 100,
                "650 rad should be sickness at a full bar, got " + sick);
        helper.succeed();
    }
}
