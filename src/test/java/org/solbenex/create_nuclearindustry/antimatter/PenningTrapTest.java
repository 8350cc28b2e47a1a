/*
 * Exercises Penning traps placed in the server level. Helpers build a small trap or a two-block
 * medium trap, optionally fed by a creative generator, and let a few ticks pass so the trap sees
 * its power. Tests move antimatter through the vial port by funnel and by hand, and read it by
 * comparator, control room and goggles. They also starve a trap until it quenches and annihilates,
 * check that multiblock parts route energy and queries to their master, compare client copies
 * built from update tags, and drive the annihilation blast and its gamma pulse directly. Tests
 * reset stored charge so that later ones start empty.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.api.equipment.goggles.IProxyHoveringInformation;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import net.minecraft.server.level.ServerPlayer;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.SharedReadings;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.VialPortMode;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import net.neoforged.neoforge.items.IItemHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Penning traps in the world: filled through a vial and read by comparator and control room, quenching unpowered, sized by tier. */
class PenningTrapTest {

    /** A small trap with a creative generator beneath it when {@code fed}. */
    static PenningTrapBlockEntity trap(BlockPos pos, boolean fed) {
        ServerLevel level = NuclearTestHost.level();
        // Only a fed trap gets the generator, placed directly beneath where the trap draws from
        // it.
        if (fed) level.setBlock(pos.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        level.setBlock(pos, AntimatterRegistry.SMALL_PENNING_TRAP.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        // Three ticks let the new trap find its supply and raise its field before it is returned.
        NuclearTestHost.tick(3);
        return (PenningTrapBlockEntity) level.getBlockEntity(pos);
    }

    /** A medium trap from {@code lower} up, a creative generator beneath it; its block entity is the lower half's. */
    static PenningTrapBlockEntity mediumTrap(BlockPos lower) {
        ServerLevel level = NuclearTestHost.level();
        // The generator goes beneath the lower half before the trap is placed.
        level.setBlock(lower.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        // The block's place call sets both halves, facing north.
        AntimatterRegistry.PENNING_TRAP.get().place(level, lower, Direction.NORTH);
        NuclearTestHost.tick(3);
        // The lower half carries the block entity, so it is read there.
        return (PenningTrapBlockEntity) level.getBlockEntity(lower);
    }

    @Test
    void aFedTrapIsFilledThroughAVialInItsPortAndHoldsIt() {
        PenningTrapBlockEntity trap = trap(NuclearTestHost.area(210), true);
        // The message shows the state reached if the field did not settle.
        assertTrue(trap.powered() && trap.state() == TrapState.STABLE, "the generator raises its field: " + trap.state());
        // DRAIN makes the port empty a vial into the trap; left unset, the port fills vials
        // instead, as the hand test shows.
        trap.setMode(VialPortMode.DRAIN);
        // The funnel reaches the port through the top face.
        IItemHandler funnel = NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, trap.getBlockPos(), Direction.UP);
        assertNotNull(funnel, "a funnel above finds the trap's vial port");
        assertTrue(funnel.insertItem(0,
                AntimatterRegistry.ANTIMATTER_VIAL.get().filled(3.0), false).isEmpty());
        // The vial empties over the following ticks, not at insertion.
        NuclearTestHost.tick(40);
        assertEquals(3.0, trap.stored(), 1e-6, "the vial drained into the trap");
        assertFalse(AntimatterVialItem.loaded(trap.vial()));
        ServerLevel level = NuclearTestHost.level();
        BlockState state = level.getBlockState(trap.getBlockPos());
        // The block's comparator output must match PenningTrapModel.comparator for the same 3.0
        // charge.
        assertEquals(PenningTrapModel.comparator(trap.params(), 3.0), state.getAnalogOutputSignal(level, trap.getBlockPos()));
        // A control-room device three blocks east samples the trap by its dimension and position.
        MonitorReading reading = SharedReadings.sample(level, trap.getBlockPos().east(3), GlobalPos.of(level.dimension(), trap.getBlockPos()));
        assertEquals(TargetKind.ANTIMATTER_TRAP, reading.kind(), "a control-room device linked to it reads a trap");
        // value(0) carries the stored charge.
        assertEquals(3.0, reading.value(0), 1e-6, "holding its charge");
        trap.setStored(0);
    }

    @Test
    void aVialPutInByHandIsFilledFromTheTrapAndTakenBackLoaded() {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = trap(NuclearTestHost.area(209), true);
        BlockPos pos = trap.getBlockPos();
        trap.fill(1.0);
        // A fake player with a random profile does the clicking; its inventory is cleared at the
        // end.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "vials"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        // Using the empty vial on the trap moves it from the hand into the port.
        level.getBlockState(pos).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        assertTrue(player.getMainHandItem().isEmpty() && !trap.vial().isEmpty(), "the vial goes into the port");
        // Twenty ticks let the port, left in its default mode, move the trap's whole 1.0 into the
        // vial.
        NuclearTestHost.tick(20);
        assertEquals(1.0, AntimatterVialItem.antimatter(trap.vial()), 1e-6, "in fill mode the trap fills the vial");
        assertEquals(0.0, trap.stored(), 1e-9);
        // A use with a bare hand takes the vial out into the player's inventory.
        level.getBlockState(pos).useWithoutItem(level, player, hit);
        assertTrue(trap.vial().isEmpty() && player.getInventory().items.stream().anyMatch(AntimatterVialItem::loaded),
                "a bare hand takes the loaded vial back");
        player.getInventory().clearContent();
    }

    @Test
    void aLoadedTrapThatLosesItsPowerQuenchesThenAnnihilates() {
        BlockPos pos = NuclearTestHost.area(211);
        PenningTrapBlockEntity trap = trap(pos, true);
        // fill returns how much it took, and 5.0 fits whole.
        assertEquals(5.0, trap.fill(5.0), 1e-9);
        // Removing the generator and emptying the buffer leave the field nothing to run on.
        NuclearTestHost.level().setBlock(pos.below(), Blocks.AIR.defaultBlockState(), 3);
        trap.buffer().set(0);
        // Two ticks are enough for the state to drop to QUENCHING.
        NuclearTestHost.tick(2);
        assertEquals(TrapState.QUENCHING, trap.state(), "without energy the field fails");
        List<Vec3> blasts = new CopyOnWriteArrayList<>();
        // The listener collects the centres of antimatter-style detonations posted on the global
        // event bus. It is added before the quench runs out, so the blast is seen.
        NeoForge.EVENT_BUS.addListener(NuclearDetonationEvent.class, e -> {
            if (e.getStyle() == DetonationStyle.ANTIMATTER) blasts.add(e.getCenter());
        });
        // Five ticks past the quench period give the annihilation time to go off.
        NuclearTestHost.tick(trap.params().quenchTicks() + 5);
        assertEquals(0.0, trap.stored(), "the quench ran out and the charge annihilated");
        // Any antimatter blast within 2.5 blocks of the trap's centre counts.
        assertTrue(blasts.stream().anyMatch(c -> c.distanceTo(Vec3.atCenterOf(pos)) < 2.5),
                "an antimatter blast went off at the trap: " + blasts);
    }

    @Test
    void aLargeTrapPartAcrossAChunkBorderFeedsTheMasterLoadedAgain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(16201).offset(-1, 1, 3); // x: the parts east of it lie in the next chunk
        AntimatterRegistry.LARGE_PENNING_TRAP.get().place(level, origin);
        // A cable beside a part keeps the storage it found, as the game's capability cache does.
        BlockCapabilityCache<IEnergyStorage, Direction> cable = BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level,
                origin.east(), Direction.EAST, () -> true, () -> { });
        assertNotNull(cable.getCapability(), "the part offers the trap's storage");
        // Only the master's chunk reloads, so the part's old handle stays in the cache while the
        // master entity is replaced.
        PenningTrapBlockEntity reloaded = NuclearTestHost.reload((PenningTrapBlockEntity) level.getBlockEntity(origin)); // only the master's chunk
        // Energy offered through that old handle must reach the replacement master.
        assertTrue(cable.getCapability().receiveEnergy(1000, false) > 0, "the cable feeds");
        // The check reads the entity returned by reload, not the one the cable first saw.
        assertTrue(reloaded.buffer().getEnergyStored() > 0, "the energy goes into the trap loaded again");
    }

    @Test
    void trapsTakeEnergyButNeverGiveIt() {
        BlockPos pos = NuclearTestHost.area(212);
        // The trap is unfed, so no generator sits beside it to confuse the capability lookup.
        trap(pos, false);
        // The storage is queried from the east face.
        IEnergyStorage energy = NuclearTestHost.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.EAST);
        assertNotNull(energy);
        // The storage accepts energy but refuses extraction, and extractEnergy takes nothing even
        // when asked for 100.
        assertTrue(energy.canReceive() && !energy.canExtract());
        assertEquals(0, energy.extractEnergy(100, false));
    }

    @Test
    void theMediumTrapIsOneTrapAcrossBothHalvesAndHoldsMoreThanTheSmall() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos lower = NuclearTestHost.area(213);
        PenningTrapBlockEntity master = mediumTrap(lower);
        assertNull(level.getBlockEntity(lower.above()), "the upper half has no block entity of its own");
        // AntimatterHolders.at resolves the upper half to the very same master instance.
        assertSame(master, AntimatterHolders.at(level, lower.above()), "the upper half leads to the lower");
        // A comparator one block east of the upper half, facing west into it.
        var comparator = NuclearTestHost.comparator(lower.above().east(), Direction.WEST);
        // 1000 is far above a medium trap's capacity, so fill takes exactly that capacity and
        // returns it.
        double taken = master.fill(1000.0);
        // Two ticks let the comparator update before it is read.
        NuclearTestHost.tick(2);
        assertEquals(15, comparator.output(), "a comparator beside the upper half reads the full trap");
        assertEquals(AntimatterConfig.trap(TrapTier.MEDIUM).capacity(), taken, 1e-9, "it takes up to its tier's capacity");
        // The amount taken also exceeds the small tier's capacity, so the medium trap holds more.
        assertTrue(taken > AntimatterConfig.trap(TrapTier.SMALL).capacity());
        master.setStored(0);
    }

    @Test
    void aClientsGogglesShowNoCountdownForAFedLoadedTrap() {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = trap(NuclearTestHost.area(941), true);
        trap.fill(3.0);
        // Eighty ticks of feeding show that the loaded trap holds steady.
        NuclearTestHost.tick(80);
        assertEquals(TrapState.STABLE, trap.state(), "the generator holds the loaded trap");
        // A client copy at the same spot, filled only from the server's update tag.
        PenningTrapBlockEntity client = new PenningTrapBlockEntity(AntimatterRegistry.PENNING_TRAP_ENTITY.get(),
                trap.getBlockPos(), trap.getBlockState());
        NuclearTestHost.onClient(client, trap.getUpdateTag(level.registryAccess()));
        List<Component> goggles = NuclearTestHost.goggles(client);
        // The time-left text sits in the sibling components of each goggle line, so siblings are
        // searched for the translation key ending in goggles.time_left.
        assertFalse(goggles.stream().flatMap(c -> c.getSiblings().stream()).anyMatch(c -> c.getContents()
                instanceof TranslatableContents t && t.getKey().endsWith("goggles.time_left")),
                "a fed trap is in no danger: " + goggles);
        trap.setStored(0);
    }

    @Test
    void aClientSeesTheBufferOfAnUnfedTrapRunDown() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(3261);
        // A one-element array lets the anonymous subclass store the tag it captures.
        CompoundTag[] sent = new CompoundTag[1];
        BlockState small = AntimatterRegistry.SMALL_PENNING_TRAP.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
        PenningTrapBlockEntity trap = new PenningTrapBlockEntity(AntimatterRegistry.PENNING_TRAP_ENTITY.get(), pos, small) {
            @Override
            public void sendData() {
                // Captures the update tag in place of a network send.
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // The entity is never placed, so it gets the level by hand and only the loop ticks it.
        trap.setLevel(level);
        // It starts with 4000 energy and no supply, so the buffer only drains.
        trap.buffer().set(4000);
        for (int t = 0; t < 100; t++) {
            // The charge goes in on the fourth pass, after the trap has run a few ticks empty.
            if (t == 3) trap.fill(3.0);
            trap.tick();
            NuclearTestHost.tick(1);
        }
        PenningTrapBlockEntity client = NuclearTestHost.onClient(
                new PenningTrapBlockEntity(AntimatterRegistry.PENNING_TRAP_ENTITY.get(), pos, small), sent[0]);
        // The client's buffer must match the server's drained buffer within 100 energy, since the
        // goggles work out the time left from it.
        assertEquals(trap.buffer().getEnergyStored(), client.buffer().getEnergyStored(), 100,
                "the buffer the goggles reckon the time left from runs down on the client: " + NuclearTestHost.goggles(client));
    }

    @Test
    void aClientReadsTheBufferAReloadedConfigResized() {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = trap(NuclearTestHost.area(28300), true);
        PenningTrapBlockEntity client = NuclearTestHost.onClient(new PenningTrapBlockEntity(AntimatterRegistry.PENNING_TRAP_ENTITY.get(),
                trap.getBlockPos(), trap.getBlockState()), trap.getUpdateTag(level.registryAccess()));
        // Buffer capacity before the config change, kept for comparison.
        int before = trap.buffer().getMaxEnergyStored();
        // The world's file is edited while the server runs: the trap's buffer holds twice as long.
        NuclearTestHost.<Integer, RuntimeException>withConfig("antimatter.trap.bufferTicks", ticks -> ticks * 2, () -> {
            // Forty ticks give the server time to apply the new value to the trap.
            NuclearTestHost.tick(40);
            assertTrue(trap.buffer().getMaxEnergyStored() > before, "the server's buffer grew");
            // A fresh tag goes to the client copy, and it must carry the new capacity as well as
            // the stored energy.
            client.handleUpdateTag(trap.getUpdateTag(level.registryAccess()), level.registryAccess());
            assertEquals(trap.buffer().getMaxEnergyStored(), client.buffer().getMaxEnergyStored(),
                    "the client's goggles read the buffer the trap has: " + NuclearTestHost.goggles(client));
            assertEquals(trap.buffer().getEnergyStored(), client.buffer().getEnergyStored());
        });
    }

    @Test
    void gogglesOnTheUpperHalfOfAMediumTrapShowTheTrap() {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = mediumTrap(NuclearTestHost.area(843));
        BlockPos upper = trap.getBlockPos().above();
        BlockState state = level.getBlockState(upper);
        // The goggle overlay reads the block entity where a proxy block sends it.
        BlockPos source = state.getBlock() instanceof IProxyHoveringInformation proxy
                ? proxy.getInformationSource(level, upper, state) : upper;
        // The entity found there must provide goggle information with at least one line.
        assertTrue(level.getBlockEntity(source) instanceof IHaveGoggleInformation goggles
                && !NuclearTestHost.goggles(goggles).isEmpty(), "the upper half shows the trap's goggle lines");
    }

    @Test
    void anAnnihilationsGammaPulseDosesAPlayerOutsideItsBlast() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(5306).above(8);
        // Stone under the player's spot, five blocks east of the centre, gives the player footing.
        level.setBlock(centre.east(5).below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(centre.east(5));
        // explode runs the blast at once with an amount of 1.0, with the player standing five
        // blocks out.
        AntimatterAnnihilation.explode(level, centre, 1.0);
        // Any positive dose shows that the gamma pulse reached beyond the blast.
        assertTrue(player.getData(AllNuclearRadiation.DOSE) > 0f, "the gamma pulse reaches past the blast");
        // The player is discarded so it does not linger in the level.
        player.discard();
    }

    @Test
    void aScheduledAnnihilationClearsTheBlocksItWasGivenFirst() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5307).above(8);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // A tiny amount is centred two blocks above the stone, which is listed among the blocks to
        // clear before the blast.
        AntimatterAnnihilation.schedule(level, Vec3.atCenterOf(pos.above(2)), 1.0e-6, List.of(pos));
        // One tick runs the scheduled annihilation.
        NuclearTestHost.tick(1);
        assertTrue(level.getBlockState(pos).isAir(), "the holder's block goes before the blast");
    }

    @Test
    void anAnnihilationBlastBreaksTheBlocksAroundIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(5308).above(8);
        // Dirt one block east of the centre, well within a 1.0 blast.
        level.setBlock(centre.east(), Blocks.DIRT.defaultBlockState(), 3);
        AntimatterAnnihilation.explode(level, centre, 1.0);
        assertTrue(level.getBlockState(centre.east()).isAir(), "the blast breaks the dirt beside it");
    }

    @Test
    void aHumHeardInALevelTheClientHasLeftIsLetGo() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        PenningTrapBlockEntity trap = trap(NuclearTestHost.area(29302), true);
        trap.fill(3.0);
        NuclearTestHost.tick(80);
        assertEquals(TrapState.STABLE, trap.state(), "the generator holds the loaded trap");
        // One update tag feeds both client copies, so they start identical.
        var tag = trap.getUpdateTag(level.registryAccess());
        // The same trap seen in the level a player left and again in the level it came back to.
        PenningTrapBlockEntity left = NuclearTestHost.onClient(new PenningTrapBlockEntity(
                AntimatterRegistry.PENNING_TRAP_ENTITY.get(), trap.getBlockPos(), trap.getBlockState()), tag);
        PenningTrapBlockEntity now = NuclearTestHost.onClient(new PenningTrapBlockEntity(
                AntimatterRegistry.PENNING_TRAP_ENTITY.get(), trap.getBlockPos(), trap.getBlockState()), tag);
        try {
            // NuclearTestHost.leaving works on the STATES field of TrapClientEffects by
            // reflection, which is why the method declares ReflectiveOperationException.
            NuclearTestHost.leaving(org.solbenex.create_nuclearindustry.antimatter.client.TrapClientEffects.class, "STATES",
                    left, now, trap.getBlockPos().getCenter(), be -> {
                        // Ticking the client effects for the entity it is given should start its
                        // hum, which is checked by name in the same STATES field.
                        org.solbenex.create_nuclearindustry.antimatter.client.TrapClientEffects.tick(be);
                        assertTrue(NuclearTestHost.sounding(
                                org.solbenex.create_nuclearindustry.antimatter.client.TrapClientEffects.class, "STATES", be, "hum"), "its hum plays");
                    });
        } finally {
            // This runs whether or not the assertions pass, so the trap is emptied either way.
            trap.setStored(0);
        }
    }
}
