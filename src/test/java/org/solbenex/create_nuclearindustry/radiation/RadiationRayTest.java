/*
 * Checks how RadiationRay.transmission weakens a ray cast between two block centres. Open air
 * passes all of it, and each casing crossed multiplies the result by that casing's own
 * transmission. The blocks holding the two endpoints add nothing, nor does a block inside an
 * ignored box. Swapping the ends gives the same value.
 */
package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.*;

/** Shielding along a ray: each block crossed once, the two endpoint blocks and an ignored box left out. */
class RadiationRayTest {

    @Test
    void eachCasingCrossedShieldsOnceAndTheEndsDoNot() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos a = NuclearTestHost.area(126).offset(4, 4, 4);
        BlockState casing = AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState();
        // RadiationTransmission.of gives the fraction one casing lets through; every expected
        // value below is a power of it.
        double t = RadiationTransmission.of(casing);
        assertTrue(t < 1.0, "a casing shields");
        // The ray runs from the centre of a to the centre of the block six east, so blocks east(1)
        // to east(5) lie strictly between the ends.
        Vec3 from = Vec3.atCenterOf(a), to = Vec3.atCenterOf(a.east(6));
        assertEquals(1.0, RadiationRay.transmission(level, from, to), 1e-9, "open air lets everything through");
        level.setBlock(a, casing, 3);
        level.setBlock(a.east(6), casing, 3);
        assertEquals(1.0, RadiationRay.transmission(level, from, to), 1e-9, "the source's and target's own blocks do not shield");
        level.setBlock(a.east(2), casing, 3);
        level.setBlock(a.east(3), casing, 3);
        // Only east(2) and east(3) are crossed between the ends, so the factors multiply: with t =
        // 0.5 the result would be 0.25.
        assertEquals(t * t, RadiationRay.transmission(level, from, to), 1e-9, "two casings pass t squared");
        // The box covers exactly the single block at east(2), leaving east(3) as the only shield,
        // so the expected value drops to t.
        BoundingBox ignore = new BoundingBox(a.getX() + 2, a.getY(), a.getZ(), a.getX() + 2, a.getY(), a.getZ());
        assertEquals(t, RadiationRay.transmission(level, from, to, ignore), 1e-9, "an ignored box does not shield");
        assertEquals(t * t, RadiationRay.transmission(level, to, from), 1e-9, "the same both ways");
    }
}
