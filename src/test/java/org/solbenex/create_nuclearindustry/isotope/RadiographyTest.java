package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The radiography camera pointed at a reactor reads its core, not just "sound". */
class RadiographyTest {

    @Test
    void aCameraOnAReactorShowsItsCorePicture() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(199);
        level.setBlock(origin.offset(2, -1, 2), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(1, NuclearTestHost.command("nuclear spawn reactor "
                + origin.getX() + " " + origin.getY() + " " + origin.getZ() + " fuelled"));
        List<Component> lines = RadiographyCameraItem.radiograph(level, FissionTestBuilder.controllerAt(origin));
        assertTrue(lines != null && lines.size() > 1, "core damage, cladding, vessel and stress lines");
        assertTrue(lines.get(0).getString().contains("0"), "a fresh core shows no damage");
    }
}
