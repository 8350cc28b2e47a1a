/*
 * Uses test players and item stacks to follow the isotope items in play. A carried source gets
 * dated and its activity bar drops, the technetium generator gives doses only from growth time,
 * the medical kit spends a dose and applies a tracer, and the americium ingredient matches only
 * plutonium that has aged enough. Irradiated food also gains a tooltip line. aged() backdates an
 * item's IsotopeData by a number of game-days at the current time scale. carried() finds a stack
 * in the inventory again by item after ticks have run, instead of keeping the stack that was
 * added. Each test discards the players it creates.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.*;

/** The isotope items as a player carries and uses them. */
class IsotopeItemsTest {

    private static ItemStack aged(Item item, long now, double daysAgo) {
        ItemStack stack = new ItemStack(item);
        // The creation time is moved back by daysAgo × 24 000 / timeScale ticks; for example, one
        // day at scale 2 is 12 000 ticks earlier.
        stack.set(IsotopeRegistry.ISOTOPE.get(), new IsotopeData(now - (long) (daysAgo * 24_000d / IsotopeConfig.timeScale), 1f, 100));
        return stack;
    }

    private static ItemStack carried(ServerPlayer player, Item item) {
        // Returns the first slot holding the item, or ItemStack.EMPTY if there is none, so callers
        // get an empty stack, never null.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) return player.getInventory().getItem(i);
        }
        return ItemStack.EMPTY;
    }

    @Test
    void aCarriedSourceIsDatedAndDecays() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(110));
        // The cobalt is added with no isotope data; only the technetium gets a backdated creation
        // time.
        player.getInventory().add(new ItemStack(IsotopeRegistry.COBALT_60.get()));
        player.getInventory().add(aged(IsotopeRegistry.TECHNETIUM_99M.get(), player.level().getGameTime(), 1.0));
        // After 41 host ticks both stacks are looked up again from the inventory.
        NuclearTestHost.tick(41);
        ItemStack cobalt = carried(player, IsotopeRegistry.COBALT_60.get());
        assertTrue(Isotopes.data(cobalt) != null && Isotopes.data(cobalt).dated(), "picked up, the source is dated");
        ItemStack technetium = carried(player, IsotopeRegistry.TECHNETIUM_99M.get());
        int percent = Isotopes.data(technetium).percent();
        assertTrue(percent < 100, "an aged source's activity bar drops: " + percent);
        // 13 is the full width of an item bar, so any value below it means the bar is drawn
        // shorter.
        assertTrue(technetium.getItem().getBarWidth(technetium) < 13, "and is drawn shorter: " + technetium.getItem().getBarWidth(technetium));
        player.discard();
    }

    @Test
    void aTechnetiumGeneratorElutesDosesOnlyAfterItHasGrownThem() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(111));
        ItemStack cow = new ItemStack(IsotopeRegistry.TECHNETIUM_GENERATOR.get());
        long now = player.level().getGameTime();
        // Sets the generator's time to one game-day ago at the current scale, so the first use
        // finds a day of growth.
        TechnetiumGeneratorItem.refresh(cow, now - (long) (24_000d / IsotopeConfig.timeScale));
        player.setItemInHand(InteractionHand.MAIN_HAND, cow);
        cow.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        int doses = player.getInventory().countItem(IsotopeRegistry.TECHNETIUM_99M.get());
        assertTrue(doses >= 3, "a day's growth gives several doses: " + doses);
        // The cooldown is cleared, so the second use is not blocked by it; any missing doses then
        // come only from the lack of new growth.
        player.getCooldowns().removeCooldown(cow.getItem());
        cow.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertEquals(doses, player.getInventory().countItem(IsotopeRegistry.TECHNETIUM_99M.get()), "milked again at once it gives nothing more");
        player.discard();
    }

    @Test
    void aGeneratorFromTheCreativeTabGrowsDosesOnceCarried() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(8860));
        player.getInventory().add(new ItemStack(IsotopeRegistry.TECHNETIUM_GENERATOR.get()));
        NuclearTestHost.tick(2);
        // elute is called directly with a time one game-day later, instead of ticking a whole day.
        long dayLater = player.level().getGameTime() + (long) (24_000d / IsotopeConfig.timeScale);
        List<ItemStack> doses = TechnetiumGeneratorItem.elute(carried(player, IsotopeRegistry.TECHNETIUM_GENERATOR.get()), dayLater);
        assertFalse(doses.isEmpty(), "carried for a day, a generator taken new gives doses");
        player.discard();
    }

    @Test
    void theMedicalKitNeedsADoseAndLeavesATracer() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(112));
        ItemStack kit = new ItemStack(IsotopeRegistry.MEDICAL_ISOTOPE_KIT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, kit);
        // The player carries no technetium yet, so this use must not apply the tracer.
        kit.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertFalse(player.hasEffect(IsotopeRegistry.TRACER), "no dose, no scan");
        // Two doses are added; one use should leave exactly 1.
        player.getInventory().add(Isotopes.fresh(IsotopeRegistry.TECHNETIUM_99M.get(), 2, player.level().getGameTime(), 1d));
        kit.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertEquals(1, player.getInventory().countItem(IsotopeRegistry.TECHNETIUM_99M.get()), "one dose is spent");
        assertTrue(player.hasEffect(IsotopeRegistry.TRACER), "and the tracer stays in the body");
        player.discard();
    }

    @Test
    void aScanOfAnotherPlayerWaitsOutTheKitsCooldown() {
        ServerPlayer doctor = NuclearTestHost.player(NuclearTestHost.area(25400));
        // The patient stands two blocks east of the doctor.
        ServerPlayer patient = NuclearTestHost.player(NuclearTestHost.area(25400).east(2));
        ItemStack kit = new ItemStack(IsotopeRegistry.MEDICAL_ISOTOPE_KIT.get());
        doctor.setItemInHand(InteractionHand.MAIN_HAND, kit);
        doctor.getInventory().add(Isotopes.fresh(IsotopeRegistry.TECHNETIUM_99M.get(), 3, doctor.level().getGameTime(), 1d));
        // Holding use on a player clicks again every 4 ticks; the game checks no cooldown on that path.
        kit.getItem().interactLivingEntity(kit, doctor, patient, InteractionHand.MAIN_HAND);
        NuclearTestHost.tick(4);
        kit.getItem().interactLivingEntity(kit, doctor, patient, InteractionHand.MAIN_HAND);
        // Three doses and two scans: only the first is spent because the second falls within the
        // cooldown, leaving 2.
        assertEquals(2, doctor.getInventory().countItem(IsotopeRegistry.TECHNETIUM_99M.get()), "the second scan waits out the cooldown");
        doctor.discard();
        patient.discard();
    }

    @Test
    void onlyAgedPlutoniumMatchesTheAmericiumIngredient() {
        long now = NuclearTestHost.level().getGameTime();
        // Wraps a plain plutonium ingredient, so the item check and the age check are both tested.
        AgedPlutoniumIngredient aged = new AgedPlutoniumIngredient(Ingredient.of(AllNuclearItems.PLUTONIUM.get()));
        assertSame(IsotopeRegistry.AGED_PLUTONIUM.get(), aged.getType(), "the ingredient type is registered");
        assertTrue(aged.test(aged(AllNuclearItems.PLUTONIUM.get(), now, 30)), "a month-old plutonium has americium");
        assertFalse(aged.test(aged(AllNuclearItems.PLUTONIUM.get(), now, 1)), "a day-old one has not");
        // A stack with no isotope data has no age to measure, so it must not match.
        assertFalse(aged.test(new ItemStack(AllNuclearItems.PLUTONIUM.get())), "undated plutonium has not started ageing");
        assertFalse(aged.test(aged(IsotopeRegistry.COBALT_60.get(), now, 30)), "nothing but plutonium matches");
    }

    @Test
    void carriedPlutoniumGrowsAmericiumOnlyUpToItsFinalShare() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(8920));
        long now = player.level().getGameTime();
        // The first ingredient of the mixing/americium_241 recipe is the one the separation step
        // tests against.
        Ingredient separation = NuclearTestHost.level().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath(
                "create_nuclearindustry", "mixing/americium_241")).orElseThrow().value().getIngredients().get(0);
        player.getInventory().add(aged(AllNuclearItems.PLUTONIUM.get(), now, 5));
        player.getInventory().add(aged(AllNuclearItems.PLUTONIUM.get(), now, 10));
        // Stacks aged 5 and 10 days differ in data, so they cannot merge, and on the fresh player
        // they land in slots 0 and 1 in order.
        NuclearTestHost.tick(21);
        // The inventory can still be read after the player is discarded, and that is how the two
        // stacks are fetched below.
        player.discard();
        ItemStack young = player.getInventory().getItem(0), old = player.getInventory().getItem(1);
        assertFalse(separation.test(young), "five days have grown too little americium: " + Isotopes.data(young).percent() + "%");
        assertTrue(separation.test(old), "about a week and more has grown enough");
        // Half of the final share (maxYield, 50%) in one ingrowth half-life of 14.3 days: ten days give 19%.
        assertEquals(19, Isotopes.data(old).percent(), "the share it shows climbs toward the final share");
    }

    @Test
    void sterileFoodSaysSoInItsTooltip() {
        NuclearTestHost.level();
        ItemStack food = new ItemStack(Items.ROTTEN_FLESH);
        food.set(IsotopeRegistry.IRRADIATED.get(), Unit.INSTANCE); // as the irradiator leaves it
        // The tooltip is built with an empty context, no player and the normal flag.
        List<Component> lines = food.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        // Two lines are expected: the item name plus the sterile line.
        assertEquals(2, lines.size(), "the sterile line is added under the name");
        List<Component> plain = new ItemStack(Items.ROTTEN_FLESH).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        assertEquals(1, plain.size(), "ordinary food gets none");
    }
}
