package org.solbenex.create_nuclearindustry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod starts in the host as NeoForge would start it: its registers fill and its configs load. */
class ModStartTest {

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    @Test
    void registersContentAndLoadsConfigs() {
        NuclearTestHost.level();
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("reactor_controller")), "the root block register is attached");
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("uranium")), "the root item register is attached");
        assertEquals(AllNuclearBlocks.REACTOR_CASING.get(), BuiltInRegistries.BLOCK.get(id("reactor_casing")));
        assertNotNull(AllNuclearEntities.REACTOR.get(), "block-entity types are registered");
    }

    @Test
    void placedControllerGetsItsBlockEntityAndTicks() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(0);
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), 3);
        assertNotNull(level.getBlockEntity(pos));
        NuclearTestHost.tick(5);
    }
}
