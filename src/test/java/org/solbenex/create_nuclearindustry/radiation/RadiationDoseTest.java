/*
 * Drives RadiationHandler and its attached data through the shared test host. Most tests place a
 * cobalt-60 gamma irradiator with source and stand a player a fixed number of blocks away. They
 * then read exposureRate, or the RATE, DOSE and TOTAL_DOSE attachments after a number of ticks.
 * Tests that change global settings (config fields, the server config file, the transmission data
 * map, WasteConfig) save the old value and restore it in finally, because the level and these
 * statics are shared with every other test. Each test uses its own area number and discards the
 * players and mobs it spawns.
 */
package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.cache.RadiationCaches;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** A player's dosimeter near sources and behind walls, and the Geiger counter that shows it. */
class RadiationDoseTest {

    /** A gamma irradiator loaded with a fresh cobalt-60 source: a radiation emitter leaking through its shutter. */
    static BlockPos source(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        ((GammaIrradiatorBlockEntity) level.getBlockEntity(pos)).sources()
                .insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, level.getGameTime(), 1d), false);
        // Callers read rates straight away, so the level ticks twice before returning with the
        // loaded irradiator in place.
        NuclearTestHost.tick(2);
        return pos;
    }

    @Test
    void aPlayersDoseRisesBesideASource() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = source(level, NuclearTestHost.area(120).offset(8, 1, 8));
        ServerPlayer player = NuclearTestHost.player(source.east(2));
        NuclearTestHost.tick(41);
        assertTrue(player.getData(AllNuclearRadiation.RATE) > 0f, "the dosimeter reads the source");
        assertTrue(player.getData(AllNuclearRadiation.DOSE) > 0f, "and the dose builds up");
        assertTrue(player.getData(AllNuclearRadiation.TOTAL_DOSE) > 0f, "the lifetime dose too");
        player.discard();
    }

    @Test
    void aDeadPlayerBesideASourceTakesNoDose() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = source(level, NuclearTestHost.area(24500).offset(8, 1, 8));
        ServerPlayer player = NuclearTestHost.player(source.east(2));
        // At zero health the player is dead, so the dose update must skip them over the same 41
        // ticks that dose a living player.
        player.setHealth(0f);
        NuclearTestHost.tick(41);
        assertEquals(0f, player.getData(AllNuclearRadiation.TOTAL_DOSE), "a player on the death screen is not dosed, "
                + "though the lifetime dose goes on to the respawned player");
        player.discard();
    }

    @Test
    void theGeigerCounterInHandReadsTheRate() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(122));
        ItemStack geiger = new ItemStack(AllNuclearItems.GEIGER_COUNTER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, geiger);
        // RATE is set directly, so the Geiger display is tested without any source.
        player.setData(AllNuclearRadiation.RATE, 2f);
        NuclearTestHost.tick(10);
        // The last action-bar message is translatable, and its first argument is the rate
        // formatted to two decimals: 2f shows as "2.00".
        assertEquals("2.00", ((TranslatableContents) player.receivedMessages.getLast().getContents()).getArgs()[0],
                "it shows the rate on the action bar");
        player.discard();
    }

    @Test
    void falloutIrradiatesNearbyAndThenFades() {
        ServerLevel level = NuclearTestHost.level();
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(123).offset(8, 1, 8));
        // Baseline before the fallout. The final check requires the rate to return to exactly
        // this.
        double clean = RadiationHandler.exposureRate(player);
        BlockPos spot = player.blockPosition().offset(2, 0, 0);
        // Fallout two blocks east of the player. The reads below come 20 ticks later, while the
        // source is live but aged, and 61 ticks later, when it must have expired.
        FalloutData.contaminate(level, spot, 40.0, 40);
        double fresh = RadiationHandler.exposureRate(player);
        assertTrue(fresh > clean + 20.0, "fallout two blocks off is dangerous");
        NuclearTestHost.tick(20);
        double aged = RadiationHandler.exposureRate(player);
        assertTrue(aged > clean && aged < fresh - 10.0, "it fades as it ages: " + fresh + " then " + aged);
        NuclearTestHost.tick(41);
        assertEquals(clean, RadiationHandler.exposureRate(player), 1e-6, "an expired source is gone");
        assertTrue(FalloutData.get(level).sources().stream().noneMatch(s -> s.pos().equals(spot)),
                "and dropped from the level's saved sources");
        player.discard();
    }

    @Test
    void aWallBuiltLaterShieldsTheCachedRay() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = source(level, NuclearTestHost.area(125).offset(8, 1, 8));
        ServerPlayer player = NuclearTestHost.player(source.east(4));
        double open = RadiationHandler.exposureRate(player);
        assertTrue(open > 0, "the source reaches four blocks");
        // A column from one below to two above the source's height, two blocks east, sits squarely
        // between source and player.
        for (int y = -1; y <= 2; y++) level.setBlock(source.offset(2, y, 0), AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        // Read with no tick after building, so the ray already cached for this player must notice
        // the new blocks at once.
        double shielded = RadiationHandler.exposureRate(player);
        double t = RadiationTransmission.of(AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState());
        // One casing block on the ray multiplies the open rate by its transmission, so the
        // expected value is open × t.
        assertEquals(open * t, shielded, open * 1e-6, "the new casing wall shields at once");
        player.discard();
    }

    @Test
    void aReloadedSolidTransmissionShieldsTheCachedRay(@TempDir Path dir) throws IOException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = source(level, NuclearTestHost.area(8290).offset(8, 1, 8));
        for (int y = -1; y <= 2; y++) level.setBlock(source.offset(2, y, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(source.east(4));
        double stone = RadiationHandler.exposureRate(player);
        assertTrue(stone > 0, "the source reaches through the stone wall");
        try {
            // Setting solidTransmission to 0.45 must halve the rate. That means stone passed 0.9
            // before the reload, with stone the only block on the ray.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "[radiation]\nsolidTransmission = 0.45\n");
            assertEquals(stone / 2, RadiationHandler.exposureRate(player), stone * 1e-6,
                    "the edited config halves what the stone lets through at once");
        } finally {
            // Loading an empty config brings the defaults back for later tests.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "");
            player.discard();
        }
    }

    @Test
    void aReloadedTransmissionDataMapShieldsTheCachedRay() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos source = source(level, NuclearTestHost.area(8610).offset(8, 1, 8));
        BlockState casing = AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState();
        for (int y = -1; y <= 2; y++) level.setBlock(source.offset(2, y, 0), casing, 3);
        ServerPlayer player = NuclearTestHost.player(source.east(4));
        double before = RadiationHandler.exposureRate(player);
        assertTrue(before > 0, "the source reaches through the casing wall");
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(casing.getBlock());
        // The current casing value is kept so finally can put it back.
        RadiationTransmission old = AllNuclearRadiation.TRANSMISSION.getValue(id);
        try {
            AllNuclearRadiation.TRANSMISSION.setValue(id, new RadiationTransmission(old.transmission() / 2));
            // Posting the update event, as a data pack reload does, is what makes cached rays drop
            // the old casing value.
            NeoForge.EVENT_BUS.post(new DataMapsUpdatedEvent(level.registryAccess(), BuiltInRegistries.BLOCK,
                    DataMapsUpdatedEvent.UpdateCause.SERVER_RELOAD));
            assertEquals(before / 2, RadiationHandler.exposureRate(player), before * 1e-4,
                    "a data pack that halves the casing's transmission halves what it lets through at once");
        } finally {
            // Restores the value and posts the event again, so cached rays return to the original
            // transmission.
            AllNuclearRadiation.TRANSMISSION.setValue(id, old);
            NeoForge.EVENT_BUS.post(new DataMapsUpdatedEvent(level.registryAccess(), BuiltInRegistries.BLOCK,
                    DataMapsUpdatedEvent.UpdateCause.SERVER_RELOAD));
            player.discard();
        }
    }

    @Test
    void aHighDoseBringsOnRadiationSickness() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(127));
        // Sets the dose to 1.5 times the threshold: past it, but short of the doubled level
        // checked next.
        player.setData(AllNuclearRadiation.DOSE, (float) (1.5 * Config.radiationSicknessThreshold));
        float health = player.getHealth();
        NuclearTestHost.tick(100);
        assertTrue(player.getHealth() < health, "sickness past its threshold already does damage");
        player.setData(AllNuclearRadiation.DOSE, (float) (2.5 * Config.radiationSicknessThreshold));
        // update is called directly, with no tick, so the effect must be applied by this one call.
        RadiationHandler.update(player);
        assertTrue(player.hasEffect(AllNuclearRadiation.RADIATION_SICKNESS), "sickness sets in");
        // At 2.5 times the threshold (past twice it) the effect rises to amplifier 1. The earlier
        // 1.5 times did not reach that.
        assertEquals(1, player.getEffect(AllNuclearRadiation.RADIATION_SICKNESS).getAmplifier(), "doubled dose, stronger symptoms");
        player.discard();
    }

    @Test
    void plutoniumStillBurnsASickPlayer() {
        ServerPlayer sick = NuclearTestHost.player(NuclearTestHost.area(25200));
        ServerPlayer carrier = NuclearTestHost.player(NuclearTestHost.area(25201));
        // Both players start with the same dose. The only difference between them is the plutonium
        // the carrier holds.
        sick.setData(AllNuclearRadiation.DOSE, (float) (1.2 * Config.radiationSicknessThreshold));
        carrier.setData(AllNuclearRadiation.DOSE, (float) (1.2 * Config.radiationSicknessThreshold));
        carrier.getInventory().add(new ItemStack(AllNuclearItems.PLUTONIUM.get()));
        NuclearTestHost.tick(200);
        assertTrue(carrier.getHealth() < sick.getHealth(),
                "the plutonium's burns land on top of the sickness, not in the same tick as its hits");
        sick.discard();
        carrier.discard();
    }

    @Test
    void aMobHeldInTheIrradiatingCurrentIsHurtOnceASecond() {
        ServerLevel level = NuclearTestHost.level();
        Pig pig = EntityType.PIG.create(level);
        pig.setPos(Vec3.atBottomCenterOf(NuclearTestHost.area(2230).offset(8, 1, 8)));
        level.addFreshEntity(pig);
        pig.setData(AllNuclearRadiation.DOSE, (float) (1.5 * Config.radiationSicknessThreshold));
        float health = pig.getHealth();
        // The current is applied once a tick for 40 ticks, which is two seconds.
        for (int i = 0; i < 40; i++) {
            NuclearFanTypes.IRRADIATION.get().affectEntity(pig, level);
            NuclearTestHost.tick(1);
        }
        // Losing 2.0 over two seconds is one point a second, however often the current renews the
        // effect.
        assertEquals(2.0f, health - pig.getHealth(), 1e-6f, "the current renews its sickness every tick, which hits once a second");
        pig.discard();
    }

    @Test
    void aMobPastTwiceTheSicknessThresholdInTheCurrentIsHurtTwiceASecond() {
        ServerLevel level = NuclearTestHost.level();
        Pig pig = EntityType.PIG.create(level);
        pig.setPos(Vec3.atBottomCenterOf(NuclearTestHost.area(8950).offset(8, 1, 8)));
        level.addFreshEntity(pig);
        pig.setData(AllNuclearRadiation.DOSE, (float) (2.5 * Config.radiationSicknessThreshold));
        float health = pig.getHealth();
        for (int i = 0; i < 40; i++) {
            NuclearFanTypes.IRRADIATION.get().affectEntity(pig, level);
            NuclearTestHost.tick(1);
        }
        // Losing 4.0 over two seconds is two points a second, double the rate of the dose at 1.5
        // times the threshold.
        assertEquals(4.0f, health - pig.getHealth(), 1e-6f, "past twice the threshold its sickness worsens, as a player's does");
        pig.discard();
    }

    @Test
    void aHuskInAFullHazmatSuitTakesATwentiethOfTheCurrentsDose() {
        ServerLevel level = NuclearTestHost.level();
        Husk bare = EntityType.HUSK.create(level), suited = EntityType.HUSK.create(level);
        bare.setPos(Vec3.atBottomCenterOf(NuclearTestHost.area(28100).offset(4, 1, 8)));
        suited.setPos(Vec3.atBottomCenterOf(NuclearTestHost.area(28100).offset(12, 1, 8)));
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllNuclearItems.HAZMAT_HELMET.get()));
        suited.setItemSlot(EquipmentSlot.CHEST, new ItemStack(AllNuclearItems.HAZMAT_CHESTPLATE.get()));
        suited.setItemSlot(EquipmentSlot.LEGS, new ItemStack(AllNuclearItems.HAZMAT_LEGGINGS.get()));
        suited.setItemSlot(EquipmentSlot.FEET, new ItemStack(AllNuclearItems.HAZMAT_BOOTS.get()));
        level.addFreshEntity(bare);
        level.addFreshEntity(suited);
        // Both husks take 20 applications and no ticks pass, so the only dose compared is what the
        // current itself deals.
        for (int i = 0; i < 20; i++) {
            NuclearFanTypes.IRRADIATION.get().affectEntity(bare, level);
            NuclearFanTypes.IRRADIATION.get().affectEntity(suited, level);
        }
        // A suited dose of 0.05 × the bare dose means the suit's 95% shielding applies to the
        // current's dose.
        assertEquals(0.05f * bare.getData(AllNuclearRadiation.DOSE), suited.getData(AllNuclearRadiation.DOSE), 1e-4f,
                "the current's dose is taken before the creature's armour's shielding, and a full suit stops 95%");
        bare.discard();
        suited.discard();
    }

    @Test
    void theDataMapsGiveSuitsBlocksAndItemsTheirRadiationValues() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(541));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllNuclearItems.HAZMAT_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(AllNuclearItems.HAZMAT_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(AllNuclearItems.HAZMAT_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(AllNuclearItems.HAZMAT_BOOTS.get()));
        assertEquals(0.95f, RadiationHandler.shielding(player), 1e-6f, "a full hazmat suit stops 95%");
        assertEquals(0.1, RadiationTransmission.of(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get().defaultBlockState()), 1e-6,
                "depleted uranium passes a tenth");
        // A single waste item's rate must be 6.0 as set by its data map entry.
        assertEquals(6.0, RadiationHandler.stackRate(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get())), 1e-9, "waste radiates");
        player.discard();
    }

    @Test
    void underTheDepthRuleBuriedWasteIsSilentButBuriedCoriumIsNot() {
        ServerLevel level = NuclearTestHost.level();
        // The barrel and the corium are one chunk apart at the same height, each read two blocks
        // east of itself.
        BlockPos barrel = NuclearTestHost.area(542).offset(8, 1, 8), corium = barrel.east(16);
        level.setBlock(barrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), 3);
        level.setBlock(corium, PwrRegistry.SOLIDIFIED_CORIUM.get().defaultBlockState(), 3);
        // Both globals are saved so finally can restore them for other tests.
        boolean legacy = WasteConfig.legacyDepthRule;
        int maxY = Config.geologicalStorageMaxY;
        try {
            WasteConfig.legacyDepthRule = true;
            // Maximum storage Y one below the barrel means the barrel is above the storage depth.
            Config.geologicalStorageMaxY = barrel.getY() - 1;
            assertTrue(RadiationHandler.ambientRate(level, Vec3.atCenterOf(barrel.east(2))) > 0, "above the storage depth it radiates");
            // Maximum storage Y equal to the barrel's own Y counts as stored, so the limit
            // includes its own level.
            Config.geologicalStorageMaxY = barrel.getY();
            assertEquals(0.0, RadiationHandler.ambientRate(level, Vec3.atCenterOf(barrel.east(2))), "stored deep, the barrel is silent");
            // Corium at the same height as the stored barrel still radiates.
            assertTrue(RadiationHandler.ambientRate(level, Vec3.atCenterOf(corium.east(2))) > 0, "corium is not storable");
        } finally {
            WasteConfig.legacyDepthRule = legacy;
            Config.geologicalStorageMaxY = maxY;
        }
    }

    @Test
    void aPlayerOnADirtPathIsDosedByBlocksFromTheBlockTheirBodyIsIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos path = NuclearTestHost.area(18901).offset(8, 1, 8);
        level.setBlock(path, Blocks.DIRT_PATH.defaultBlockState(), 3);
        // A barrel on the ground beside the path, level with the body of a player standing on it.
        level.setBlock(path.offset(1, 1, 0), AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(path);
        // 0.9375 is the dirt path's top face, 15/16 of a block, so the player's feet rest inside
        // the path block's space instead of the block above.
        player.setPos(player.getX(), path.getY() + 0.9375, player.getZ());
        // Body point: the feet plus half the bounding box height.
        Vec3 body = player.position().add(0, player.getBbHeight() / 2.0F, 0);
        double field = RadiationHandler.ambientRate(level, body);
        assertTrue(field > 0, "the barrel radiates beside the path");
        assertEquals(field, RadiationHandler.exposureRate(player), field * 1e-6,
                "the player reads the field at their body, as a reading there does");
        player.discard();
    }

    @Test
    void aPillIsFollowedByAFiveSecondWait() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(121));
        ItemStack pill = new ItemStack(AllNuclearItems.PRUSSIAN_BLUE.get());
        // finishUsingItem is called directly, skipping the eating time, so the effect and cooldown
        // begin at once.
        pill.getItem().finishUsingItem(pill, player.level(), player);
        assertTrue(player.hasEffect(AllNuclearRadiation.RADIATION_PURGE), "the pill is eaten");
        assertTrue(player.getCooldowns().isOnCooldown(AllNuclearItems.PRUSSIAN_BLUE.get()), "the next one waits");
        // 100 ticks is 5 seconds at 20 ticks a second.
        NuclearTestHost.tick(100);
        assertFalse(player.getCooldowns().isOnCooldown(AllNuclearItems.PRUSSIAN_BLUE.get()), "for 5 seconds");
        player.discard();
    }

    @Test
    void prussianBlueTakenInCreativeStillEarnsItsAdvancement() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(974));
        player.setGameMode(GameType.CREATIVE);
        ItemStack pill = new ItemStack(AllNuclearItems.PRUSSIAN_BLUE.get());
        pill.getItem().finishUsingItem(pill, player.level(), player);
        // Ticks the level so the advancement can be granted before the check.
        NuclearTestHost.tick(21);
        assertTrue(NuclearTestHost.granted(player, "radiation_purge"),
                "taking Prussian Blue grants Flush It Out");
        player.discard();
    }

    @Test
    void theSuitsAreArmourTheGamesArmourEnchantmentsTake() {
        // The return is unused. The call only ensures the host is up before the item registry and
        // tags are read.
        NuclearTestHost.level();
        // The game offers Protection, Unbreaking, Mending and the rest only to items in its armour tags.
        for (String piece : new String[]{"helmet/head", "chestplate/chest", "leggings/leg", "boots/foot"}) {
            String[] p = piece.split("/");
            TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(p[1] + "_armor"));
            for (String suit : new String[]{"hazmat_", "depleted_uranium_"}) {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", suit + p[0])));
                assertTrue(stack.is(tag), suit + p[0] + " is in #minecraft:" + p[1] + "_armor");
            }
        }
    }

    @Test
    void aPlayerLoggingOutLeavesNoRayCacheBehind() {
        ServerPlayer player = NuclearTestHost.loggedIn("ray_cached", NuclearTestHost.area(35202));
        // Asking for the player's caches starts tracking them, which the next check relies on.
        RadiationCaches.of(player);
        assertTrue(RadiationCaches.tracks(player), "the player's rays are cached while online");
        // Removing the player from the server's player list takes the logout path, which must drop
        // the player's cache.
        player.getServer().getPlayerList().remove(player);
        assertFalse(RadiationCaches.tracks(player), "and dropped at logout");
    }
}
