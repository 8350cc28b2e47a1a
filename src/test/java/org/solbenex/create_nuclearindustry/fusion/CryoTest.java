/*
 * Builds the tokamak's cryogenic parts in the shared test level, the cryoplant from its structure
 * preset and the tokamak from TokamakTest, then ticks and checks what they do. The plant turns
 * warm helium into liquid helium while its compressors turn. A helium well fills only when driven
 * and gives nothing out through its shaft face. Cryo ports and a vacuum pump join a tokamak shell
 * and move helium by mode, and wrenching a port reports its new mode. Two tests follow what a
 * client or a reloaded pump shows once the plant or tokamak controller is gone, and each test uses
 * its own area so structures do not meet.
 */
package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortMode;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlockEntity;
import org.solbenex.create_nuclearindustry.gametest.CryoplantTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

import static org.junit.jupiter.api.Assertions.*;

/** The cryogenics around the tokamak: the plant, the helium well, the cryo ports and the vacuum pump. */
class CryoTest {

    @Test
    void aDrivenCryoplantLiquefiesWarmHelium() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(108);
        // The preset spawn returns the controller's position, used below to fetch its block
        // entity.
        var spawned = StructurePreset.CRYOPLANT.spawn(level, origin, false);
        CryoplantControllerBlockEntity plant = (CryoplantControllerBlockEntity) level.getBlockEntity(spawned.controller());
        BlockPos bottom = origin.offset(1, 0, 1);
        // Both compressors are set to 128 directly; whether the plant formed is checked only after
        // the ticks that follow.
        for (int c = 0; c < 2; c++) ((KineticBlockEntity) level.getBlockEntity(CryoplantTestBuilder.compressor(bottom, c))).setSpeed(128);
        NuclearTestHost.tick(5);
        assertTrue(plant.isFormed(), "the spawned plant forms: " + plant.getValidationMessage());
        // The helium inlet port takes all 4000 from above, so the warm tank starts from a known
        // amount.
        assertEquals(4000, NuclearTestHost.fluids(CryoplantTestBuilder.heliumIn(bottom), Direction.UP).fill(
                new FluidStack(AllNuclearFluids.HELIUM.get(), 4000), IFluidHandler.FluidAction.EXECUTE),
                "the inlet port takes warm helium");
        // 100 ticks of running must turn some of it into liquid helium, so the warm tank drops
        // below 4000 and RUNNING is lit on the controller.
        NuclearTestHost.tick(100);
        assertTrue(plant.getTotalHelium() > 0, "liquid helium is made");
        assertTrue(plant.getWarmHeliumTank().getFluidAmount() < 4000, "from the warm helium");
        assertTrue(level.getBlockState(spawned.controller()).getValue(CryoplantControllerBlock.RUNNING), "the lamp is lit");
    }

    @Test
    void theSpawnedPlantsCreativeMotorsCarryItsCompressors() {
        // Create's creative motor gives 16384 SU per RPM; a compressor draws 10240 per layer it drives.
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(32300);
        StructurePreset.CRYOPLANT.spawn(level, origin, false);
        NuclearTestHost.tick(5);
        for (int c = 0; c < 2; c++) {
            // No speed is set here: the preset's own motors must turn both compressors at 128
            // without overstress, and the sign is ignored because it depends on direction.
            KineticBlockEntity compressor = (KineticBlockEntity) level.getBlockEntity(CryoplantTestBuilder.compressor(origin.offset(1, 0, 1), c));
            assertFalse(compressor.isOverStressed(), "compressor " + c + " turns under its motor");
            assertEquals(128, Math.abs(compressor.getSpeed()), "compressor " + c);
        }
    }

    @Test
    void aTurningHeliumWellFillsWithHelium() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(109).offset(4, 1, 4);
        level.setBlock(pos, CryoRegistry.HELIUM_WELL.get().defaultBlockState().setValue(HeliumWellBlock.FACING, Direction.NORTH), 3);
        HeliumWellBlockEntity well = (HeliumWellBlockEntity) level.getBlockEntity(pos);
        NuclearTestHost.tick(20);
        // Before any speed is set, the tank stays empty through 20 ticks.
        assertEquals(0, well.tank().getFluidAmount(), "a still well gives nothing");
        // Facing north, the shaft is on the opposite side, south.
        assertEquals(Direction.SOUTH, HeliumWellBlock.shaftSide(level.getBlockState(pos)), "driven from its back");
        well.setSpeed(128);
        NuclearTestHost.tick(100);
        assertTrue(NuclearFluidHelper.isHelium(well.tank().getFluid()) && well.tank().getFluidAmount() > 0,
                "helium gas collects: " + well.tank().getFluidAmount());
    }

    @Test
    void aPlantInletThatCachedAWellsDrainFaceStopsDrawingOnceAWrenchTurnsTheShaftToIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(13000);
        StructurePreset.CRYOPLANT.spawn(level, origin, false);
        // The well goes just west of the plant's helium inlet, so the inlet lies to its east.
        BlockPos wellPos = CryoplantTestBuilder.heliumIn(origin.offset(1, 0, 1)).west();
        // Facing south, the well is driven from the north and offers the inlet to its east a drain face.
        level.setBlock(wellPos, CryoRegistry.HELIUM_WELL.get().defaultBlockState().setValue(HeliumWellBlock.FACING, Direction.SOUTH), 3);
        HeliumWellBlockEntity well = (HeliumWellBlockEntity) level.getBlockEntity(wellPos);
        // These ticks let the inlet find the well's east face as a drain before the wrench changes
        // it.
        NuclearTestHost.tick(5);
        var player = NuclearTestHost.player(wellPos.above());
        try {
            // The wrench is applied through a use context aimed at the well's top; the player is
            // discarded in finally either way.
            CryoRegistry.HELIUM_WELL.get().onWrenched(level.getBlockState(wellPos), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wellPos), Direction.UP, wellPos, false)));
        } finally {
            player.discard();
        }
        assertEquals(Direction.EAST, HeliumWellBlock.shaftSide(level.getBlockState(wellPos)), "the wrench turned the shaft to the inlet");
        // All 500 put straight into the well must remain after 5 ticks, so the inlet's cached
        // handle on that face no longer drains it.
        well.tank().fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(5);
        assertEquals(500, well.tank().getFluidAmount(), "no helium leaves through the shaft face");
    }

    @Test
    void cryoPortsAndAPumpJoinTheTokamakShell() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(160);
        BlockPos north = TokamakTest.northWall(tokamak, 0);
        // An input cryo port goes above the wall block, an output port below it, and the pump
        // itself into the wall, facing north.
        level.setBlock(north.above(), CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(FusionCryoPortBlock.MODE, ReactorFluidPortMode.INPUT), 3);
        level.setBlock(north.below(), CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(FusionCryoPortBlock.MODE, ReactorFluidPortMode.OUTPUT), 3);
        level.setBlock(north, CryoRegistry.FUSION_VACUUM_PUMP.get().defaultBlockState()
                .setValue(FusionVacuumPumpBlock.FACING, Direction.NORTH), 3);
        ((KineticBlockEntity) level.getBlockEntity(north)).setSpeed(128);
        // The pump is driven before the 40 ticks, so it is counted when the tokamak forms.
        NuclearTestHost.tick(40);
        assertTrue(tokamak.isFormed(), "the tokamak forms with cryo ports and a pump: " + tokamak.getValidationMessage());
        assertEquals(1, tokamak.getSupply().pumpCount(), "the turning pump is counted");
        // Emptying the controller's liquid helium tank gives the inlet room, so the 1000 below is
        // not cut short.
        tokamak.cryoTanks().liquidHelium().setFluid(FluidStack.EMPTY);
        IFluidHandler inlet = NuclearTestHost.fluids(north.above(), Direction.UP);
        // The inlet takes only liquid helium: warm helium is refused outright, with 0 accepted.
        assertEquals(0, inlet.fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 100), IFluidHandler.FluidAction.EXECUTE),
                "the inlet refuses warm helium");
        assertEquals(1000, inlet.fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, tokamak.cryoTanks().liquidHelium().getFluidAmount(), "liquid helium reaches the controller");
        // With 500 warm helium set in the controller, draining 200 through the output port leaves
        // 300, so the port draws straight from the controller's tank.
        tokamak.cryoTanks().warmHelium().setFluid(new FluidStack(AllNuclearFluids.HELIUM.get(), 500));
        FluidStack drained = NuclearTestHost.fluids(north.below(), Direction.UP).drain(200, IFluidHandler.FluidAction.EXECUTE);
        assertTrue(NuclearFluidHelper.isHelium(drained) && drained.getAmount() == 200, "warm helium leaves the outlet");
        assertEquals(300, tokamak.cryoTanks().warmHelium().getFluidAmount());
    }

    @Test
    void aLayerLaidOnAFormedPlantJoinsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(1760);
        var spawned = StructurePreset.CRYOPLANT.spawn(level, origin, false);
        CryoplantControllerBlockEntity plant = (CryoplantControllerBlockEntity) level.getBlockEntity(spawned.controller());
        NuclearTestHost.tick(5);
        assertEquals(4, plant.getHeight(), "the spawned plant forms 4 high");
        // A full 3 by 3 layer of casing at height 4 covers the plant's footprint from the origin.
        for (int x = 0; x <= 2; x++)
            for (int z = 0; z <= 2; z++) level.setBlock(origin.offset(x, 4, z), CryoRegistry.CRYOPLANT_CASING.get().defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertEquals(5, plant.getHeight(), "a fifth layer of casing laid on top adds to the plant by itself, as it would had it been there at forming");
    }

    @Test
    void wrenchingAPlantPortTellsTheWrencherItsNewMode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(888);
        level.setBlock(at, CryoRegistry.CRYOPLANT_PORT.get().defaultBlockState(), 3);
        var player = NuclearTestHost.player(at.above());
        try {
            CryoRegistry.CRYOPLANT_PORT.get().onWrenched(level.getBlockState(at), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
            CryoplantPortMode mode = level.getBlockState(at).getValue(CryoplantPortBlock.MODE);
            // The expected mode is the default's next(), so the test holds for whatever order the
            // mode enum gives.
            assertEquals(CryoRegistry.CRYOPLANT_PORT.get().defaultBlockState().getValue(CryoplantPortBlock.MODE).next(), mode,
                    "the wrench turns the port to its next mode");
            // The chat message must use the port_mode key, with the new mode's own translatable
            // name as its first argument.
            assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("create_nuclearindustry.cryoplant.port_mode")
                    && t.getArgs()[0] instanceof Component c && c.getContents() instanceof TranslatableContents n
                    && n.getKey().equals(mode.translationKey())), "the wrencher reads " + player.receivedMessages);
        } finally {
            player.discard();
        }
    }

    @Test
    void wrenchingATokamakCryoPortTellsTheWrencherItsNewMode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(835);
        level.setBlock(at, CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState(), 3);
        var player = NuclearTestHost.player(at.above());
        try {
            CryoRegistry.FUSION_CRYO_PORT.get().onWrenched(level.getBlockState(at), new UseOnContext(player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
            // From the default block state the wrench leads to the output mode, named in the
            // cryo_port.mode message.
            assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("create_nuclearindustry.cryo_port.mode")
                    && t.getArgs()[0] instanceof Component c && c.getContents() instanceof TranslatableContents n
                    && n.getKey().equals("create_nuclearindustry.cryo_port.output")), "the wrencher reads " + player.receivedMessages);
        } finally {
            player.discard();
        }
    }

    @Test
    void aClientsGogglesSeeAPortLoseItsPlantWhenTheControllerIsBroken() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(6601);
        var spawned = StructurePreset.CRYOPLANT.spawn(level, origin, false);
        BlockPos at = CryoplantTestBuilder.heliumIn(origin.offset(1, 0, 1));
        // A one-element array lets the anonymous subclass hand out the last update tag it built.
        CompoundTag[] sent = new CompoundTag[1];
        // Overriding setChanged captures the update tag a client would be sent each time the port
        // marks itself changed.
        var port = new CryoplantPortBlockEntity(at, level.getBlockState(at)) {
            @Override
            public void setChanged() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // The subclass replaces the block entity the placed block made, so it is the one the level
        // ticks.
        level.setBlockEntity(port);
        NuclearTestHost.tick(21);
        // Within 21 ticks the port has found the plant and marked itself changed with Linked true.
        assertTrue(sent[0] != null && sent[0].getBoolean("Linked"), "the port finds its plant");
        level.removeBlock(spawned.controller(), false);
        // A pipe beside the port reads what it holds, as it does every tick.
        NuclearTestHost.fluids(at, Direction.UP).getFluidInTank(0);
        // 41 more ticks give the port time to notice the lost controller and produce a new tag.
        NuclearTestHost.tick(41);
        // A fresh client-side port loads the last captured tag, and its goggle tooltip's last line
        // must name the plant as unlinked.
        var client = NuclearTestHost.onClient(new CryoplantPortBlockEntity(at, port.getBlockState()), sent[0]);
        assertEquals("create_nuclearindustry.cryoplant.unlinked", ((TranslatableContents) NuclearTestHost.goggles(client)
                .getLast().getSiblings().getFirst().getContents()).getKey(), "the client's goggles see the plant gone");
    }

    @Test
    void aPumpReloadedAfterItsTokamakWasBrokenReadsUnlinked() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(21800);
        BlockPos north = TokamakTest.northWall(tokamak, 0);
        level.setBlock(north, CryoRegistry.FUSION_VACUUM_PUMP.get().defaultBlockState()
                .setValue(FusionVacuumPumpBlock.FACING, Direction.NORTH), 3);
        var pump = (FusionVacuumPumpBlockEntity) level.getBlockEntity(north);
        // The pump is driven at 128 so the tokamak forms with it.
        pump.setSpeed(128);
        NuclearTestHost.tick(40);
        assertTrue(tokamak.isFormed(), "the tokamak forms with the pump: " + tokamak.getValidationMessage());
        // The key sits in the first sibling of the last goggle line; a linked pump reads its
        // chamber.
        assertEquals("create_nuclearindustry.vacuum_pump.chamber", ((TranslatableContents) NuclearTestHost.goggles(pump)
                .getLast().getSiblings().getFirst().getContents()).getKey(), "the pump reads its chamber");
        // The pump's chunk is saved and unloaded, the controller is broken, then the chunk loads again.
        var reloaded = NuclearTestHost.reload(pump, () -> level.removeBlock(tokamak.getBlockPos(), false));
        // 80 ticks let the reloaded pump look for its tokamak and find none.
        NuclearTestHost.tick(80);
        assertEquals("create_nuclearindustry.vacuum_pump.unlinked", ((TranslatableContents) NuclearTestHost.goggles(reloaded)
                .getLast().getSiblings().getFirst().getContents()).getKey(), "no tokamak is left to read");
    }
}
