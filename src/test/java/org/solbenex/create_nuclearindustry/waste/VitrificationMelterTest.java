/*
 * Drives the vitrification melter in a live test level. melterOn puts a blaze burner at a chosen
 * heat under the melter and returns the item handler a funnel on top would reach. Waste, sand and
 * borax then go into slots 0, 1 and 2, and server ticks pass. The tests check the output and its
 * timing at two heats, and that progress marks the chunk for saving and survives a reload. They
 * also check how a player's click is taken on server and client, and the volume and pitch of the
 * loop a client plays while the melt runs.
 */
package org.solbenex.create_nuclearindustry.waste;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.visual.client.MachineSounds;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The vitrification melter on a lit blaze burner seals high-level waste in glass by the mod's recipe. */
class VitrificationMelterTest {

    @Test
    void wasteSandAndBoraxOnALitBurnerBecomeACanister() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(482);
        // A kindled burner; the melt must finish within the 210 ticks given below.
        IItemHandler in = melterOn(pos, BlazeBurnerBlock.HeatLevel.KINDLED);
        // insertItem with simulate false returns what it could not take, so an empty stack means
        // every item went in.
        assertTrue(in.insertItem(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4), false).isEmpty(), "the melter takes waste");
        assertTrue(in.insertItem(1, new ItemStack(Items.SAND, 2), false).isEmpty());
        assertTrue(in.insertItem(2, new ItemStack(AllNuclearItems.BORAX_SALT.get()), false).isEmpty());
        // 210 ticks is the allowance for one melt on a kindled burner; the seething test gives
        // 110.
        NuclearTestHost.tick(210);
        VitrificationMelterBlockEntity melter = (VitrificationMelterBlockEntity) level.getBlockEntity(pos);
        ItemStack out = melter.getInventory().getStackInSlot(VitrificationMelterBlockEntity.OUTPUT_SLOT);
        assertTrue(out.is(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get()), "a sealed canister: " + out);
        // Four waste, two sand and one borax make exactly one canister.
        assertEquals(1, out.getCount());
        // Slot 0 is the waste slot; all four pieces are used by the one melt.
        assertTrue(melter.getInventory().getStackInSlot(0).isEmpty(), "the waste is used up");
    }

    @Test
    void aSeethingBurnerMeltsTwiceAsFast() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5400);
        // Seething heat: 110 ticks is a little over half of the 210 a kindled melt is given, so it
        // must run about twice as fast.
        IItemHandler in = melterOn(pos, BlazeBurnerBlock.HeatLevel.SEETHING);
        in.insertItem(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4), false);
        in.insertItem(1, new ItemStack(Items.SAND, 2), false);
        in.insertItem(2, new ItemStack(AllNuclearItems.BORAX_SALT.get()), false);
        NuclearTestHost.tick(110);
        VitrificationMelterBlockEntity melter = (VitrificationMelterBlockEntity) level.getBlockEntity(pos);
        ItemStack out = melter.getInventory().getStackInSlot(VitrificationMelterBlockEntity.OUTPUT_SLOT);
        assertTrue(out.is(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get()), "done in half the time: " + out);
    }

    @Test
    void aMeltHalfWayIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8410);
        IItemHandler in = melterOn(pos, BlazeBurnerBlock.HeatLevel.KINDLED);
        in.insertItem(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4), false);
        in.insertItem(1, new ItemStack(Items.SAND, 2), false);
        in.insertItem(2, new ItemStack(AllNuclearItems.BORAX_SALT.get()), false);
        // 50 ticks into a melt that takes up to 210, so it has started but not ended.
        NuclearTestHost.tick(50);
        VitrificationMelterBlockEntity melter = (VitrificationMelterBlockEntity) level.getBlockEntity(pos);
        assertTrue(melter.isMelting(), "the melt is under way");
        // An autosave here writes the chunk; the melt goes on after it.
        level.getChunkAt(pos).setUnsaved(false);
        // Progress made in these ticks must mark the chunk unsaved again. Without that, a later
        // autosave skips the melter and a restart loses what it did after the first save.
        NuclearTestHost.tick(50);
        // Read before the reload so the reloaded copy can be compared with it.
        float progress = melter.progress();
        assertTrue(level.getChunkAt(pos).isUnsaved(), "the melt's progress is saved with its chunk");
        // The host returns a melter loaded from the saved data; its progress must match within
        // 1e-6.
        VitrificationMelterBlockEntity reloaded = NuclearTestHost.reload(melter);
        assertEquals(progress, reloaded.progress(), 1e-6f, "a reload goes on from where the melt stood");
    }

    @Test
    void aCreativePlayerKeepsTheWasteClickedIntoTheMelter() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(13500);
        melterOn(pos, BlazeBurnerBlock.HeatLevel.KINDLED);
        // A player two blocks north, so the click can reach the melter.
        ServerPlayer player = NuclearTestHost.player(pos.north(2));
        // Creative mode is what decides that the held stack is not used up.
        player.setGameMode(GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4));
        assertFalse(NuclearTestHost.click(player, pos), "the melter takes the click");
        // Removed from the level right after the click so it does not linger into other tests; its
        // held stack can still be read.
        player.discard();
        VitrificationMelterBlockEntity melter = (VitrificationMelterBlockEntity) level.getBlockEntity(pos);
        assertEquals(4, melter.getInventory().getStackInSlot(0).getCount(), "the waste goes in");
        assertEquals(4, player.getMainHandItem().getCount(), "a creative player keeps the waste, as at the other ports");
        // If the melter had kept the very stack object in the player's hand, this shrink would
        // leave the player with 3.
        melter.getInventory().getStackInSlot(0).shrink(1);
        assertEquals(4, player.getMainHandItem().getCount(), "the held stack is not the melter's own");
    }

    @Test
    void anEmptyHandOnAMelterWithNothingToTakeLeavesTheClickToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: a melter that took an empty hand's click with nothing to give back left waste in the off hand unused.
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(22700);
        melterOn(pos, BlazeBurnerBlock.HeatLevel.KINDLED);
        BlockState state = level.getBlockState(pos);
        // A client level built from the server's dimension, registries and recipes, with the
        // melter's state set into it, so one block state can be used on both sides.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        ServerPlayer player = NuclearTestHost.player(pos.north(2));
        // A hit on the melter's top face at its centre.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // useWithoutItem is the empty-hand path; PASS on both sides lets the game go on to the off
        // hand.
        assertEquals(InteractionResult.PASS, state.useWithoutItem(level, player, hit), "the server passes");
        assertEquals(InteractionResult.PASS, state.useWithoutItem(client, player, hit), "and so does the client");
        player.discard();
    }

    @Test
    void aClientHearsTheMeltRoarLouderAndHigherOnASeethingBurner() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(35741);
        IItemHandler in = melterOn(pos, BlazeBurnerBlock.HeatLevel.KINDLED);
        in.insertItem(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4), false);
        in.insertItem(1, new ItemStack(Items.SAND, 2), false);
        in.insertItem(2, new ItemStack(AllNuclearItems.BORAX_SALT.get()), false);
        // Five ticks start the melt, so the update tag describes a melter that is melting.
        NuclearTestHost.tick(5);
        VitrificationMelterBlockEntity melter = (VitrificationMelterBlockEntity) level.getBlockEntity(pos);
        // A client copy of the melter loaded from the server's update tag.
        VitrificationMelterBlockEntity client = NuclearTestHost.onClient(new VitrificationMelterBlockEntity(
                WasteRegistry.VITRIFICATION_MELTER_ENTITY.get(), pos, melter.getBlockState()),
                melter.getUpdateTag(level.registryAccess()));
        // The client level is given the same burner, since the loop reads the heat from the block
        // below, as the change further down shows.
        client.getLevel().setBlock(pos.below(), level.getBlockState(pos.below()), 3);
        // PLAYING is a static map in MachineSounds, read by reflection; the loop started for the
        // client melter is found under that block entity as its key.
        Map<?, ?> loops = NuclearTestHost.staticMap(MachineSounds.class, "PLAYING");
        try {
            // The camera is five blocks east of the melter's centre while the sound is ticked.
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), pos.getCenter(), pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(client);
                var roar = (AbstractTickableSoundInstance) loops.get(client);
                assertNotNull(roar, "the client hears the melt roar");
                // The loop is ticked twenty times before its volume and pitch are compared.
                for (int t = 0; t < 20; t++) roar.tick();
                assertEquals(0.65f, NuclearTestHost.volume(roar), 1e-3f, "on a lit burner at 0.65 volume");
                assertEquals(0.95f, NuclearTestHost.pitch(roar), 1e-3f, "and 0.95 pitch");
                // Only the client's burner turns seething; a single further tick of the loop must
                // pick up 0.9 volume and 1.15 pitch.
                client.getLevel().setBlock(pos.below(), level.getBlockState(pos.below())
                        .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SEETHING), 3);
                roar.tick();
                assertEquals(0.9f, NuclearTestHost.volume(roar), 1e-3f, "on a seething one at 0.9");
                assertEquals(1.15f, NuclearTestHost.pitch(roar), 1e-3f, "and 1.15");
            });
        } finally {
            // Removing the entry keeps this test's block entity out of a static map that all tests
            // share, even when an assertion fails.
            loops.remove(client);
        }
    }

    /** A melter placed on a blaze burner at the given heat; its item handler, as a funnel on top reaches it. */
    private static IItemHandler melterOn(BlockPos pos, BlazeBurnerBlock.HeatLevel heat) {
        ServerLevel level = NuclearTestHost.level();
        // Minecraft's own sand tag, which is not among the mods' data.
        BuiltInRegistries.ITEM.bindTag(ItemTags.SAND, List.of(BuiltInRegistries.ITEM.getKey(Items.SAND)));
        // The burner goes in first at the requested heat, then the melter on top of it.
        level.setBlock(pos.below(), AllBlocks.BLAZE_BURNER.get().defaultBlockState()
                .setValue(BlazeBurnerBlock.HEAT_LEVEL, heat), 3);
        level.setBlock(pos, WasteRegistry.VITRIFICATION_MELTER.get().defaultBlockState(), 3);
        // Direction.UP asks for the handler of the top face, the one a funnel above uses.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
    }
}
