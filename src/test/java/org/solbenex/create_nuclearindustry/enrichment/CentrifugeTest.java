/*
 * Drives the centrifuge block entity through placement, fluid feed, ticking, client sync, sound,
 * reload and breaking. centrifuge() places a north-facing block and sets its speed, and feed()
 * pours 1000 mB of a fluid in through the top face. The tests then tick the shared level and read
 * the tanks, slots or goggle lines. Client checks build a second entity at the same position and
 * load it from an update tag, either taken straight from getUpdateTag or captured by
 * keepingWhatItSends, whose sendData keeps the tag instead of sending it. Each test uses its own
 * area so the centrifuges never touch.
 */
package org.solbenex.create_nuclearindustry.enrichment;

import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;
import org.solbenex.create_nuclearindustry.reactor.visual.client.MachineSounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The gas centrifuge, turning, splits natural uranium hexafluoride into enriched product and depleted tails. */
class CentrifugeTest {

    /**
     * Places the block and returns its entity with the speed set directly, with no shaft or
     * network attached; the cast relies on the centrifuge block creating a CentrifugeBlockEntity
     * at pos.
     */
    private static CentrifugeBlockEntity centrifuge(BlockPos pos, float rpm) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos, AllNuclearBlocks.CENTRIFUGE.get().defaultBlockState()
                .setValue(KineticProcessingBlock.FACING, Direction.NORTH), 3);
        CentrifugeBlockEntity c = (CentrifugeBlockEntity) level.getBlockEntity(pos);
        c.setSpeed(rpm);
        return c;
    }

    /**
     * Returns what the handler accepted, so a caller can assert the tank took the whole 1000 mB;
     * the null check fails the test if the top face exposes no fluid handler.
     */
    private static int feed(BlockPos pos, Fluid fluid) {
        IFluidHandler in = NuclearTestHost.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
        assertNotNull(in, "pipes reach the centrifuge from above");
        return in.fill(new FluidStack(fluid, 1000), IFluidHandler.FluidAction.EXECUTE);
    }

    @Test
    void naturalFeedSplitsIntoLowEnrichedProductAndTails() {
        BlockPos pos = NuclearTestHost.area(12);
        CentrifugeBlockEntity c = centrifuge(pos, 64);
        assertEquals(1000, feed(pos, AllNuclearFluids.URANIUM_HEXAFLUORIDE.get()), "the feed tank takes natural UF6");
        NuclearTestHost.tick(300);
        assertTrue(c.getProductFluid().is(AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get()), "LEU product");
        // 1000 mB of natural feed at 64 RPM gives 250 mB of product and 750 mB of tails, so the
        // two outputs add up to the feed.
        assertEquals(250, c.getProductFluid().getAmount());
        assertTrue(c.getTailsFluid().is(AllNuclearFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get()), "depleted tails");
        assertEquals(750, c.getTailsFluid().getAmount());
        assertTrue(c.getInputFluid().isEmpty(), "the feed is used up");
    }

    @Test
    void aRunSlowedBelowTheMinimumSpeedHoldsUntilItSpeedsUp() {
        BlockPos pos = NuclearTestHost.area(4401);
        CentrifugeBlockEntity c = centrifuge(pos, 64);
        feed(pos, AllNuclearFluids.URANIUM_HEXAFLUORIDE.get());
        NuclearTestHost.tick(40);
        // After 40 ticks at 64 RPM the run is only part done; dropping to 16 RPM must add no
        // product over the next 200 ticks.
        c.setSpeed(16);
        NuclearTestHost.tick(200);
        assertTrue(c.getProductFluid().isEmpty(), "half a run at 16 RPM goes no further");
        // The input still holds 1000 mB, so feed is not taken while a run is in progress.
        assertEquals(1000, c.getInputFluid().getAmount(), "and the feed is kept");
    }

    @Test
    void lowEnrichedFeedGoesOnToHighEnriched() {
        BlockPos pos = NuclearTestHost.area(12).offset(16, 0, 0);
        // At 128 RPM, LEU feed of 1000 mB becomes 400 mB of HEU and 600 mB of tails, again adding
        // up to the feed.
        CentrifugeBlockEntity c = centrifuge(pos, 128);
        assertEquals(1000, feed(pos, AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get()));
        NuclearTestHost.tick(300);
        assertTrue(c.getProductFluid().is(AllNuclearFluids.HIGH_ENRICHED_URANIUM_HEXAFLUORIDE.get()), "the next tier up");
        assertEquals(400, c.getProductFluid().getAmount());
        assertEquals(600, c.getTailsFluid().getAmount());
    }

    @Test
    void aFullOutputStallsTheRunWithoutLosingTheFeed() {
        BlockPos pos = NuclearTestHost.area(12).offset(24, 0, 0);
        CentrifugeBlockEntity c = centrifuge(pos, 128);
        // The unsided handler passed null fills slots 1 and 2 with 64 dirt each, leaving the
        // outputs no room.
        IItemHandler all = c.getItemHandler(null);
        all.insertItem(1, new ItemStack(Items.DIRT, 64), false);
        all.insertItem(2, new ItemStack(Items.DIRT, 64), false);
        // Lithium goes in through the top-face item capability and lands in slot 0, the slot read
        // back below.
        IItemHandler top = NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertTrue(top.insertItem(0, new ItemStack(AllNuclearItems.LITHIUM.get(), 8), false).isEmpty(), "lithium goes in");
        NuclearTestHost.tick(150);
        assertTrue(c.isOutputBlocked(), "it reports a full output");
        // After 150 ticks all 8 lithium are still in slot 0, so a blocked run uses up nothing.
        assertTrue(c.getItem(0).is(AllNuclearItems.LITHIUM.get()) && c.getItem(0).getCount() == 8, "and keeps its input");
    }

    @Test
    void aClientSeesTheCentrifugeAtWorkThroughItsGoggles() throws ReflectiveOperationException {
        BlockPos pos = NuclearTestHost.area(12).offset(32, 0, 0);
        ServerLevel level = NuclearTestHost.level();
        CentrifugeBlockEntity c = centrifuge(pos, 64);
        feed(pos, AllNuclearFluids.URANIUM_HEXAFLUORIDE.get());
        NuclearTestHost.tick(20);
        // The fresh entity is filled only from the server's update tag, so these checks test what
        // the tag carries.
        var client = new CentrifugeBlockEntity(pos, c.getBlockState());
        NuclearTestHost.onClient(client, c.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(goggles.stream().anyMatch(l -> l.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("machine.status.working")), "the client reads it working: " + goggles);
        assertTrue(goggles.stream().anyMatch(l -> l.getString().endsWith("%")), "with its progress: " + goggles);
        // And hears it whine: at 64 RPM, a quarter of full speed, once faded in at 0.45 volume and 0.9 pitch.
        Map<?, ?> playing = NuclearTestHost.staticMap(MachineSounds.class, "PLAYING");
        // PLAYING is read by reflection and keyed by block entity; the finally block removes this
        // client's entry so its sound does not carry into other tests.
        try {
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), pos.getCenter(), pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(client);
                var whine = (AbstractTickableSoundInstance) playing.get(client);
                assertNotNull(whine, "the client hears it at work");
                // Twenty sound ticks let the fade-in finish before volume and pitch are read.
                for (int t = 0; t < 20; t++) whine.tick();
                assertEquals(0.45f, NuclearTestHost.volume(whine), 1e-3f, "its whine at 0.45 volume");
                assertEquals(0.9f, NuclearTestHost.pitch(whine), 1e-3f, "and 0.9 pitch");
            });
        } finally {
            playing.remove(client);
        }
    }

    @Test
    void anOverstressedCentrifugeReadsOverstressedNotTooSlow() {
        BlockPos pos = NuclearTestHost.area(1240);
        CentrifugeBlockEntity c = centrifuge(pos, 64);
        // The block still turns at 64 RPM after this network update, so an overstressed reading
        // has to come from the network state and not from a speed check.
        c.updateFromNetwork(1024, 2048, 1);
        List<Component> goggles = NuclearTestHost.goggles(c);
        assertTrue(goggles.stream().anyMatch(l -> l.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("machine.status.overstressed")), "turning at 64 RPM, it reads overstressed: " + goggles);
    }

    @Test
    void breakingACentrifugeDropsWhatItHolds() {
        BlockPos pos = NuclearTestHost.area(12).offset(48, 0, 0);
        // At speed 0 nothing is processed, so the 5 dirt stay in slot 1 until the block breaks.
        CentrifugeBlockEntity c = centrifuge(pos, 0);
        c.getItemHandler(null).insertItem(1, new ItemStack(Items.DIRT, 5), false);
        // Passing false skips the block's own loot, so any dirt counted must come from its slots.
        NuclearTestHost.level().destroyBlock(pos, false);
        // The area is widened by 2 blocks and stack sizes are summed, since the contents may land
        // as several entities.
        int dropped = NuclearTestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(Items.DIRT)).mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(5, dropped, "the items in its slots come out");
    }

    @Test
    void aClientSeesTheCentrifugeStopWhenItsFeedIsDone() {
        BlockPos pos = NuclearTestHost.area(12).offset(40, 0, 0);
        ServerLevel level = NuclearTestHost.level();
        // A one-element array lets the anonymous subclass hand back the last tag it would have
        // sent.
        CompoundTag[] sent = new CompoundTag[1];
        CentrifugeBlockEntity c = keepingWhatItSends(pos, sent);
        // The entity only gets a level and is ticked by hand below, so each sendData during those
        // ticks overwrites sent[0].
        c.setLevel(level);
        c.setSpeed(64);
        c.getFluidHandler(Direction.UP).fill(new FluidStack(AllNuclearFluids.URANIUM_HEXAFLUORIDE.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 300; i++) c.tick();
        assertEquals(250, c.getProductFluid().getAmount(), "the feed is enriched");
        var client = new CentrifugeBlockEntity(pos, c.getBlockState());
        // The client loads the last tag sent, so reading idle here shows an update went out after
        // the run ended.
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        assertTrue(goggles.stream().anyMatch(l -> l.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("machine.status.idle")), "the client reads it idle: " + goggles);
        // The product is shown as 250 followed by a slash and the tank's capacity.
        assertTrue(goggles.stream().anyMatch(l -> l.getString().contains("250/")), "with its product: " + goggles);
    }

    @Test
    void aClientSeesTheProductOfAnIdleCentrifugePipedAway() {
        BlockPos pos = NuclearTestHost.area(4001);
        ServerLevel level = NuclearTestHost.level();
        CompoundTag[] sent = new CompoundTag[1];
        CentrifugeBlockEntity c = keepingWhatItSends(pos, sent);
        // Unlike the previous test, the entity is put into the level, so level ticks and the fluid
        // capability reach it.
        level.setBlockEntity(c);
        c.setSpeed(64);
        feed(pos, AllNuclearFluids.URANIUM_HEXAFLUORIDE.get());
        NuclearTestHost.tick(300);
        assertEquals(250, c.getProductFluid().getAmount(), "the feed is enriched");
        IFluidHandler front = NuclearTestHost.fluids(pos, Direction.NORTH);
        // At 1 mB a tick for 600 ticks, far more than the 250 mB product, the tank is emptied
        // while the centrifuge sits idle.
        for (int t = 0; t < 600; t++) { // a pipe on the front draws the product off, a little a tick
            front.drain(1, IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(c.getProductFluid().isEmpty(), "the product is piped away");
        var client = NuclearTestHost.onClient(new CentrifugeBlockEntity(pos, c.getBlockState()), sent[0]);
        // Matching the full goggle text on server and client shows that draining alone sends
        // updates, with no run going.
        assertEquals(NuclearTestHost.goggles(c).toString(), NuclearTestHost.goggles(client).toString(),
                "the client reads the tanks the server holds");
    }

    @Test
    void aCentrifugeReloadedMidRunKeepsItsProgress() {
        BlockPos pos = NuclearTestHost.area(1200);
        CentrifugeBlockEntity c = centrifuge(pos, 64);
        feed(pos, AllNuclearFluids.URANIUM_HEXAFLUORIDE.get());
        NuclearTestHost.tick(40);
        // After 40 ticks at 64 RPM this must be above 0, or the comparison after reload would
        // prove nothing.
        int before = percent(c);
        // As a chunk reload does: the saved block entity comes back as a new one.
        CentrifugeBlockEntity copy = NuclearTestHost.reload(c);
        // One tick on the reloaded copy; its progress must not fall below the earlier value, so
        // progress is saved and read back.
        NuclearTestHost.tick(1);
        assertTrue(before > 0 && percent(copy) >= before, "the run goes on from " + before + "%, not " + percent(copy) + "%");
    }

    @Test
    void anEmptyHandOnACentrifugeWithNothingToTakeLeavesTheClickToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: a centrifuge that took an empty hand's click there left a bucket in the off hand unused.
        BlockPos pos = NuclearTestHost.area(12100);
        ServerLevel level = NuclearTestHost.level();
        BlockState state = centrifuge(pos, 0).getBlockState();
        // A client level with the same dimension, registries and recipes holds just this block
        // state, so the same useItemOn call also runs on the client side.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        ServerPlayer player = NuclearTestHost.player(pos.west(2));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // PASS_TO_DEFAULT_BLOCK_INTERACTION means the empty hand did not take the click, which
        // leaves the game free to offer it to the off hand.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                state.useItemOn(ItemStack.EMPTY, level, player, InteractionHand.MAIN_HAND, hit), "the server passes");
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                state.useItemOn(ItemStack.EMPTY, client, player, InteractionHand.MAIN_HAND, hit), "and so does the client");
        // Removes the test player so it does not stay in the shared level.
        player.discard();
    }

    private static int percent(CentrifugeBlockEntity c) {
        // Takes the first goggle line ending in "%", or "0%" if there is none.
        String line = NuclearTestHost.goggles(c).stream().map(Component::getString).filter(l -> l.endsWith("%")).findFirst().orElse("0%");
        // The regex keeps the digits just before the % sign; for example, "Progress: 37%" gives
        // 37.
        return Integer.parseInt(line.replaceAll(".*?(\\d+)%$", "$1"));
    }

    /** A centrifuge turning at 64 RPM at {@code pos}, not yet placed, whose last update tag lands in {@code sent[0]}. */
    private static CentrifugeBlockEntity keepingWhatItSends(BlockPos pos, CompoundTag[] sent) {
        ServerLevel level = NuclearTestHost.level();
        // The block placed by centrifuge() only supplies a block state; the returned object is a
        // separate new entity that callers must tick or set into the level themselves.
        return new CentrifugeBlockEntity(pos, centrifuge(pos, 64).getBlockState()) {
            @Override
            public void sendData() {
                // Instead of broadcasting, the current update tag is stored, so after a run
                // sent[0] holds the last one.
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
    }
}
