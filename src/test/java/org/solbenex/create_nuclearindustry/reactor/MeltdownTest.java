package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Accidents: a core past its meltdown temperature melts into corium; water on a molten dry core flashes off. */
class MeltdownTest {

    @Test
    void anOverheatedCoreMeltsItsRodsIntoCorium() throws Exception {
        BlockPos origin = NuclearTestHost.area(28);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
        r.getPhysicsSimulator().applyExternalHeat(4200.0);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 60.0);
        NuclearTestHost.tick(5);
        var level = NuclearTestHost.level();
        assertTrue(level.getBlockState(origin.offset(1, 1, 1)).is(PwrRegistry.CORIUM.get()), "a fuel rod became corium");
        assertTrue(level.getBlockState(origin.offset(2, 2, 0)).is(AllNuclearBlocks.REACTOR_CASING.get()), "the shell stands");
        assertEquals(0, r.getLoadedAssemblyCount(), "the fuel is lost");
        assertTrue(r.isScramRequested(), "a melted core is scrammed");
        NuclearTestHost.tick(25);
        assertFalse(r.isFormed(), "and no longer a working reactor");
    }

    @Test
    void waterPouredOnAMoltenDryCoreFlashesOffAndQuenchesIt() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(52), false);
        r.getPhysicsSimulator().applyExternalHeat(PwrConfig.steamExplosionTemperature + 400.0);
        r.getPhysicsSimulator().setFissionProducts(0.0, 0.0, 30.0);
        NuclearTestHost.tick(5);
        double hot = r.getCoreTemperature();
        assertTrue(hot > PwrConfig.steamExplosionTemperature, "the dry core is past the steam-explosion point");
        r.fillCoolant(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(3);
        assertEquals(0, r.getCoolantAmount(), "the water flashed off at once");
        assertTrue(r.getCoreTemperature() < hot - 300.0, "quenching the core: " + hot + " -> " + r.getCoreTemperature());
    }
}
