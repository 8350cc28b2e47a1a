/*
 * Spawns cooling towers with the structure preset and drives their controller directly through
 * `fillSteam`, advancing the server by host ticks. Condensed output is read from the controller's
 * water tank, its current use and its Display Link text. Fans placed in the wall change the
 * controller's capacity, either through `refreshFans` or through the controller's own periodic
 * rescan. Other tests check client sync by capturing the update tag a block entity would send and
 * loading it into a fresh client-side copy, then reading its goggle lines. Each test asks the host
 * for a different area number, and tests that change `Config` restore it in a finally block.
 */
package org.solbenex.create_nuclearindustry.coolingtower;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFanBlock;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerFanBlockEntity;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.CoolingTowerTestBuilder;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerPortBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The cooling tower as the spawn command builds it condenses exhaust steam back into water. */
class CoolingTowerTest {

    @Test
    void spawnedTowerCondensesExhaustSteamIntoWater() {
        ServerLevel level = NuclearTestHost.level();
        // The controller position returned by the spawn is the handle every later check goes
        // through.
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(11), false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        assertTrue(StructurePreset.formed(level, s.controller()), "the tower forms: " + ct.getValidationMessage());
        // Plain water is refused outright: zero millibuckets are accepted even in EXECUTE mode.
        assertEquals(0, ct.fillSteam(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE),
                "water is not steam to condense");
        // Each fill is followed by one tick, so the tower condenses between fills instead of only
        // filling its input.
        for (int i = 0; i < 100; i++) {
            ct.fillSteam(new FluidStack(AllNuclearFluids.EXHAUST_STEAM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(ct.getWaterTank().getFluidAmount() > 0, "exhaust steam condenses into water");
        assertTrue(ct.getWaterTank().getFluid().is(Fluids.WATER), "light steam gives water");

        // A Display Link on the controller reads the tower's recent use.
        assertTrue(DisplaySource.getAll(level, s.controller()).contains(AllNuclearDisplaySources.COOLING_TOWER.get()));
        // The context reads from the controller and names a target two blocks north; the stats
        // describe a small one-row target.
        String line = AllNuclearDisplaySources.COOLING_TOWER.get().provideText(
                new DisplayLinkContext(level, s.controller(), s.controller().north(2)), new DisplayTargetStats(1, 20, null))
                .getFirst().getString();
        // A line starting with "0 " would mean nothing was condensed, so the two checks together
        // require a nonzero rate in mB/t.
        assertTrue(line.endsWith(" mB/t") && !line.startsWith("0 "), "the tower shows what it condenses, got " + line);
    }

    @Test
    void aTowerCondensingATrickleShowsItOnItsDisplayLink() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(9162), false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        NuclearTestHost.tick(5);
        // A turbine exhausting little sends the tower 3 mB of steam a tick, which it condenses as it comes.
        for (int i = 0; i < 200; i++) {
            // 3 mB per tick is well under the 24 mB passive capacity asserted in the fan test, so
            // all of it can be condensed every tick.
            ct.fillSteam(new FluidStack(AllNuclearFluids.EXHAUST_STEAM.get(), 3), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertEquals(3, ct.getCurrentUse(), "the tower condenses the steam it is sent");
        String line = AllNuclearDisplaySources.COOLING_TOWER.get().provideText(
                new DisplayLinkContext(level, s.controller(), s.controller().north(2)), new DisplayTargetStats(1, 20, null))
                .getFirst().getString();
        // The text is compared exactly: the number and the " mB/t" unit with no decimals.
        assertEquals("3 mB/t", line, "the Display Link shows what the tower condenses");
    }

    @Test
    void pipesReachTheTowersFluidPorts() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(4404), false);
        List<BlockPos> ports = new ArrayList<>();
        // The scan covers the spawn bounds inclusively on all three axes.
        for (BlockPos p : BlockPos.betweenClosed(s.bounds().minX(), s.bounds().minY(), s.bounds().minZ(),
                s.bounds().maxX(), s.bounds().maxY(), s.bounds().maxZ())) {
            // betweenClosed hands back one mutable position that it moves as it iterates, so each
            // match is copied with immutable before it is stored.
            if (level.getBlockState(p).is(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get())) ports.add(p.immutable());
        }
        assertTrue(ports.size() >= 2, "the tower has its ports");
        // For each port, the host must find a fluid handler on its top face, which is where a pipe
        // would connect.
        for (BlockPos port : ports) assertNotNull(NuclearTestHost.fluids(port, Direction.UP), "a pipe reaches the port at " + port);
    }

    @Test
    void heavyExhaustSteamCondensesIntoHeavyWater() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(42), false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        for (int i = 0; i < 60; i++) {
            ct.fillSteam(new FluidStack(AllNuclearFluids.HEAVY_EXHAUST_STEAM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        // Sixty fills of 500 mB of heavy exhaust steam must leave heavy water, not ordinary water,
        // in the tank.
        assertTrue(ct.getWaterTank().getFluid().is(AllNuclearFluids.HEAVY_WATER.get()), "heavy steam keeps its deuterium");
    }

    @Test
    void aFanTurningFastEnoughBoostsTheTower() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(44);
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, origin, false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        // With the preset's radius 4 and height 12, passive capacity is 4 × 12 / 2 = 24.
        assertEquals(24, ct.getCapacity(), "passive capacity is half radius times height");
        // The tower's centre is 5 blocks in on x and z. Adding the radius at layer 1 to x puts the
        // fan in the east wall one block up, where EAST faces out of the tower.
        BlockPos fan = origin.offset(5 + CoolingTowerGeometry.of(4, 12).radius(1), 1, 5);
        NuclearTestHost.tick(1);
        level.setBlock(fan, AllNuclearBlocks.COOLING_TOWER_FAN.get().defaultBlockState()
                .setValue(CoolingTowerFanBlock.FACING, Direction.EAST), 3);
        // Twenty-five ticks give the controller time to revalidate with the fan in its wall.
        NuclearTestHost.tick(25);
        assertTrue(StructurePreset.formed(level, s.controller()), "a fan facing out is part of the wall: " + ct.getValidationMessage());
        ((CoolingTowerFanBlockEntity) level.getBlockEntity(fan)).setSpeed(256);
        // refreshFans is called directly so the new speed counts at once, without waiting for the
        // periodic rescan.
        ct.refreshFans();
        // A quarter boost on the base of 24 gives 24 × 1.25 = 30.
        assertEquals(30, ct.getCapacity(), "a fan at 256 RPM adds a quarter");
        double cap = Config.coolingTowerMaxFanBoost;
        try {
            // Capping the boost at 0.125 gives 24 × 1.125 = 27, even though 256 RPM alone would
            // add a quarter.
            Config.coolingTowerMaxFanBoost = 0.125;
            ct.refreshFans();
            assertEquals(27, ct.getCapacity(), "the fans' boost is held at the configured most");
        } finally {
            // The static config is put back even if the assertion fails, so later tests see the
            // configured value.
            Config.coolingTowerMaxFanBoost = cap;
        }
        ((CoolingTowerFanBlockEntity) level.getBlockEntity(fan)).setSpeed(8);
        ct.refreshFans();
        assertEquals(24, ct.getCapacity(), "a fan under 16 RPM adds nothing");
    }

    @Test
    void aFanWrenchedToFaceIntoTheTowerIsNoLongerPartOfIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(18800);
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, origin, false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        BlockPos fan = origin.offset(5 + CoolingTowerGeometry.of(4, 12).radius(1), 1, 5);
        NuclearTestHost.tick(1);
        level.setBlock(fan, AllNuclearBlocks.COOLING_TOWER_FAN.get().defaultBlockState()
                .setValue(CoolingTowerFanBlock.FACING, Direction.EAST), 3);
        NuclearTestHost.tick(25);
        assertTrue(StructurePreset.formed(level, s.controller()), ct.getValidationMessage());
        // The wrench is used by a player entity created just above the fan, and that entity is
        // discarded in the finally block so it does not stay in the shared level.
        var player = NuclearTestHost.player(fan.above());
        try {
            // Each wrench use turns the fan once; two turns bring it from EAST round to WEST, as
            // the next assertion checks.
            for (int turn = 0; turn < 2; turn++)
                AllNuclearBlocks.COOLING_TOWER_FAN.get().onWrenched(level.getBlockState(fan), new UseOnContext(player,
                        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(fan), Direction.UP, fan, false)));
        } finally {
            player.discard();
        }
        assertEquals(Direction.WEST, level.getBlockState(fan).getValue(CoolingTowerFanBlock.FACING));
        // Twenty-five more ticks let the controller revalidate and reject the inward-facing fan.
        NuclearTestHost.tick(25);
        assertFalse(StructurePreset.formed(level, s.controller()), "a fan facing into the tower is refused, as when it is built so");
    }

    @Test
    void aFanSpunUpOnAFormedTowerIsCountedByTheTowersOwnScan() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(4400);
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, origin, false);
        CoolingTowerControllerBlockEntity ct = (CoolingTowerControllerBlockEntity) level.getBlockEntity(s.controller());
        BlockPos fan = origin.offset(5 + CoolingTowerGeometry.of(4, 12).radius(1), 1, 5);
        NuclearTestHost.tick(1);
        level.setBlock(fan, AllNuclearBlocks.COOLING_TOWER_FAN.get().defaultBlockState()
                .setValue(CoolingTowerFanBlock.FACING, Direction.EAST), 3);
        NuclearTestHost.tick(25);
        ((CoolingTowerFanBlockEntity) level.getBlockEntity(fan)).setSpeed(256);
        // No refreshFans call here: 21 ticks is just over one second, enough for the controller's
        // own scan to see the new speed and reach 30.
        NuclearTestHost.tick(21);
        assertEquals(30, ct.getCapacity(), "the tower rescans its fans every second");
    }

    @Test
    void aClientSeesTheWaterTheTowerMakesThroughItsGoggles() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(884), false);
        // A one-element array lets the anonymous subclass store the tag, since it can only capture
        // effectively final locals.
        CompoundTag[] sent = new CompoundTag[1];
        var ct = new CoolingTowerControllerBlockEntity(s.controller(), level.getBlockState(s.controller())) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // The capturing controller replaces the one the spawn created, so it is the one that
        // ticks.
        level.setBlockEntity(ct);
        NuclearTestHost.tick(5);
        for (int i = 0; i < 100; i++) {
            // Each tick the tower is offered exactly its capacity in exhaust steam.
            ct.fillSteam(new FluidStack(AllNuclearFluids.EXHAUST_STEAM.get(), ct.getCapacity()), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        // A fresh block entity with no history of its own plays the client, and it only learns the
        // state from the captured tag.
        var client = new CoolingTowerControllerBlockEntity(s.controller(), ct.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        List<Component> goggles = NuclearTestHost.goggles(client);
        int water = ct.getWaterTank().getFluidAmount();
        // The client only needs to show more than half the server's amount, which allows the last
        // sent tag to lag behind the server tank.
        assertTrue(water > 2000 && client.getWaterTank().getFluidAmount() > water / 2,
                "the client reads about the " + water + " mB of water: " + goggles);
    }

    @Test
    void twoTowersWhoseFloorsTouchEachForm() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(1623);
        // The first tower's controller faces west, where the second one's floor meets its own.
        CoolingTowerTestBuilder east = CoolingTowerTestBuilder.build(BlockPlacer.of(level, origin), new BlockPos(20, 0, 5), 4, 12);
        // The two controllers are nine blocks apart on x, both with radius 4 and height 12, which
        // is where the existing comment says their floors meet.
        CoolingTowerTestBuilder west = CoolingTowerTestBuilder.build(BlockPlacer.of(level, origin), new BlockPos(11, 0, 5), 4, 12);
        // Forty ticks give both controllers time to validate before each is checked.
        NuclearTestHost.tick(40);
        for (CoolingTowerTestBuilder tower : List.of(east, west)) {
            BlockPos controller = origin.offset(tower.controllerPos());
            assertTrue(StructurePreset.formed(level, controller), "each tower forms on its own floor: "
                    + ((CoolingTowerControllerBlockEntity) level.getBlockEntity(controller)).getValidationMessage());
        }
    }

    @Test
    void aClientsGogglesSeeAPortLoseItsTowerWhenTheControllerIsBroken() {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.COOLING_TOWER.spawn(level, NuclearTestHost.area(6520), false);
        BlockPos at = null;
        for (BlockPos p : BlockPos.betweenClosed(s.bounds().minX(), s.bounds().minY(), s.bounds().minZ(),
                s.bounds().maxX(), s.bounds().maxY(), s.bounds().maxZ())) {
            // If the tower has several ports, the last one the scan meets is kept.
            if (level.getBlockState(p).is(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get())) at = p.immutable();
        }
        CompoundTag[] sent = new CompoundTag[1];
        // Overriding setChanged captures the update tag every time the port marks itself changed,
        // which is when its link state is expected to move.
        var port = new CoolingTowerPortBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(port);
        // Twenty-one ticks, just over a second, let the port find its tower and set "Linked" in
        // its update tag.
        NuclearTestHost.tick(21);
        assertTrue(sent[0] != null && sent[0].getBoolean("Linked"), "the port finds its tower");
        level.removeBlock(s.controller(), false);
        // A pipe beside the port reads what it holds, as it does every tick.
        NuclearTestHost.fluids(at, Direction.UP).getFluidInTank(0);
        // Forty-one ticks, over two seconds, leave time for the port to notice the missing
        // controller and mark itself changed again.
        NuclearTestHost.tick(41);
        var client = NuclearTestHost.onClient(new CoolingTowerPortBlockEntity(at, port.getBlockState()), sent[0]);
        // The status line is the last goggle line, and its leading indentation is part of the
        // expected text.
        assertEquals("  Status: No tower", NuclearTestHost.goggles(client).getLast().getString(),
                "the client's goggles see the tower gone");
    }
}
