/*
 * Drives the isotope machines through one shared test level: each test builds a smoke detector,
 * gamma irradiator or irradiation channel in its own numbered area, acts on it as a player,
 * hopper, reactor or clock would, and checks block state, redstone output, inventories and what a
 * client is shown. Client checks keep the update tag the server entity would send, by overriding
 * sendData in an anonymous subclass, and load it into a fresh entity through
 * NuclearTestHost.onClient. Reactor tests get a formed reactor with the channel in its wall from
 * FissionReactorTest, fuel it, pull the rods, and push them back in at the end. Tests that speed
 * up decay change the static IsotopeConfig.timeScale and restore it in a finally block, because
 * every later test reads the same value.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.channel.ChannelStatus;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlock;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock;

import static org.junit.jupiter.api.Assertions.*;

/** The isotope blocks placed in the world: the irradiation channel, the smoke detector, the irradiator. */
class IsotopeMachinesTest {

    @Test
    void theSmokeDetectorSignalsAFireNearby() {
        ServerLevel level = NuclearTestHost.level();
        // The quiet detector sits ten blocks east, well past the campfire two blocks east of the
        // alarmed one, so it shows what a detector with no fire in range does.
        BlockPos alarmed = NuclearTestHost.area(116).offset(1, 1, 6);
        BlockPos quiet = alarmed.east(10);
        // Both detectors are floor-mounted, so the block they are fixed to is the one below, which
        // the later signal checks read.
        BlockState floor = IsotopeRegistry.SMOKE_DETECTOR.get().defaultBlockState().setValue(SmokeDetectorBlock.FACE, AttachFace.FLOOR);
        for (BlockPos p : new BlockPos[]{alarmed, quiet}) {
            // Stone goes in before the detector so the detector always has a block under it to be
            // fixed to and to power.
            level.setBlock(p.below(), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(p, floor, 3);
        }
        // A campfire's default block state is lit, so this alone is the fire.
        level.setBlock(alarmed.east(2), Blocks.CAMPFIRE.defaultBlockState(), 3);
        // The detector needs ticks to notice the fire; its power is read only after they pass.
        NuclearTestHost.tick(30);
        assertTrue(level.getBlockState(alarmed).getValue(SmokeDetectorBlock.POWER) > 0, "a lit campfire two blocks off trips it");
        assertTrue(level.getDirectSignalTo(alarmed.below()) > 0, "the block it is fixed to is powered, as by a button");
        assertTrue(level.getSignal(alarmed, Direction.WEST) > 0, "redstone beside it is powered too");
        assertEquals(0, level.getBlockState(quiet).getValue(SmokeDetectorBlock.POWER), "one with no fire in range stays quiet");
        // Taking the fire away and ticking again shows the signal is not latched: the power goes
        // back to zero.
        level.setBlock(alarmed.east(2), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(30);
        assertEquals(0, level.getBlockState(alarmed).getValue(SmokeDetectorBlock.POWER), "the fire out, it falls quiet");
        assertEquals(0, level.getDirectSignalTo(alarmed.below()), "and stops powering its block");
    }

    @Test
    void theSmokeDetectorCountsABurningCreatureFiveBlocksOffAsItsFireThere() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos detector = NuclearTestHost.area(18000).offset(8, 1, 8);
        level.setBlock(detector.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(detector, IsotopeRegistry.SMOKE_DETECTOR.get().defaultBlockState().setValue(SmokeDetectorBlock.FACE, AttachFace.FLOOR), 3);
        List<Pig> pigs = new java.util.ArrayList<>();
        // One pig stands five blocks east and one five blocks west, each on stone so it stays
        // where it is set.
        for (BlockPos stand : new BlockPos[]{detector.east(5), detector.west(5)}) {
            level.setBlock(stand.below(), Blocks.STONE.defaultBlockState(), 3);
            Pig pig = EntityType.PIG.create(level);
            pig.setPos(Vec3.atBottomCenterOf(stand));
            // Sixty seconds of burning easily outlasts the thirty ticks before the power is read.
            pig.igniteForSeconds(60);
            level.addFreshEntity(pig);
            pigs.add(pig);
        }
        NuclearTestHost.tick(30);
        // The power is read before the pigs are discarded, and they are discarded so they don't
        // burn on in the shared level.
        int power = level.getBlockState(detector).getValue(SmokeDetectorBlock.POWER);
        pigs.forEach(Pig::discard);
        // Fire in those two blocks would trip it; the burning pigs standing in them count as well.
        assertTrue(power > 0, "burning creatures standing five blocks off are within its five blocks");
    }

    @Test
    void theGammaIrradiatorTakesACobaltSourceByHand() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(118).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(118));
        // A fresh cobalt-60 source at full strength, dated now, so its activity has not yet
        // decayed.
        ItemStack source = Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, level.getGameTime(), 1d);
        player.setItemInHand(InteractionHand.MAIN_HAND, source);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Calls the block's item-use handler directly, as a right click with the source in the
        // main hand would.
        level.getBlockState(pos).useItemOn(source, level, player, InteractionHand.MAIN_HAND, hit);
        GammaIrradiatorBlockEntity head = (GammaIrradiatorBlockEntity) level.getBlockEntity(pos);
        assertEquals(1, head.sourceCount(), "the source goes in");
        // With a source inside, the comparator output is above zero; it is read straight from the
        // block state.
        assertTrue(level.getBlockState(pos).getAnalogOutputSignal(level, pos) > 0, "comparators read its strength");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand and no sneaking: the source must stay put, so a stray click cannot pull it
        // out.
        level.getBlockState(pos).useWithoutItem(level, player, hit);
        assertEquals(1, head.sourceCount(), "an open hand without sneaking leaves it");
        player.setShiftKeyDown(true);
        // The same empty-hand click while sneaking takes the source out.
        level.getBlockState(pos).useWithoutItem(level, player, hit);
        assertEquals(0, head.sourceCount(), "sneaking takes the source back");
        // The source removed by sneaking ends up in the player's inventory, not dropped.
        assertEquals(1, player.getInventory().countItem(IsotopeRegistry.COBALT_60.get()));
        player.discard();
    }

    @Test
    void anEmptyHandOnAChannelWithNothingToTakeLeavesTheClickToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: a channel that took an empty hand's click with nothing to give back left cobalt in the off hand unused.
        ServerLevel level = NuclearTestHost.level();
        // A fresh channel with nothing loaded, so an empty hand has nothing to take back.
        BlockPos pos = NuclearTestHost.area(22701).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH), 3);
        BlockState state = level.getBlockState(pos);
        // A client-side level built from the server level's dimension and registries; the same
        // block state is set in it so the client branch of the handler runs.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(22701));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        // PASS on both sides leaves the click free for the off hand; a client answer different
        // from the server's would make the two disagree.
        assertEquals(InteractionResult.PASS, state.useWithoutItem(level, player, hit), "the server passes");
        assertEquals(InteractionResult.PASS, state.useWithoutItem(client, player, hit), "and so does the client");
        player.discard();
    }

    @Test
    void aChannelLoadedByHandWaitsForNeutrons() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(119).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH), 3);
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(119));
        ItemStack cobalt = new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, cobalt);
        // Four cobalt ingots clicked in by hand go into the batch slot, slot 0 of the automation
        // handler.
        level.getBlockState(pos).useItemOn(cobalt, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // A few ticks let the channel update its STATUS block state after the load.
        NuclearTestHost.tick(5);
        IrradiationChannelBlockEntity channel = (IrradiationChannelBlockEntity) level.getBlockEntity(pos);
        assertEquals(4, channel.automation().getStackInSlot(0).getCount(), "the ingots go into the batch");
        // Not in a reactor wall, the channel gets no neutrons, so the batch stays LOADED and its
        // fluence stays at zero.
        assertEquals(ChannelStatus.LOADED, level.getBlockState(pos).getValue(IrradiationChannelBlock.STATUS),
                "outside a reactor the capsule waits");
        assertEquals(0d, channel.fluence(), "no neutrons, no fluence");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        // Nothing is ready yet, so a plain open-hand click leaves the four ingots in the batch.
        level.getBlockState(pos).useWithoutItem(level, player, hit);
        assertEquals(4, channel.automation().getStackInSlot(0).getCount(), "nothing ready, an open hand takes nothing");
        player.setShiftKeyDown(true);
        // Sneaking returns the whole batch: all four ingots are back in the player's inventory.
        level.getBlockState(pos).useWithoutItem(level, player, hit);
        assertEquals(4, player.getInventory().countItem(IsotopeRegistry.COBALT_INGOT.get()), "sneaking takes the batch back");
        player.discard();
    }

    @Test
    void aHopperLoadsCobaltIntoAChannel() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(4500).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH), 3);
        // The item handler asked for from the UP side is the one a hopper above would use.
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper, "a hopper above finds the channel's slots");
        // insertItem returns what did not fit; an empty remainder means all four ingots were
        // accepted.
        assertTrue(hopper.insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false).isEmpty(),
                "the ingots go in");
        NuclearTestHost.tick(5);
        // Loading through automation sets the same LOADED status as loading by hand.
        assertEquals(ChannelStatus.LOADED, level.getBlockState(pos).getValue(IrradiationChannelBlock.STATUS),
                "the batch is loaded");
    }

    @Test
    void aComparatorBesideAChannelFallsAsItsHalfDoneBatchIsToppedUp() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(9221).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH), 3);
        IrradiationChannelBlockEntity channel = (IrradiationChannelBlockEntity) level.getBlockEntity(pos);
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        // Four ingots go in through the top-side handler and the channel is let settle to LOADED.
        hopper.insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        NuclearTestHost.tick(5);
        assertEquals(ChannelStatus.LOADED, level.getBlockState(pos).getValue(IrradiationChannelBlock.STATUS));
        // A batch brought half way before its reactor stopped; it waits with no neutrons.
        channel.setFluence(NeutronActivation.requiredFluence(IsotopeConfig.channel()) / 2d);
        // A comparator one block east, facing west, reads the channel's analog output.
        var comparator = NuclearTestHost.comparator(pos.east(), Direction.WEST);
        // Half the fluence a batch needs reads as 8 on the comparator; a ready batch reads 15 in
        // the reactor test below.
        assertEquals(8, comparator.output(), "the comparator reads the batch half done");
        // The fluence is kept, but it is now spread over eight ingots instead of four: 0.5 × 4 / 8
        // = 0.25 progress.
        hopper.insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        NuclearTestHost.tick(5);
        assertEquals(0.25, channel.progress(), 1e-9, "four more ingots dilute the batch to a quarter done");
        // At a quarter done the comparator reads 4, so topping up has to update the redstone
        // output as well as the progress.
        assertEquals(4, comparator.output(), "and the comparator beside it is told so");
    }

    @Test
    void theLinkerKitAndCameraClickedOnAChannelAreUsedOnItsReactor() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(932).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH), 3);
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(932));
        // Each tool in turn is put in the main hand and clicked on the channel.
        for (var tool : List.of(AllNuclearItems.CONTROL_ROOM_LINKER.get(), MaintenanceRegistry.MAINTENANCE_KIT.get(),
                IsotopeRegistry.RADIOGRAPHY_CAMERA.get())) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool));
            // click returning true means the channel did not take the click and left it to the
            // tool, which acts on the reactor the channel belongs to.
            assertTrue(NuclearTestHost.click(player, pos), tool + " is used on the reactor wall, not taken by the channel");
        }
        player.discard();
    }

    @Test
    void aCreativePlayerKeepsTheCobaltSourceClickedIntoTheIrradiator() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(13501).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(13501));
        // In creative mode items used on the irradiator are not used up.
        player.setGameMode(GameType.CREATIVE);
        // A stack of two sources, so the count left in the hand shows whether any was taken.
        player.setItemInHand(InteractionHand.MAIN_HAND, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 2, level.getGameTime(), 1d));
        // click returning false means the irradiator took the click.
        assertFalse(NuclearTestHost.click(player, pos), "the irradiator takes the click");
        player.discard();
        // One source went in even though the stack in the hand stayed whole.
        assertEquals(1, ((GammaIrradiatorBlockEntity) level.getBlockEntity(pos)).sourceCount(), "the source goes in");
        assertEquals(2, player.getMainHandItem().getCount(), "a creative player keeps the source, as at the other ports");
    }

    @Test
    void aClientSeesTheActivityOfAnIrradiatorsSourceFall() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(3400).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        CompoundTag[] sent = new CompoundTag[1];
        // An irradiator whose sendData, instead of sending anything, keeps the update tag in
        // sent[0], so the last data a client would get can be read afterwards.
        var head = new GammaIrradiatorBlockEntity(IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Replaces the block entity the block placed with the recording one.
        level.setBlockEntity(head);
        double scale = IsotopeConfig.timeScale;
        // The static time scale is shared by all tests, so it is raised only inside try and
        // restored in finally.
        IsotopeConfig.timeScale = 100; // the source decays a hundred times as fast, about 11% in two minutes
        try {
            head.sources().insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, level.getGameTime(), 1d), false);
            // 2400 ticks at this scale is long enough for the activity to fall noticeably, so a
            // client still holding the activity from the time of insertion would fail the
            // comparison.
            NuclearTestHost.tick(2400);
        } finally {
            IsotopeConfig.timeScale = scale;
        }
        // A fresh client entity with the same state is loaded from the last tag the server would
        // have sent.
        var client = NuclearTestHost.onClient(new GammaIrradiatorBlockEntity(IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(), pos, head.getBlockState()), sent[0]);
        // The client's activity must be within 0.01 of the server's after the decay.
        assertEquals(head.activity(), client.activity(), 0.01, "the client's activity follows the server's");
    }

    @Test
    void anIrradiatorComingIntoViewWhileItWorksIsDrawnWithItsShutterOpen() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(23102).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        GammaIrradiatorBlockEntity head = (GammaIrradiatorBlockEntity) level.getBlockEntity(pos);
        // preview is called with 1 and true; the rest of this test reads that as the shutter being
        // open.
        head.preview(1, true);
        // A client loading the chunk gets the shutter open; it draws it open, not sliding open from shut.
        var client = NuclearTestHost.onClient(new GammaIrradiatorBlockEntity(IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(), pos, head.getBlockState()),
                head.getUpdateTag(level.registryAccess()));
        // One client tick, then the shutter value at partial tick 0 is read as the first frame
        // drawn.
        client.tick();
        assertEquals(1f, client.shutter.getValue(0f), 1e-6f, "the shutter is drawn open from the first frame");
    }

    @Test
    void aClientReadsTheBatchPutIntoAChannel() {
        ServerLevel level = NuclearTestHost.level();
        // Reuses an area number from another test but offsets by 9 instead of 3, so it does not
        // overlap that test's channel.
        BlockPos pos = NuclearTestHost.area(119).offset(9, 3, 3);
        var state = IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState();
        CompoundTag[] sent = new CompoundTag[1];
        // This channel is never placed in the level; it only gets a level so getUpdateTag has one
        // to work with.
        var channel = new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(), pos, state) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        channel.setLevel(level);
        channel.sendData();
        // Inserting four ingots makes the channel send again, so sent[0] then carries the batch.
        channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        var client = new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(), pos, state);
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        // Looks through the goggle lines for a translatable part whose key ends in "goggles.batch"
        // and whose first argument is the batch count, 4.
        assertTrue(goggles.stream().anyMatch(l -> l.getSiblings().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("goggles.batch") && Integer.valueOf(4).equals(t.getArgs()[0]))), "the client reads it: " + goggles);
    }

    /** A reactor at {@code origin} with an irradiation channel in its wall, facing out north. */
    private static ReactorBlockEntity withChannel(BlockPos origin) {
        // The channel takes a wall slot of the reactor FissionReactorTest builds at origin; the
        // tests find it at origin.offset(2, 2, 0).
        return FissionReactorTest.withWallPart(origin, () -> IsotopeRegistry.IRRADIATION_CHANNEL.get().defaultBlockState()
                .setValue(IrradiationChannelBlock.FACING, Direction.NORTH));
    }

    /** The channel at {@code pos}, keeping in {@code sent[0]} the last data it sent to clients. */
    private static IrradiationChannelBlockEntity keepingWhatItSends(BlockPos pos, CompoundTag[] sent) {
        ServerLevel level = NuclearTestHost.level();
        // Uses the block state already at pos so the recording entity matches the channel block
        // placed there.
        var channel = new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Putting it into the level replaces the channel's own entity, so the level ticks this one
        // and its sends are recorded.
        level.setBlockEntity(channel);
        return channel;
    }

    @Test
    void aClientSeesAChannelInAReactorWallJoined() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(2162);
        withChannel(origin);
        // The channel sits in the reactor's wall at this offset from origin.
        var channel = (IrradiationChannelBlockEntity) level.getBlockEntity(origin.offset(2, 2, 0));
        var client = NuclearTestHost.onClient(new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(),
                channel.getBlockPos(), channel.getBlockState()), channel.getUpdateTag(level.registryAccess()));
        assertEquals(NuclearTestHost.goggles(channel).get(1).getString(), NuclearTestHost.goggles(client).get(1).getString(),
                "the client's goggles read the channel in its reactor's wall");
    }

    @Test
    void aClientSeesAChannelLoseItsReactorWhenTheControllerIsBroken() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(6604);
        BlockPos pos = origin.offset(2, 2, 0);
        ReactorBlockEntity reactor = withChannel(origin);
        CompoundTag[] sent = new CompoundTag[1];
        var channel = keepingWhatItSends(pos, sent);
        // After some ticks the channel has linked to its reactor and sent that; the tag's "Linked"
        // flag is true.
        NuclearTestHost.tick(21);
        assertTrue(sent[0] != null && sent[0].getBoolean("Linked"), "the channel finds its reactor");
        // Removing the reactor's controller block leaves the channel with no reactor.
        level.removeBlock(reactor.getBlockPos(), false);
        // More ticks let the channel notice the loss and send again; the client is then loaded
        // from that newer tag.
        NuclearTestHost.tick(41);
        var client = NuclearTestHost.onClient(new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(),
                pos, channel.getBlockState()), sent[0]);
        assertEquals(NuclearTestHost.goggles(channel).get(1).getString(), NuclearTestHost.goggles(client).get(1).getString(),
                "the client's goggles see the reactor gone");
    }

    @Test
    void aClientIsToldHowFarAnIrradiatingBatchHasCome() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(2164);
        BlockPos pos = origin.offset(2, 2, 0);
        ReactorBlockEntity reactor = withChannel(origin);
        CompoundTag[] sent = new CompoundTag[1];
        var channel = keepingWhatItSends(pos, sent);
        channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        // Six fuel assemblies and the rods pulled make the core critical, so the channel starts to
        // get neutrons.
        for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(9f);
        FissionReactorTest.pullRods(origin);
        // Runs one tick at a time, at most 400, until the first fluence shows, so the fixed run
        // below always starts from a working reactor.
        for (int t = 0; t < 400 && channel.fluence() == 0d; t++) FissionReactorTest.run(1, reactor);
        FissionReactorTest.run(200, reactor);
        // Fully inserting the rods shuts the reactor down so it does not keep running.
        reactor.getPhysicsSimulator().setControlRodInsertion(1f);
        // The fluence the client last got must be above 80% of the server's; the server may have
        // gained a little since it last sent.
        assertTrue(sent[0].getDouble("Fluence") > channel.fluence() * 0.8, "the batch's progress reaches the client: "
                + sent[0].getDouble("Fluence") + " of " + channel.fluence());
    }

    @Test
    void aClientSeesTheNeutronsStopWhenTheChannelsReactorBurnsOutItsFuel() {
        BlockPos origin = NuclearTestHost.area(19200);
        BlockPos pos = origin.offset(2, 2, 0);
        ReactorBlockEntity reactor = withChannel(origin);
        CompoundTag[] sent = new CompoundTag[1];
        var channel = keepingWhatItSends(pos, sent);
        channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(9f);
        FissionReactorTest.pullRods(origin);
        for (int t = 0; t < 400 && channel.fluence() == 0d; t++) FissionReactorTest.run(1, reactor);
        FissionReactorTest.run(40, reactor);
        // Burning a huge amount of fuel spends the last assembly, so the core stops giving
        // neutrons.
        reactor.getPhysicsSimulator().burnFuel(1e9); // the last assembly burns out
        FissionReactorTest.run(40, reactor);
        // With no neutrons the batch falls back from irradiating to LOADED.
        assertEquals(ChannelStatus.LOADED, channel.getBlockState().getValue(IrradiationChannelBlock.STATUS), "no neutrons reach the batch");
        var client = NuclearTestHost.onClient(new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(),
                pos, channel.getBlockState()), sent[0]);
        assertEquals(NuclearTestHost.goggles(channel).get(3).getString(), NuclearTestHost.goggles(client).get(3).getString(),
                "the client's goggles say no neutrons reach the batch, as the server's do");
    }

    @Test
    void aChannelInAReactorWallActivatesCobaltWithItsNeutrons() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(540);
        BlockPos pos = origin.offset(2, 2, 0);
        ReactorBlockEntity reactor = withChannel(origin);
        FissionReactorTest.pullRods(origin);
        IrradiationChannelBlockEntity channel = (IrradiationChannelBlockEntity) level.getBlockEntity(pos);
        channel.automation().insertItem(0, new ItemStack(IsotopeRegistry.COBALT_INGOT.get(), 4), false);
        // Ten ticks let the reactor form with the channel in its wall and the channel link to it.
        NuclearTestHost.tick(10);
        assertTrue(reactor.isFormed(), "the channel takes a casing's place in the wall");
        assertSame(reactor, channel.reactor(), "and joins the reactor");
        // No fuel has been loaded yet, so no fluence has built up.
        assertEquals(0d, channel.fluence(), "an unfuelled core gives no neutrons");
        for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(9f);
        boolean primed = false;
        // Loops at most 600 ticks, stopping as soon as output slot 1 holds the finished batch.
        for (int t = 0; t < 600 && channel.automation().getStackInSlot(1).isEmpty(); t++) {
            // primed makes the fluence jump happen only once, on the first tick that shows any
            // neutrons.
            if (!primed && channel.fluence() > 0d) {
                primed = true; // a batch takes game days: it is brought to one unit short
                channel.setFluence(NeutronActivation.requiredFluence(IsotopeConfig.channel()) - 1d);
            }
            FissionReactorTest.run(1, reactor);
        }
        reactor.getPhysicsSimulator().setControlRodInsertion(1f);
        // Slot 1 is the output slot the finished batch moves to.
        ItemStack sources = channel.automation().getStackInSlot(1);
        // All four ingots leave as cobalt-60, one source per ingot.
        assertTrue(sources.is(IsotopeRegistry.COBALT_60.get()) && sources.getCount() == 4, "the batch leaves as cobalt-60: " + sources);
        assertTrue(Isotopes.data(sources).dated(), "dated as it leaves the core");
        // A ready batch gives the highest comparator output, 15.
        assertEquals(15, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "comparators read a ready batch");
    }

    /** A gamma irradiator with a cobalt-60 source two blocks over a depot at {@code slot}, opened over the rotten flesh put on it. */
    private static GammaIrradiatorBlockEntity irradiatorOverFood(int slot) {
        ServerLevel level = NuclearTestHost.level();
        // The irradiator sits two blocks above a Create depot; depot() asks for the handler
        // exactly two blocks below it.
        BlockPos depotPos = NuclearTestHost.area(slot).offset(6, 1, 6), headPos = depotPos.above(2);
        level.setBlock(depotPos, com.simibubi.create.AllBlocks.DEPOT.get().defaultBlockState(), 3);
        level.setBlock(headPos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        GammaIrradiatorBlockEntity head = (GammaIrradiatorBlockEntity) level.getBlockEntity(headPos);
        // One full-strength fresh source, enough that the run finishes in the ticks the sterilise
        // test waits.
        head.sources().insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, level.getGameTime(), 1d), false);
        // Three rotten flesh are placed on the depot; the sterilise test checks the count stays
        // three.
        depot(head).insertItem(0, new ItemStack(Items.ROTTEN_FLESH, 3), false);
        // Twenty ticks let the irradiator see the food and open its shutter; the check fails early
        // if it does not.
        NuclearTestHost.tick(20);
        assertTrue(head.isOpen(), "the shutter opens over the food");
        return head;
    }

    private static IItemHandler depot(GammaIrradiatorBlockEntity head) {
        // The depot's item handler, asked for from the top side, two blocks under the irradiator.
        return NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, head.getBlockPos().below(2), Direction.UP);
    }

    @Test
    void aComparatorBesideAnIrradiatorFallsToNothingAsItsSourceDecaysTooWeak() {
        decaysTooWeak(8921, head -> {
            // Ages the source in place for 600 ticks with the irradiator loaded the whole time.
            NuclearTestHost.tick(600);
            return head;
        });
    }

    @Test
    void aComparatorIsToldWhenTheSourceDecayedTooWeakWhileTheIrradiatorWasUnloaded() {
        decaysTooWeak(27301, head -> {
            // The irradiator's chunk is saved and unloaded, and loaded again once the source has decayed too weak.
            GammaIrradiatorBlockEntity loaded = NuclearTestHost.reload(head, () -> NuclearTestHost.tick(600));
            // A few ticks after loading give the reloaded irradiator time to notice the weak
            // source and tell the comparator.
            NuclearTestHost.tick(25);
            return loaded;
        });
    }

    /**
     * Puts an old cobalt-60 source at a tenth of its strength, a little above the twelfth that still sterilises, in an
     * irradiator at {@code slot} with a comparator beside it, and lets {@code decay} age it while cobalt-60 halves in
     * 1440 ticks; the irradiator {@code decay} gives back must be too weak to sterilise, and the comparator told so.
     */
    private static void decaysTooWeak(int slot, UnaryOperator<GammaIrradiatorBlockEntity> decay) {
        ServerLevel level = NuclearTestHost.level();
        // loadedArea is used here, not area; the reload variant unloads and loads this chunk
        // again.
        BlockPos pos = NuclearTestHost.loadedArea(slot).offset(3, 3, 3);
        level.setBlock(pos, IsotopeRegistry.GAMMA_IRRADIATOR.get().defaultBlockState(), 3);
        GammaIrradiatorBlockEntity head = (GammaIrradiatorBlockEntity) level.getBlockEntity(pos);
        var comparator = NuclearTestHost.comparator(pos.east(), Direction.WEST);
        double scale = IsotopeConfig.timeScale;
        // At scale 1000 cobalt-60 halves every 1440 ticks, so 600 ticks leave 0.1 × 2^(-600/1440)
        // ≈ 0.075, below the twelfth (≈ 0.083) that still sterilises.
        IsotopeConfig.timeScale = 1000;
        try {
            // A source at a tenth of full strength, dated now, so it starts just above the
            // sterilising limit.
            head.sources().insertItem(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), 1, level.getGameTime(), 0.1), false);
            // Before any decay the comparator reads something, so the final zero reading shows a
            // change and not a comparator that never worked.
            assertTrue(comparator.output() > 0, "the comparator reads the source that went in");
            // The irradiator given back is the one checked, which for the reload test is the
            // reloaded copy, not the old entity.
            head = decay.apply(head);
        } finally {
            IsotopeConfig.timeScale = scale;
        }
        // processingTicks of -1 means the source can no longer sterilise at all.
        assertEquals(-1, head.processingTicks(), "the source has decayed too weak to sterilise");
        assertEquals(0, comparator.output(), "and the comparator beside it is told so");
    }

    @Test
    void theIrradiatorSterilisesHarmfulFoodOnADepotBelow() {
        GammaIrradiatorBlockEntity head = irradiatorOverFood(543);
        // A full-strength source needs about 100 ticks per run (10 kGy at 0.1 kGy a tick, by the
        // physics test), so 200 ticks is enough.
        NuclearTestHost.tick(200);
        ItemStack food = depot(head).getStackInSlot(0);
        // The same item and count come out, only marked sterile.
        assertTrue(food.is(Items.ROTTEN_FLESH) && food.getCount() == 3 && SterileFood.sterile(food), "the stack comes out sterile: " + food);
        // The run being over, the shutter closes again.
        assertFalse(head.isOpen(), "and the shutter closes");
    }

    @Test
    void aRunHalfWayIsMarkedForSaving() {
        GammaIrradiatorBlockEntity head = irradiatorOverFood(8432);
        ServerLevel level = NuclearTestHost.level();
        // An autosave here writes the chunk; the run goes on after it.
        level.getChunkAt(head.getBlockPos()).setUnsaved(false);
        NuclearTestHost.tick(30);
        // Thirty ticks in, the run is still going: the shutter is open and the food not yet
        // sterile.
        assertTrue(head.isOpen() && !SterileFood.sterile(depot(head).getStackInSlot(0)), "the run is under way");
        // The running timer has to mark the chunk unsaved again, or the progress would be lost if
        // the chunk unloaded now.
        assertTrue(level.getChunkAt(head.getBlockPos()).isUnsaved(), "the run's timer is saved with its chunk");
    }

    @Test
    void anIrradiatorLoadedWithItsShutterOpenClosesItWithNoFoodHeld() {
        GammaIrradiatorBlockEntity head = irradiatorOverFood(1256);
        // The chunk is saved and loaded again mid-run, and the food is gone by then (taken off, or carried
        // on by a belt whose chunk stayed loaded).
        GammaIrradiatorBlockEntity copy = NuclearTestHost.reload(head);
        // The food is taken from the depot after the reload, so the copy wakes up with nothing
        // under it.
        depot(head).extractItem(0, 64, false);
        NuclearTestHost.tick(10);
        // Within ten ticks the copy must close the shutter by itself, since no food arrives to
        // finish the run.
        assertFalse(copy.isOpen(), "with nothing held, the watchdog closes the shutter");
    }
}
