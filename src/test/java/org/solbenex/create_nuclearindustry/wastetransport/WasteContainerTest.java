/*
 * Checks the shielded waste cask and the radioactive waste cistern in a live test level, through
 * the capabilities that pipes, funnels and comparators use. Tests place blocks and wait ticks so
 * neighbouring blocks join into one container with a controller. They then insert, fill, break,
 * save, reload or mount them and read the result back from the level. The last group moves
 * breached containers on contraptions and trains, using their movement behaviour and Create's
 * train map, and reads the radiation and contamination they leave. carry is the shared helper that
 * runs one block's movement behaviour for a second.
 */
package org.solbenex.create_nuclearindustry.wastetransport;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.MountedStorageManager;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import java.util.UUID;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import net.minecraft.world.level.Level;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.breach.ContraptionWasteEmitter;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shielded cask takes only waste cargo through its item capability; the cistern takes only radioactive fluids, one at a
 * time. Neighbours join into one container, a broken block leaves it, and a contraption carries a cask's cargo and breach.
 */
class WasteContainerTest {

    /**
     * A lone cask takes high- and low-level waste through its item capability and turns other
     * items away.
     */
    @Test
    void aCaskTakesOnlyWaste() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(321);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        // A null side asks for the handler without naming a face; a lone cask offers one block's
        // worth of slots from WasteTransportConfig.
        IItemHandler cask = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertEquals(WasteTransportConfig.caskSlotsPerBlock, cask.getSlots());
        // ItemHandlerHelper.insertItem returns what was not taken, so 4 dirt coming back means
        // none went in.
        assertEquals(4, ItemHandlerHelper.insertItem(cask, new ItemStack(Items.DIRT, 4), false).getCount(), "dirt is refused");
        // Waste of either level goes in whole, so the empty remainder is the check.
        assertTrue(ItemHandlerHelper.insertItem(cask, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 3), false).isEmpty());
        assertTrue(ItemHandlerHelper.insertItem(cask, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 5), false).isEmpty());
    }

    @Test
    void aClientReadsTheActivityOfWastePutInACaskThatTheRadiationScanAlreadyCounted() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(3502);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        // Holds the last update tag the cask sent; the sendData override writes it here instead of
        // sending it.
        CompoundTag[] sent = new CompoundTag[1];
        var cask = new WasteCaskBlockEntity(WasteTransportRegistry.CASK_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Replaces the block entity the placed block created, so the capturing subclass is the one
        // the level ticks.
        level.setBlockEntity(cask);
        NuclearTestHost.tick(30);
        // Set by hand here, so a stale tag from the first ticks cannot pass for an update.
        sent[0] = cask.getUpdateTag(level.registryAccess()); // the empty cask as a client got it with its chunk
        // A direct insert into the block's own inventory, with no capability call to announce it.
        cask.getInventoryOfBlock().insertItem(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16), false);
        // The scan's read comes between the insert and the next lazy tick. The update to the
        // client must still follow.
        cask.radiationStrength(); // a player's radiation scan reads the cask before its next lazy tick
        // Sixty ticks leave room for the cask's next lazy tick, which must send the changed
        // activity.
        NuclearTestHost.tick(60);
        // If no update was sent after the insert, sent[0] still holds the empty cask and the
        // client's activity stays at zero.
        var client = NuclearTestHost.onClient(new WasteCaskBlockEntity(WasteTransportRegistry.CASK_ENTITY.get(), pos, cask.getBlockState()), sent[0]);
        assertEquals(cask.bareActivity(), client.bareActivity(), 0.01, "the client's cargo activity follows the server's");
    }

    @Test
    void aComparatorBesideAJoinedCaskSeesWastePutIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8270);
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        // Two casks along z, joined into one container.
        level.setBlock(pos, alongZ, 3);
        level.setBlock(pos.south(), alongZ, 3);
        NuclearTestHost.tick(2);
        // Comparators east of each block, facing west toward it; atBack watches the block the
        // waste does not go into.
        var atFront = NuclearTestHost.comparator(pos.east(), Direction.WEST);
        var atBack = NuclearTestHost.comparator(pos.south().east(), Direction.WEST);
        assertEquals(0, atFront.output(), "an empty cask reads 0");
        // The handler at pos is the shared one, so the waste may land in either block's slots.
        IItemHandler cask = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertTrue(ItemHandlerHelper.insertItem(cask, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16), false).isEmpty());
        // Two ticks let the comparators update before they are read.
        NuclearTestHost.tick(2);
        assertTrue(atFront.output() > 0, "a comparator beside the block it went into sees the waste");
        assertTrue(atBack.output() > 0, "and so does one beside the other block of the cask");
    }

    @Test
    void aCisternTakesOnlyRadioactiveFluidsOneAtATime() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(322);
        level.setBlock(pos, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(3);
        // Same null-side lookup as the cask test, on the fluid capability.
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        // fill with EXECUTE returns how much went in; water gives 0.
        assertEquals(0, tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "water is refused");
        // 1000 mB of spent fuel solution fills the empty cistern in full.
        assertEquals(1000, tank.fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        // The tank already holds spent fuel solution, so a different fluid fills 0 even with room
        // left.
        assertEquals(0, tank.fill(new FluidStack(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 1000), IFluidHandler.FluidAction.EXECUTE),
                "a second fluid does not mix in");
    }

    @Test
    void neighbouringCasksOfOneAxisJoinAndABrokenBlockSplitsThem() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(660);
        // Casks carry an axis; only neighbours along the same axis may join.
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        level.setBlock(pos, alongZ, 3);
        level.setBlock(pos.south(), alongZ, 3);
        // The same block turned to the X axis and set east of the first: its axis differs, so it
        // must not join.
        level.setBlock(pos.east(), alongZ.setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.X), 3);
        // Two ticks let the joined container form before the capabilities are read.
        NuclearTestHost.tick(2);
        int slots = WasteTransportConfig.caskSlotsPerBlock;
        // Asked at the south block, the handler is the shared one, with two blocks' slots.
        assertEquals(2 * slots, level.getCapability(Capabilities.ItemHandler.BLOCK, pos.south(), null).getSlots(), "two blocks share their slots");
        assertEquals(slots, level.getCapability(Capabilities.ItemHandler.BLOCK, pos.east(), null).getSlots(), "a cask across the axis stays apart");
        // Create asks whether a block is attached toward a side when it gathers blocks for a
        // contraption. South, along the shared axis, is attached; east, toward the cross cask, is
        // not.
        assertTrue(BlockMovementChecks.isBlockAttachedTowards(alongZ, level, pos, Direction.SOUTH), "a contraption takes the joined blocks together");
        assertFalse(BlockMovementChecks.isBlockAttachedTowards(alongZ, level, pos, Direction.EAST));
        // Breaking one of the pair leaves the north block, which must form a container on its own.
        level.setBlock(pos.south(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        assertEquals(slots, level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null).getSlots(), "what is left re-forms alone");
    }

    @Test
    void aCaskAcrossAChunkBorderHandsOutTheCargoOfItsReloadedPartOnce() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8890); // z 0: the block north of it lies in the next chunk
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        level.setBlock(pos.north(), alongZ, 3);
        level.setBlock(pos, alongZ, 3);
        NuclearTestHost.tick(2);
        // Either block may become controller; the test goes on with whichever is not.
        WasteCaskBlockEntity part = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        if (part.isController())
            part = (WasteCaskBlockEntity) level.getBlockEntity(pos.north());
        assertFalse(part.isController(), "one of the two joined blocks is not the controller");
        BlockPos controller = part.getController();
        // High-level waste goes in through the controller's handler.
        assertTrue(ItemHandlerHelper.insertItem(level.getCapability(Capabilities.ItemHandler.BLOCK, controller, null),
                new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16), false).isEmpty());
        // Low-level waste goes straight into the part's own inventory, so only the part's saved
        // data holds it when it reloads.
        part.getInventoryOfBlock().insertItem(0, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 16), false);
        WasteCaskBlockEntity reloaded = NuclearTestHost.reload(part); // only the part's chunk unloads and loads again
        NuclearTestHost.tick(2);
        IItemHandler cask = level.getCapability(Capabilities.ItemHandler.BLOCK, controller, null);
        // Counts only low-level waste taken out through the controller. It must be exactly the 16
        // put into the part: not more, as if counted twice, and not 0.
        int taken = 0;
        for (int slot = 0; slot < cask.getSlots(); slot++)
            if (cask.getStackInSlot(slot).is(WasteRegistry.LOW_LEVEL_WASTE.get())) taken += cask.extractItem(slot, 64, false).getCount();
        assertEquals(16, taken, "the cask hands out the part's waste");
        // The reloaded block entity, the one now in the level, must be the one that loses what was
        // taken.
        assertTrue(reloaded.getInventoryOfBlock().getStackInSlot(0).isEmpty(), "and the part no longer holds what was taken");
    }

    @Test
    void aCisternAcrossAChunkBorderTakesFluidBesideAMemberAfterItsControllerLoadsAgain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(16202).offset(-1, 1, 3); // x: the blocks east of it lie in the next chunk
        // A 2×2 cistern one block high, two blocks on each side of the chunk border.
        for (BlockPos at : BlockPos.betweenClosed(pos, pos.offset(1, 0, 1)))
            level.setBlock(at, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        WasteCisternBlockEntity member = (WasteCisternBlockEntity) level.getBlockEntity(pos.east());
        // The east block is a member, so the controller is on the other side of the border.
        assertFalse(member.isController(), "the four blocks form one cistern, its controller west of the border");
        // A pipe beside the member keeps the handler it found, as the game's capability cache does.
        BlockCapabilityCache<IFluidHandler, Direction> pipe = BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK, level,
                pos.east(), Direction.EAST, () -> true, () -> { });
        assertTrue(pipe.getCapability() != null, "the member offers the cistern's tank");
        // Only the controller is reloaded, through the host.
        WasteCisternBlockEntity reloaded = NuclearTestHost.reload((WasteCisternBlockEntity) level.getBlockEntity(member.getController()));
        // The fill goes through the handler found before the reload. For 1000 to show up in the
        // reloaded tank, the member's handler must reach the controller as it is now.
        pipe.getCapability().fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(1000, reloaded.getTankInventory().getFluidAmount(), "the fluid goes into the controller loaded again");
    }

    @Test
    void aCaskAcrossAChunkBorderTakesWasteBesideAPartAfterItsControllerLoadsAgain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(16203); // z 0: the block north of it lies in the next chunk
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        level.setBlock(pos.north(), alongZ, 3);
        level.setBlock(pos, alongZ, 3);
        NuclearTestHost.tick(2);
        WasteCaskBlockEntity part = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        if (part.isController())
            part = (WasteCaskBlockEntity) level.getBlockEntity(pos.north());
        // Read before the reload, so the position is the one the part pointed at while both chunks
        // were loaded.
        BlockPos controller = part.getController();
        // A funnel beside the part keeps the handler it found, as the game's capability cache does.
        BlockCapabilityCache<IItemHandler, Direction> funnel = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level,
                part.getBlockPos(), Direction.UP, () -> true, () -> { });
        // The cached handler covers both blocks' slots, though it was found at the part.
        assertEquals(2 * WasteTransportConfig.caskSlotsPerBlock, funnel.getCapability().getSlots(), "the part offers the whole cask");
        NuclearTestHost.reload((WasteCaskBlockEntity) level.getBlockEntity(controller)); // only the controller's chunk
        NuclearTestHost.tick(2);
        IItemHandler fed = funnel.getCapability();
        // One low-level waste into each slot, all through the handler found before the reload; the
        // results are not checked here.
        for (int slot = 0; slot < fed.getSlots(); slot++)
            fed.insertItem(slot, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()), false);
        IItemHandler cask = level.getCapability(Capabilities.ItemHandler.BLOCK, controller, null);
        // Sums every stack the controller's fresh handler sees. It must equal the number of pieces
        // fed in, so none went missing across the reload.
        int held = 0;
        for (int slot = 0; slot < cask.getSlots(); slot++)
            held += cask.getStackInSlot(slot).getCount();
        assertEquals(fed.getSlots(), held, "every piece fed in beside the part is in the cask");
    }

    @Test
    void aJoinedCaskKeepsItsControllerThroughSaveAndLoad() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(667);
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        level.setBlock(pos, alongZ, 3);
        level.setBlock(pos.south(), alongZ, 3);
        NuclearTestHost.tick(2);
        WasteCaskBlockEntity part = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        if (part.isController())
            part = (WasteCaskBlockEntity) level.getBlockEntity(pos.south());
        assertFalse(part.isController(), "one of the two joined blocks is not the controller");
        BlockPos controller = part.getController();
        // A new block entity of the same type at the same place, loaded from the part's saved data
        // the way a chunk load would.
        var copy = (WasteCaskBlockEntity) part.getType().create(part.getBlockPos(), part.getBlockState());
        copy.loadWithComponents(part.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertEquals(controller, copy.getController(), "the controller position survives a save and load");
    }

    @Test
    void aBreachedCaskOrCisternStaysBreachedWhenItsControllerBlockIsBroken() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(1040);
        var alongZ = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z);
        // Three casks in a row along z.
        for (int i = 0; i < 3; i++)
            level.setBlock(pos.south(i), alongZ, 3);
        NuclearTestHost.tick(2);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos.south());
        // The breach is marked through the middle block; the damage read after the split is the
        // full 1f.
        cask.markBreached();
        // The controller is broken, and the block still standing at pos.south() must keep the
        // breach.
        level.setBlock(cask.getController(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        assertEquals(1f, ((WasteCaskBlockEntity) level.getBlockEntity(pos.south())).breachDamage(),
                "what is left of the cask keeps its breach until a kit mends it");

        BlockPos at = NuclearTestHost.area(1041);
        for (int i = 0; i < 3; i++)
            level.setBlock(at.above(i), WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        WasteCisternBlockEntity cistern = (WasteCisternBlockEntity) level.getBlockEntity(at.above());
        cistern.markBreached();
        level.setBlock(cistern.getController(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        assertEquals(1f, ((WasteCisternBlockEntity) level.getBlockEntity(at.above(2))).breachDamage(),
                "and so does what is left of the cistern");
    }

    @Test
    void stackedCisternsShareOneTankAndABrokenOneTakesItsShare() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(661);
        level.setBlock(pos, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        level.setBlock(pos.above(), WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        // Create's fluid tank capacity per block, used here as the cistern's capacity for each
        // block.
        int block = FluidTankBlockEntity.getCapacityMultiplier();
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        // Offered three blocks' worth, the two-block tank takes exactly two.
        assertEquals(2 * block, tank.fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 3 * block), IFluidHandler.FluidAction.EXECUTE));
        // The upper block reports the same amount, so the two share one tank.
        assertEquals(2 * block, level.getCapability(Capabilities.FluidHandler.BLOCK, pos.above(), null).getFluidInTank(0).getAmount(), "one tank");
        level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        // With the upper block gone, one block's worth is left: the broken block's share is lost,
        // not kept in the remaining block.
        assertEquals(block, level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null).getFluidInTank(0).getAmount(),
                "the broken block's share is gone");
    }

    @Test
    void aMountedCaskCarriesItsCargoAndBreachToWhereItIsSetDown() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos from = NuclearTestHost.area(666), to = from.east(4);
        // Default state, with whatever axis the block gives by default.
        var state = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState();
        level.setBlock(from, state, 3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(from);
        cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 5));
        cask.markBreached();
        // MountedItemStorageType.REGISTRY gives the cask's storage type; mount reads the cargo and
        // breach off the live block entity.
        MountedItemStorage mounted = MountedItemStorageType.REGISTRY.get(state.getBlock()).mount(level, state, from, cask);
        // Flag 64 added to 3 is Minecraft's moved-by-piston flag, so the removal and the placement
        // are flagged as a move rather than an ordinary break and place.
        level.setBlock(from, Blocks.AIR.defaultBlockState(), 3 | 64);
        level.setBlock(to, state, 3 | 64);
        // unmount writes the carried cargo and breach into the new block entity at the
        // destination.
        mounted.unmount(level, state, to, level.getBlockEntity(to));
        WasteCaskBlockEntity placed = (WasteCaskBlockEntity) level.getBlockEntity(to);
        assertEquals(5, placed.getInventoryOfBlock().getStackInSlot(0).getCount(), "the cargo travels");
        assertEquals(1f, placed.breachDamage(), "and so does the breach");
    }

    @Test
    void aBreachedCaskOfWasteRaisesTheFieldBesideIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(4704);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        // The rate two blocks east before any waste or breach, as a baseline.
        double clean = RadiationHandler.ambientRate(level, Vec3.atCenterOf(pos.east(2)));
        ItemHandlerHelper.insertItem(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null),
                new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16), false);
        // markBreached returns true here, for a cask that was not breached before.
        assertTrue(((WasteCaskBlockEntity) level.getBlockEntity(pos)).markBreached());
        NuclearTestHost.tick(3);
        // The rate must exceed the baseline by more than 1.0.
        assertTrue(RadiationHandler.ambientRate(level, Vec3.atCenterOf(pos.east(2))) > clean + 1.0, "the breached cask's waste reaches beside it");
    }

    @Test
    void aDerailedTrainBreachesTheWasteItCarries() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(34500);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        // The cask is not marked breached here, so any contamination comes from the derailment.
        cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
        // A storage manager holding the cask at local position zero, set up the way a carriage's
        // storage is.
        MountedStorageManager cargo = new MountedStorageManager();
        cargo.addBlock(level, cask.getBlockState(), pos, BlockPos.ZERO, cask);
        cargo.initialize();
        Carriage carriage = new Carriage();
        carriage.storage = cargo;
        // The carriage's anchor in this dimension is the cask's own block, and its chunk is where
        // the spill is read.
        carriage.getDimensional(level.dimension()).positionAnchor = Vec3.atCenterOf(pos);
        Train train = new Train();
        train.id = UUID.randomUUID();
        train.carriages.add(carriage);
        // Marked derailed before the train joins the global map, so the first tick already sees a
        // derailed train.
        train.derailed = true;
        // Create.RAILWAYS.trains is shared by the whole server; the finally below removes the
        // train so later tests never tick it.
        Create.RAILWAYS.trains.put(train.id, train);
        try {
            NuclearTestHost.tick(10);
            assertTrue(Contamination.read(level.getChunkAt(pos)) > 0, "the derailment breaches the cask it carries and spills it where the carriage is");
        } finally {
            Create.RAILWAYS.trains.remove(train.id);
        }
    }

    @Test
    void aBreachedCaskCarriedOnAContraptionLeaksWhereItGoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5402);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState(), 3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
        assertTrue(cask.markBreached());
        BlockPos along = pos.east(40);
        // Zeroes the chunk 40 blocks east first, so any contamination there afterwards came from
        // the carried cask.
        Contamination.set(level.getChunkAt(along), 0f);
        carry(level, pos, along);
        assertTrue(Contamination.read(level.getChunkAt(along)) > 0, "the moving breached cask leaks along its track");
    }

    @Test
    void aBreachedCisternCarriedOnAContraptionLosesFluidAsItGoes() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(34501);
        level.setBlock(pos, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState(), 3);
        WasteCisternBlockEntity cistern = (WasteCisternBlockEntity) level.getBlockEntity(pos);
        // fill returns how much went in; the amount after carrying is compared with it.
        int before = cistern.getTankInventory().fill(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(cistern.markBreached());
        MovementContext context = carry(level, pos, pos.east(40));
        // Fluid is read from the contraption's mounted storage, where the cistern's tank went.
        assertTrue(context.contraption.getStorage().getFluids().getFluidInTank(0).getAmount() < before, "the moving breached cistern loses fluid along its track");
    }

    /** The block at {@code pos} carried for a second on a plain contraption standing at {@code along}, through its movement behaviour. */
    private static MovementContext carry(ServerLevel level, BlockPos pos, BlockPos along) {
        // The block is read where it stands; it stays in the level throughout.
        var state = level.getBlockState(pos);
        MovementContext context = new MovementContext();
        // A bare Contraption with its abstract methods stubbed: it never assembles, has no type
        // and is used only for its storage.
        context.contraption = new Contraption() {
            @Override public boolean assemble(Level world, BlockPos at) { return false; }
            @Override public boolean canBeStabilized(Direction facing, BlockPos localPos) { return false; }
            @Override public ContraptionType getType() { return null; }
        };
        // The live block entity goes into the contraption's storage at local zero, and initialize
        // then readies it for the behaviour to tick.
        context.contraption.getStorage().addBlock(level, state, pos, BlockPos.ZERO, level.getBlockEntity(pos));
        context.contraption.getStorage().initialize();
        context.world = level;
        context.localPos = BlockPos.ZERO;
        // The contraption stands at along, away from the block's own place, so whatever the test
        // finds there came from the carried copy.
        context.position = Vec3.atCenterOf(along);
        MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(state.getBlock());
        // Twenty behaviour ticks, each followed by one server tick: one second of game time.
        for (int i = 0; i < 20; i++) {
            behaviour.tick(context);
            NuclearTestHost.tick(1);
        }
        return context;
    }

    @Test
    void aWagonsCargoIsFeltWhereTheWagonIsBetweenItsUpdates() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(23000);
        var state = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState();
        level.setBlock(pos, state, 3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
        assertTrue(cask.markBreached());
        // The same bare Contraption as in carry, here handed to a carriage entity.
        Contraption train = new Contraption() {
            @Override public boolean assemble(Level world, BlockPos at) { return false; }
            @Override public boolean canBeStabilized(Direction facing, BlockPos localPos) { return false; }
            @Override public ContraptionType getType() { return null; }
        };
        train.getStorage().addBlock(level, state, pos, BlockPos.ZERO, cask);
        train.getStorage().initialize();
        // A carriage entity with a null entity type; the instance initializer attaches the
        // contraption.
        CarriageContraptionEntity wagon = new CarriageContraptionEntity(null, level) {{ setContraption(train); }};
        // A one-block box, so the wagon's centre can be read.
        wagon.setBoundingBox(new AABB(0, 0, 0, 1, 1, 1));
        // The wagon is updated once a second; here it is updated well away from the cask's block.
        Vec3 then = Vec3.atLowerCornerOf(pos.east(100));
        // The wagon's only position update, 100 blocks east of the cask's block.
        wagon.setPos(then);
        MovementContext context = new MovementContext();
        context.contraption = train;
        context.world = level;
        context.localPos = BlockPos.ZERO;
        MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(state.getBlock());
        // One second of behaviour and server ticks with the wagon held at that update.
        for (int i = 0; i < 20; i++) {
            behaviour.tick(context);
            NuclearTestHost.tick(1);
        }
        try {
            // Two blocks beside the wagon's centre on z, where it was last updated.
            double beside = RadiationHandler.ambientRate(level, wagon.getBoundingBox().getCenter().add(0, 0, 2));
            // A train at Create's top speed, 28 blocks a second, runs on 21 blocks in the 15 ticks before its next update.
            wagon.setPos(then.add(21, 0, 0));
            double now = RadiationHandler.ambientRate(level, wagon.getBoundingBox().getCenter().add(0, 0, 2));
            assertTrue(beside > 1.0, "the breached cargo is felt beside the wagon (" + beside + ")");
            assertTrue(now > beside * 0.9, "two blocks beside the wagon its cargo is felt as strongly where it has run on to ("
                    + now + ") as where it was updated (" + beside + ")");
        } finally {
            // Drops what ContraptionWasteEmitter keeps for this wagon, so no emission from it
            // stays behind for later tests.
            ContraptionWasteEmitter.forget(wagon);
        }
    }
}
