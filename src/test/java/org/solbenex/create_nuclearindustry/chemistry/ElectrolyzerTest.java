/*
 * Exercises the electrolyzer block entity: what it makes from water and from lithium carbonate,
 * its idle speed floor, how its input face follows its facing after a wrench turn, and its client
 * buzz. The powered helper places the block facing north and sets its speed directly in place of a
 * shaft. Tests feed it through NeoForge fluid and item handlers and tick the host. The sound test
 * builds client copies from the server's update tag, inspects MachineSounds' static PLAYING map,
 * and removes its own entries at the end.
 */
package org.solbenex.create_nuclearindustry.chemistry;

import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.chemistry.electrolyzer.ElectrolyzerBlockEntity;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;
import org.solbenex.create_nuclearindustry.reactor.visual.client.MachineSounds;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentPenetrationBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** The electrolyzer, turning, splits its inputs into their electrolysis products. */
class ElectrolyzerTest {

    /** An electrolyzer facing north, turned at {@code rpm} (as its shaft would turn it). */
    private static ElectrolyzerBlockEntity powered(int slot, int rpm) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(slot);
        // Flag 3 places the block with neighbour and client updates, and the placement creates the
        // block entity that is fetched next.
        level.setBlock(pos, AllNuclearBlocks.ELECTROLYZER.get().defaultBlockState().setValue(KineticProcessingBlock.FACING, Direction.NORTH), 3);
        ElectrolyzerBlockEntity electrolyzer = (ElectrolyzerBlockEntity) level.getBlockEntity(pos);
        // The kinetic speed is set straight on the block entity, with no shaft network behind it.
        electrolyzer.setSpeed(rpm);
        return electrolyzer;
    }

    @Test
    void waterConcentratesIntoHeavyWaterAndCarbonateReducesToLithium() {
        ElectrolyzerBlockEntity water = powered(470, 128);
        // The tank is asked for from the top face. A null result would mean that face exposes no
        // fluid handler.
        IFluidHandler tank = NuclearTestHost.level().getCapability(Capabilities.FluidHandler.BLOCK, water.getBlockPos(), Direction.UP);
        assertNotNull(tank, "the electrolyzer takes fluids from above");
        // All 1000 mB are accepted in a single fill.
        assertEquals(1000, tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));

        ElectrolyzerBlockEntity carbonate = powered(471, 128);
        IItemHandler items = NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, carbonate.getBlockPos(), Direction.UP);
        // insertItem returns what it could not take, so an empty result means the whole carbonate
        // went into slot 0.
        assertTrue(items.insertItem(0, new ItemStack(AllNuclearItems.LITHIUM_CARBONATE.get()), false).isEmpty(), "carbonate taken from above");

        // The loop runs up to 200 ticks and stops early once both cells show their products:
        // exactly 10 mB from the water cell and lithium in the carbonate cell's slot 1.
        for (int t = 0; t < 200 && !(water.getProductFluid().getAmount() == 10 && carbonate.getItem(1).is(AllNuclearItems.LITHIUM.get())); t++) {
            NuclearTestHost.tick(1);
        }
        assertTrue(water.getProductFluid().is(AllNuclearFluids.HEAVY_WATER.get()));
        // 1000 mB in gives 10 mB out, a ratio of 100 to 1.
        assertEquals(10, water.getProductFluid().getAmount(), "1000 mB of water give 10 mB of heavy water");
        assertTrue(carbonate.getItem(1).is(AllNuclearItems.LITHIUM.get()), "lithium in the output slot");
    }

    @Test
    void belowItsMinimumSpeedItStaysIdle() {
        ElectrolyzerBlockEntity slow = powered(472, 16);
        // The water goes in through getFluidHandler(UP) directly rather than through the
        // capability lookup.
        assertEquals(1000, slow.getFluidHandler(Direction.UP).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(200);
        // At 16 RPM, 200 ticks pass with nothing produced.
        assertTrue(slow.getProductFluid().isEmpty(), "below 32 RPM the cell stays idle");
    }

    @Test
    void anOutletThatCachedTheBackFeedsTheCellOnceAWrenchTurnsAnInputFaceToIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(12300);
        BlockPos cellPos = at.east();
        // The penetration's axis lies along X, so its ends point east and west; the cell sits on
        // its east end.
        level.setBlock(at, PwrRegistry.CONTAINMENT_PENETRATION.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        // Facing east, the electrolyzer turns its back, which takes nothing, to the penetration's outlet.
        level.setBlock(cellPos, AllNuclearBlocks.ELECTROLYZER.get().defaultBlockState().setValue(KineticProcessingBlock.FACING, Direction.EAST), 3);
        ContainmentPenetrationBlockEntity penetration = (ContainmentPenetrationBlockEntity) level.getBlockEntity(at);
        ElectrolyzerBlockEntity cell = (ElectrolyzerBlockEntity) level.getBlockEntity(cellPos);
        // Water enters the penetration from its west face, the end away from the cell.
        assertEquals(1000, penetration.getFluidHandler(Direction.WEST).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        NuclearTestHost.tick(5);
        // Five ticks pass and the cell, with its back to the outlet, has taken nothing.
        assertTrue(cell.getInputFluid().isEmpty(), "the back takes no water");

        var player = NuclearTestHost.player(cellPos.above());
        // The try/finally discards the test player even if the wrench call throws.
        try {
            // The wrench hits the top face at the cell's centre, which turns its facing from EAST
            // to SOUTH.
            AllNuclearBlocks.ELECTROLYZER.get().onWrenched(level.getBlockState(cellPos), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(cellPos), Direction.UP, cellPos, false)));
        } finally {
            player.discard();
        }
        assertEquals(Direction.SOUTH, level.getBlockState(cellPos).getValue(KineticProcessingBlock.FACING), "the wrench turned the cell");
        NuclearTestHost.tick(20);
        // Turned south, the cell's west face, the one touching the penetration, takes input. The
        // outlet delivers the full 1000 mB within 20 ticks without being rebuilt.
        assertEquals(1000, cell.getInputFluid().getAmount(), "the west face now takes the feed, and the outlet fills it");
    }

    @Test
    void aClientHearsABusyElectrolyzerBuzzByItsSpeedAndAnIdleOneNot() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        // The speed is 64 RPM, a quarter of the 256 used later.
        ElectrolyzerBlockEntity cell = powered(35740, 64);
        BlockPos pos = cell.getBlockPos();
        // The idle copy comes from a tag taken before any water goes in.
        ElectrolyzerBlockEntity idle = NuclearTestHost.onClient(new ElectrolyzerBlockEntity(pos, cell.getBlockState()),
                cell.getUpdateTag(level.registryAccess()));
        cell.getFluidHandler(Direction.UP).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        // The busy copy comes from a tag taken after the fill, so only it carries the water.
        ElectrolyzerBlockEntity busy = NuclearTestHost.onClient(new ElectrolyzerBlockEntity(pos, cell.getBlockState()),
                cell.getUpdateTag(level.registryAccess()));
        // loops is MachineSounds' own static PLAYING map, keyed by block entity. The finally
        // removes both keys so no entry outlives this test.
        Map<?, ?> loops = NuclearTestHost.staticMap(MachineSounds.class, "PLAYING");
        try {
            NuclearTestHost.spectating((ClientLevel) idle.getLevel(), pos.getCenter(), pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(idle);
                // Turning alone is not enough: the empty copy gets no entry.
                assertFalse(loops.containsKey(idle), "turning with nothing to split, it makes no buzz");
            });
            NuclearTestHost.spectating((ClientLevel) busy.getLevel(), pos.getCenter(), pos.getCenter().add(5, 0, 0), () -> {
                MachineSounds.tick(busy);
                var buzz = (AbstractTickableSoundInstance) loops.get(busy);
                assertNotNull(buzz, "with water in it, it buzzes");
                // The expected values below assume twenty sound ticks of fade-in.
                for (int t = 0; t < 20; t++) buzz.tick();
                // At 64 RPM, a quarter of full speed: once faded in, at 0.425 volume and 0.95 pitch.
                assertEquals(0.425f, NuclearTestHost.volume(buzz), 1e-3f, "at 0.425 volume at 64 RPM");
                assertEquals(0.95f, NuclearTestHost.pitch(buzz), 1e-3f, "and 0.95 pitch");
                // Sped up to 256 RPM, full speed: louder, at its full 0.8 volume and 1.1 pitch.
                busy.setSpeed(256);
                // A single sound tick after the speed change is enough for the buzz to reach its
                // new volume and pitch.
                buzz.tick();
                assertEquals(0.8f, NuclearTestHost.volume(buzz), 1e-3f, "at 0.8 volume at 256 RPM");
                assertEquals(1.1f, NuclearTestHost.pitch(buzz), 1e-3f, "and 1.1 pitch");
            });
        } finally {
            loops.remove(idle);
            loops.remove(busy);
        }
    }
}
