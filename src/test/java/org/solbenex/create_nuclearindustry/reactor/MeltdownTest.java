package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A core past its meltdown temperature melts its fuel rods into corium and leaves the shell standing. */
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
}
