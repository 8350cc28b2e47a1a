/*
 * Tests the turbine's rules on spawned or hand-built turbines: which fluid it accepts, what an
 * exhaust port changes, rotor visibility after breaking, wrench rotation of the controller, glass
 * signal blocking, throughput per rotor, and the stop on a full condensate tank. Steam goes in
 * through the fluid capability of the block at s.at(1, s.hu, 0) from above. Output is read at
 * s.at(1, -s.hu, 0) from below. Most tests tick a few times after changing blocks so the structure
 * can re-form before they read it.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.TurbineTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineRotorBlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The turbine's rules: only steam drives it, an exhaust port doubles its capacity, its rotors show when it breaks. */
class TurbineRulesTest {

    /**
     * Only spawns and casts; the callers read getStructure at once, and the tests with timing
     * needs tick before relying on running state.
     */
    private static AbstractTurbineControllerBlockEntity spawn(BlockPos origin) {
        ServerLevel level = NuclearTestHost.level();
        StructurePreset.Spawned s = StructurePreset.TURBINE.spawn(level, origin, false);
        return (AbstractTurbineControllerBlockEntity) level.getBlockEntity(s.controller());
    }

    @Test
    void anExhaustPortDoublesTheCapacityAndGivesExhaustSteam() {
        ServerLevel level = NuclearTestHost.level();
        AbstractTurbineControllerBlockEntity t = spawn(NuclearTestHost.area(40));
        TurbineStructure s = t.getStructure().orElseThrow();
        // fillSteam returns the amount accepted, so 0 means water is refused outright.
        assertEquals(0, t.fillSteam(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "water drives no turbine");
        // The bottom port becomes an exhaust port facing down; flag 3 updates neighbours and
        // notifies clients.
        level.setBlock(s.at(1, -s.hu, 0), AllNuclearBlocks.TURBINE_EXHAUST_PORT.get().defaultBlockState()
                .setValue(TurbineExhaustPortBlock.FACING, Direction.DOWN), 3);
        // 25 ticks let the structure re-form with the new port.
        NuclearTestHost.tick(25);
        assertTrue(t.getStructure().map(TurbineStructure::exhausting).orElse(false), "it forms exhausting");
        IFluidHandler in = level.getCapability(Capabilities.FluidHandler.BLOCK, s.at(1, s.hu, 0), Direction.UP);
        for (int i = 0; i < 100; i++) {
            in.fill(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        // base is the capacity a condensing steam turbine gives at the same use; the exhausting
        // one must give twice that, within 1.
        float base = TurbineTier.STEAM.capacityFor(t.getCurrentUse());
        assertTrue(t.getCurrentUse() > 0, "it runs");
        assertEquals(2 * base, t.calculateAddedStressCapacity(), 1f, "twice a condensing turbine's capacity");
        // When exhausting, the outlet tank fills with exhaust steam instead of condensate water.
        assertTrue(t.getCondensateTank().getFluid().is(AllNuclearFluids.EXHAUST_STEAM.get()), "its outlet holds exhaust steam");
        IFluidHandler exhaust = level.getCapability(Capabilities.FluidHandler.BLOCK, s.at(1, -s.hu, 0), Direction.DOWN);
        assertTrue(exhaust.drain(1000, IFluidHandler.FluidAction.EXECUTE).is(AllNuclearFluids.EXHAUST_STEAM.get()),
                "a pump draws it from the exhaust port");
    }

    @Test
    void anExhaustPortPushesItsSteamIntoATankBelowIt() {
        ServerLevel level = NuclearTestHost.level();
        AbstractTurbineControllerBlockEntity t = spawn(NuclearTestHost.area(5219));
        TurbineStructure s = t.getStructure().orElseThrow();
        BlockPos exhaust = s.at(1, -s.hu, 0);
        level.setBlock(exhaust, AllNuclearBlocks.TURBINE_EXHAUST_PORT.get().defaultBlockState()
                .setValue(TurbineExhaustPortBlock.FACING, Direction.DOWN), 3);
        // A Create fluid tank sits right below the downward-facing exhaust port to receive what it
        // pushes.
        level.setBlock(exhaust.below(), AllBlocks.FLUID_TANK.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        IFluidHandler in = level.getCapability(Capabilities.FluidHandler.BLOCK, s.at(1, s.hu, 0), Direction.UP);
        for (int i = 0; i < 100; i++) {
            in.fill(new FluidStack(AllNuclearFluids.STEAM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        // The tank is read through its own capability, so the steam must have left the turbine,
        // not just sat in the port.
        assertTrue(NuclearTestHost.fluids(exhaust.below(), Direction.UP).getFluidInTank(0).is(AllNuclearFluids.EXHAUST_STEAM.get()),
                "the port pushed exhaust steam into the tank");
    }

    @Test
    void breakingTheControllerShowsTheRotorsAgain() {
        ServerLevel level = NuclearTestHost.level();
        AbstractTurbineControllerBlockEntity t = spawn(NuclearTestHost.area(41));
        TurbineStructure s = t.getStructure().orElseThrow();
        NuclearTestHost.tick(5);
        // s.at(2, 0, 0) is a rotor position inside the spawned layout.
        BlockPos rotor = s.at(2, 0, 0);
        assertTrue(level.getBlockState(rotor).getValue(TurbineRotorBlock.FORMED), "a formed turbine hides its rotors");
        // Replacing the controller with air, with flag 3, is the break.
        level.setBlock(s.controllerPos, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(1);
        // One tick only, so the rotors must turn visible at once and not after a later check.
        assertFalse(level.getBlockState(rotor).getValue(TurbineRotorBlock.FORMED), "without its controller the rotor shows at once");
    }

    @Test
    void aWrenchTurnsAControllerThatFacesIntoTheTurbine() {
        ServerLevel level = NuclearTestHost.level();
        AbstractTurbineControllerBlockEntity t = spawn(NuclearTestHost.area(760));
        BlockPos pos = t.getBlockPos();
        Direction out = level.getBlockState(pos).getValue(TurbineControllerBlock.FACING);
        // Facing flipped to point into the turbine, which the test expects to stop it from
        // forming.
        level.setBlock(pos, level.getBlockState(pos).setValue(TurbineControllerBlock.FACING, out.getOpposite()), 3);
        NuclearTestHost.tick(3);
        assertFalse(StructurePreset.formed(level, pos), "a controller facing in forms nothing");
        // The player stands two blocks out along the original facing, in reach of the controller.
        ServerPlayer player = NuclearTestHost.player(pos.relative(out, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // Two wrench uses; the test expects the rotation after them to point the shaft out again,
        // and the message prints the final facing.
        NuclearTestHost.click(player, pos);
        NuclearTestHost.click(player, pos);
        // The player is discarded before ticking, so only the block state decides whether it
        // forms.
        player.discard();
        NuclearTestHost.tick(3);
        assertTrue(StructurePreset.formed(level, pos), "wrenched round until its shaft points out, it forms: "
                + level.getBlockState(pos).getValue(TurbineControllerBlock.FACING));
    }

    @Test
    void turbineGlassPassesNoStrongSignalOn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos glass = NuclearTestHost.area(26100).offset(2, 2, 2);
        level.setBlock(glass, AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get().defaultBlockState(), 3);
        // A smoke detector on the glass powers the block it is fixed to strongly, as a button does.
        level.setBlock(glass.above(), IsotopeRegistry.SMOKE_DETECTOR.get().defaultBlockState()
                .setValue(SmokeDetectorBlock.FACE, AttachFace.FLOOR), 3);
        // A campfire two blocks east is placed to trip the smoke detector; 30 ticks give it time.
        level.setBlock(glass.above().east(2), Blocks.CAMPFIRE.defaultBlockState(), 3);
        NuclearTestHost.tick(30);
        assertTrue(level.getDirectSignalTo(glass) > 0, "the tripped detector powers the glass");
        // The block below the glass gets no signal, so the strong power on the glass does not pass
        // through it.
        assertFalse(level.hasNeighborSignal(glass.below()), "glass, like the reactor viewport, passes no power on");
    }

    /** Use after a few ticks of a {@code width x height x length} turbine fed through its input port. */
    private static int use(int slot, TurbineTier tier, int width, int height, int length) {
        ServerLevel level = NuclearTestHost.level();
        // The controller sits at offset (2, 2, 0) inside the test area; the builder works with a
        // placer at BlockPos.ZERO, so positions are absolute.
        BlockPos controller = NuclearTestHost.area(slot).offset(2, 2, 0);
        TurbineStructure s = TurbineTestBuilder.build(BlockPlacer.of(level, BlockPos.ZERO), tier, controller, width, height, length);
        NuclearTestHost.tick(3);
        IFluidHandler in = level.getCapability(Capabilities.FluidHandler.BLOCK, s.at(1, s.hu, 0), Direction.UP);
        // 16000 mB is more than five ticks can use at any tested rate, so supply never limits the
        // use read back; plasma tiers get plasma steam.
        in.fill(new FluidStack(tier == TurbineTier.STEAM ? AllNuclearFluids.STEAM.get() : AllNuclearFluids.PLASMA_STEAM.get(), 16000),
                IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(5);
        return ((AbstractTurbineControllerBlockEntity) level.getBlockEntity(controller)).getCurrentUse();
    }

    @Test
    void eachRotorExpandsItsShareUpToWhatOnePortPairPasses() {
        // A 3x3x3 steam turbine uses 40 mB/t, which the test takes as one rotor.
        assertEquals(40, use(45, TurbineTier.STEAM, 3, 3, 3), "one steam rotor expands 40 mB/t");
        // At 40 each the cap binds once more than four rotors run, so length 10 still reads 160.
        assertEquals(160, use(46, TurbineTier.STEAM, 3, 3, 10), "one port pair caps a long turbine at 160");
        // 80 mB/t at 20 per plasma rotor means four plasma rotors are expanding.
        assertEquals(80, use(47, TurbineTier.PLASMA, 3, 3, 6), "plasma rotors expand 20 each");
    }

    @Test
    void aFullCondensateTankStopsItAndPumpingItOutRestartsIt() {
        ServerLevel level = NuclearTestHost.level();
        AbstractTurbineControllerBlockEntity t = spawn(NuclearTestHost.area(53));
        TurbineStructure s = t.getStructure().orElseThrow();
        // A million mB in each tank fills both to capacity, whatever that is.
        t.getSteamTank().fill(new FluidStack(AllNuclearFluids.STEAM.get(), 1_000_000), IFluidHandler.FluidAction.EXECUTE);
        t.getCondensateTank().fill(new FluidStack(Fluids.WATER, 1_000_000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(3);
        assertEquals(0, t.getCurrentUse(), "a full condensate tank stops the turbine");
        IFluidHandler out = level.getCapability(Capabilities.FluidHandler.BLOCK, s.at(1, -s.hu, 0), Direction.DOWN);
        for (int i = 0; i < 20; i++) {
            // Up to 500 mB drained per tick for 20 ticks, up to 10,000 mB in all, frees room for
            // condensate so use can rise above zero.
            out.drain(500, IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertTrue(t.getCurrentUse() > 0, "pumping the water out lets it run again");
    }
}
