/*
 * Tests an RTG block entity in one shared server level. Most tests place an east-facing RTG
 * through the rtg helper, load a pellet through its item handler, run ticks with
 * NuclearTestHost.tick, and then check rotation, stress capacity, decay, spent pellets or drops.
 * The client-side tests build the RTG as an anonymous subclass whose sendData stores the update
 * tag in a one-element array instead of sending it. That tag is then fed to a fresh RtgBlockEntity
 * through NuclearTestHost.onClient, and the test reads the goggle tooltip or the MachineSounds
 * PLAYING map. advanceDecay moves the fuel forward by a number of ticks, so one plutonium
 * half-life takes a full pellet to half charge.
 */
package org.solbenex.create_nuclearindustry.rtg;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.visual.client.MachineSounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The RTG turns a pellet into rotation, decays, and hands out the spent pellet. */
class RtgTest {

    /**
     * Sets the RTG block facing east, with flag 3 so that neighbours are updated and clients are
     * notified. It returns the block entity the level created for it, and the cast relies on the
     * RTG block always making an RtgBlockEntity.
     */
    private static RtgBlockEntity rtg(BlockPos pos) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos, AllNuclearBlocks.RTG.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST), 3);
        return (RtgBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void pelletLoadedByAHopperSpinsTheRtgAndRadiates() {
        // Later tests reuse area(13) with offsets of 8 and 16 blocks, so each RTG gets its own
        // position in the shared level.
        BlockPos pos = NuclearTestHost.area(13);
        RtgBlockEntity rtg = rtg(pos);
        // Asks for the handler from the UP side, which is the side a hopper above the block
        // inserts through.
        IItemHandler in = NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(in, "hoppers reach the RTG");
        // insertItem with simulate false returns whatever was not accepted, so an empty result
        // means the whole pellet went in.
        assertTrue(in.insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()), false).isEmpty());
        // The 25 ticks give the RTG time to take the pellet from its input slot as fuel and to set
        // its generated speed.
        NuclearTestHost.tick(25);
        // The absolute value is compared because the sign of the speed gives the turning
        // direction, and that depends on facing. Only the 16 RPM magnitude is fixed.
        assertEquals(16f, Math.abs(rtg.getGeneratedSpeed()), "a pellet gives 16 RPM");
        assertEquals(256f, rtg.calculateAddedStressCapacity(), 0.5f, "256 per RPM fresh");
        assertTrue(rtg.radiationStrength() > 0, "a loaded RTG radiates");
    }

    @Test
    void exhaustedPelletComesOutSpentAndTheRtgStops() {
        // The offset of 8 keeps this RTG clear of the one placed by the previous test at area(13).
        RtgBlockEntity rtg = rtg(NuclearTestHost.area(13).offset(8, 0, 0));
        ItemStack tired = new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get());
        // A charge of 0.26 still drives the shaft. One half-life halves it to 0.13, and the test
        // expects the pellet to be exhausted at that point.
        tired.set(AllNuclearDataComponents.RTG_CHARGE.get(), 0.26f);
        rtg.getInventory().insertItem(0, tired, false);
        NuclearTestHost.tick(25);
        assertTrue(rtg.getGeneratedSpeed() != 0, "a tired pellet still turns it");
        rtg.advanceDecay(RtgFuel.PLUTONIUM.halfLifeTicks());
        NuclearTestHost.tick(25);
        // Slot 1 is where the RTG puts the depleted pellet. Slot 0 takes fresh pellets.
        assertTrue(rtg.getInventory().getStackInSlot(1).is(AllNuclearItems.DEPLETED_RTG_PELLET.get()), "the spent pellet comes out");
        // getFuel returns null once the spent pellet has left and nothing else is burning, and the
        // speed falls to zero with it.
        assertNull(rtg.getFuel());
        assertEquals(0f, rtg.getGeneratedSpeed(), "and with nothing left it stops");
    }

    @Test
    void aClientSeesTheChargeFallInTheGoggles() {
        BlockPos pos = NuclearTestHost.area(13).offset(16, 0, 0);
        ServerLevel level = NuclearTestHost.level();
        // Uses a one-element array because the anonymous class can only capture effectively final
        // locals. Writing into the array's cell lets the override hand the tag back to the test.
        CompoundTag[] sent = new CompoundTag[1];
        // rtg(pos) places a real RTG only to get its block state. This subclass is created
        // separately, and sendData stores its update tag instead of sending it.
        RtgBlockEntity rtg = new RtgBlockEntity(pos, rtg(pos).getBlockState()) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // setLevel gives this detached entity a level without replacing the one placed in the
        // world, so level ticks never run it. The test therefore calls refuel and
        // refreshGeneration itself.
        rtg.setLevel(level);
        rtg.getInventory().insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()), false);
        // refuel takes the pellet from slot 0 as fuel, and refreshGeneration recomputes output.
        // The test relies on these steps calling sendData, because that is what fills sent[0].
        rtg.refuel();
        rtg.refreshGeneration();
        // One plutonium half-life leaves a full pellet at 0.5 charge, and the client's goggles
        // should show that as 50%.
        rtg.advanceDecay(RtgFuel.PLUTONIUM.halfLifeTicks());
        rtg.refreshGeneration();
        // A new RtgBlockEntity with no fuel of its own receives the captured tag, so any charge it
        // reports can only have come through the tag.
        RtgBlockEntity client = new RtgBlockEntity(pos, rtg.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        // The match is on the end of the line, ": 50%", so it does not depend on the label text
        // before the value.
        assertTrue(goggles.stream().anyMatch(l -> l.getString().endsWith(": 50%")), "the client reads half the charge: " + goggles);
    }

    @Test
    void aClientSeesThePelletThatTakesOverFromASpentOne() {
        BlockPos pos = NuclearTestHost.area(9820);
        ServerLevel level = NuclearTestHost.level();
        CompoundTag[] sent = new CompoundTag[1];
        RtgBlockEntity rtg = new RtgBlockEntity(pos, rtg(pos).getBlockState()) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Unlike the previous test, setBlockEntity puts this subclass into the level. Server ticks
        // then run it, and its sendData calls are captured.
        level.setBlockEntity(rtg);
        // A plutonium pellet burnt down to a quarter gives 64 per RPM, what a fresh waste pellet gives.
        ItemStack worn = new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get());
        // 0.2505 sits just above a quarter. advanceDecay(1000) then takes the pellet past that
        // point, so the waste pellet waiting in slot 0 replaces it. Because output stays at 64 per
        // RPM across the swap, a client that reads 100% shows the new charge itself reached the
        // update tag.
        worn.set(AllNuclearDataComponents.RTG_CHARGE.get(), 0.2505f);
        rtg.getInventory().insertItem(0, worn, false);
        NuclearTestHost.tick(25);
        // The waste pellet is inserted only after the worn one has become the fuel, so it waits in
        // slot 0 to take over.
        rtg.getInventory().insertItem(0, new ItemStack(AllNuclearItems.WASTE_RTG_PELLET.get()), false);
        rtg.advanceDecay(1000);
        NuclearTestHost.tick(25);
        assertEquals(RtgFuel.WASTE, rtg.getFuel(), "the waste pellet took over from the spent one");
        // onClient returns the entity it loaded, so the goggles are read from the copy built from
        // the captured tag.
        List<Component> goggles = NuclearTestHost.goggles(NuclearTestHost.onClient(new RtgBlockEntity(pos, rtg.getBlockState()), sent[0]));
        assertTrue(goggles.stream().anyMatch(l -> l.getString().endsWith(": 100%")), "the client reads the fresh pellet: " + goggles);
    }

    @Test
    void anEmptyHandOnAnRtgWithNothingToTakeLeavesTheClickToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: an RTG that took an empty hand's click there left a pellet in the off hand unused.
        BlockPos pos = NuclearTestHost.area(13102);
        ServerLevel level = NuclearTestHost.level();
        BlockState state = rtg(pos).getBlockState();
        // Builds a client level from the server's dimension, registries and recipes, so the same
        // block state can be used on both sides.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        ServerPlayer player = NuclearTestHost.player(pos.west(2));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // useWithoutItem runs the block's empty-hand handler. PASS leaves the click free to be
        // offered to the off hand.
        assertEquals(InteractionResult.PASS, state.useWithoutItem(level, player, hit), "the server passes");
        assertEquals(InteractionResult.PASS, state.useWithoutItem(client, player, hit), "and so does the client");
        // Removes the test player so that later tests sharing the level do not see it.
        player.discard();
    }

    @Test
    void breakingAnRtgDropsThePelletsItHolds() {
        BlockPos pos = NuclearTestHost.area(963);
        // Three pellets go into the input slot with no ticks run, so they are still waiting there
        // when the block is broken.
        rtg(pos).getInventory().insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get(), 3), false);
        // The false argument stops the block's own drops. Any pellet that appears must therefore
        // have come from the block entity's inventory.
        NuclearTestHost.level().destroyBlock(pos, false);
        // Counts are summed across every matching item entity within two blocks, because dropped
        // stacks may land as separate entities.
        int dropped = NuclearTestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(AllNuclearItems.PLUTONIUM_RTG_PELLET.get())).mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(3, dropped, "the pellets waiting in it come out");
    }

    @Test
    void breakingAnRtgHandsBackThePelletItBurnsWithItsCharge() {
        BlockPos pos = NuclearTestHost.area(1560);
        RtgBlockEntity rtg = rtg(pos);
        rtg.getInventory().insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()), false);
        // After these ticks the pellet has moved from slot 0 into fuel, so the pellet handed back
        // must come from the burning fuel and not from the inventory.
        NuclearTestHost.tick(25);
        rtg.advanceDecay(RtgFuel.PLUTONIUM.halfLifeTicks());
        NuclearTestHost.level().destroyBlock(pos, false);
        List<ItemStack> pellets = NuclearTestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(AllNuclearItems.PLUTONIUM_RTG_PELLET.get())).toList();
        assertEquals(1, pellets.size(), "the pellet it burns comes out");
        // RtgPelletItem.charge reads the charge stamped on the dropped pellet. After one half-life
        // that is 0.5, allowing a tolerance of 0.01.
        assertEquals(0.5f, RtgPelletItem.charge(pellets.get(0)), 0.01f, "at the charge it had left");
    }

    @Test
    void anRtgDrivenFasterByItsNetworkKeepsThatSpeedOverAReload() {
        BlockPos pos = NuclearTestHost.area(6480);
        ServerLevel level = NuclearTestHost.level();
        RtgBlockEntity rtg = rtg(pos);
        rtg.getInventory().insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()), false);
        NuclearTestHost.tick(25);
        // The creative motor sits on the east side facing west, which puts it on the shaft of the
        // east-facing RTG.
        level.setBlock(pos.east(), AllBlocks.CREATIVE_MOTOR.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.WEST), 3);
        ((CreativeMotorBlockEntity) level.getBlockEntity(pos.east())).generatedSpeed.setValue(32);
        // The motor is set to 32, and two ticks let the kinetic network carry that speed through
        // to the RTG.
        NuclearTestHost.tick(2);
        assertEquals(32f, rtg.getSpeed(), "a faster motor on its shaft drives it");
        // 32 is the network speed and 16 is what the RTG generates itself. The assertion therefore
        // shows which of the two the reloaded entity keeps.
        assertEquals(32f, NuclearTestHost.reload(rtg).getSpeed(), "and a reload keeps the speed it turns at, not the 16 it makes");
    }

    @Test
    void aSpectatorWatchingThroughAMobBesideAFuelledRtgHearsItsHum() throws ReflectiveOperationException {
        BlockPos pos = NuclearTestHost.area(26602);
        RtgBlockEntity client = fuelledOnClient(pos, 1)[0];
        // Reads the private static PLAYING map of MachineSounds by reflection, which is why the
        // test declares ReflectiveOperationException.
        Map<?, ?> playing = NuclearTestHost.staticMap(MachineSounds.class, "PLAYING");
        try {
            // The spectator's body stays 500 blocks away; the camera is a mob 5 blocks from the RTG.
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), new Vec3(pos.getX() + 500, pos.getY(), pos.getZ()),
                    pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(client);
                assertTrue(playing.containsKey(client), "the RTG hums where the camera hears it");
            });
        } finally {
            // The map is static, so the entry is removed in finally to stop it carrying over into
            // other tests even when an assertion fails.
            playing.remove(client);
        }
    }

    @Test
    void anRtgsHumFadesOutAndStopsOnceItsPelletIsTakenOut() throws ReflectiveOperationException {
        BlockPos pos = NuclearTestHost.area(34800);
        RtgBlockEntity client = fuelledOnClient(pos, 1)[0];
        Map<?, ?> playing = NuclearTestHost.staticMap(MachineSounds.class, "PLAYING");
        try {
            // Here the player's body and the RTG share a position, and the camera mob stands 5
            // blocks east.
            NuclearTestHost.spectating((ClientLevel) client.getLevel(), pos.getCenter(), pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(client);
                var hum = (net.minecraft.client.resources.sounds.TickableSoundInstance) playing.get(client);
                // The sound engine ticks the loop each client tick: it fades in, then the pellet is taken out.
                for (int t = 0; t < 20; t++) hum.tick();
                assertEquals(0.35f, NuclearTestHost.volume(hum), 1e-3f, "a fresh pellet hums at its loudest");
                assertEquals(1.0f, NuclearTestHost.pitch(hum), 1e-3f, "and highest");
                // An empty update tag clears the client copy's fuel, just as a sync after the
                // pellet was taken out would.
                client.handleUpdateTag(new CompoundTag(), NuclearTestHost.level().registryAccess());
                hum.tick();
                assertFalse(hum.isStopped(), "the hum fades out rather than cutting off");
                // With no charge left the pitch drops from 1.0 to 0.9, while the volume starts
                // fading instead of stopping at once.
                assertEquals(0.9f, NuclearTestHost.pitch(hum), 1e-3f, "at the lowest pitch, with no charge left");
                // After twenty more ticks the fade is complete, and the sound reports that it has
                // stopped.
                for (int t = 0; t < 20; t++) hum.tick();
                assertTrue(hum.isStopped(), "and stops once faded out, with no pellet left to hum");
            });
        } finally {
            playing.remove(client);
        }
    }

    @Test
    void aHumHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        BlockPos pos = NuclearTestHost.area(29300);
        // The same RTG seen in the level a player left and again in the level it came back to.
        RtgBlockEntity[] seen = fuelledOnClient(pos, 2);
        // The two copies each sit in a client level of their own. NuclearTestHost.leaving checks
        // that MachineSounds.tick drops the hum of the level the client has left.
        NuclearTestHost.leaving(MachineSounds.class, "PLAYING", seen[0], seen[1], pos.getCenter(), MachineSounds::tick);
    }

    /** {@code copies} client copies, each in a client level of its own, of a plutonium-fuelled RTG at {@code pos}. */
    private static RtgBlockEntity[] fuelledOnClient(BlockPos pos, int copies) {
        // Uses the same capture pattern as the client tests above. The detached entity is never
        // placed, so its pellet and tag come only from the manual refuel and refreshGeneration
        // calls.
        ServerLevel level = NuclearTestHost.level();
        CompoundTag[] sent = new CompoundTag[1];
        RtgBlockEntity rtg = new RtgBlockEntity(pos, rtg(pos).getBlockState()) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        rtg.setLevel(level);
        rtg.getInventory().insertItem(0, new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()), false);
        rtg.refuel();
        rtg.refreshGeneration();
        RtgBlockEntity[] seen = new RtgBlockEntity[copies];
        // Every copy loads the same captured tag, so each one sees an identical fuelled RTG in its
        // own client level.
        for (int i = 0; i < copies; i++) seen[i] = NuclearTestHost.onClient(new RtgBlockEntity(pos, rtg.getBlockState()), sent[0]);
        return seen;
    }
}
