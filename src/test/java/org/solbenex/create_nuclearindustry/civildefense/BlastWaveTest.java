/*
 * Tests BlastWaveManager: a wave started at a centre spreads over the following ticks, and the
 * tests check what it breaks, hurts, throws and spares. Glass breaks only when the static
 * CivilDefenseConfig.blastWaveBreakFragileBlocks flag is on, which the tests set and restore in
 * finally, and only for blocks in the BLAST_FRAGILE tag, which is bound by hand to vanilla glass.
 * Other tests compare husk health with and without a wall, check a sheltered player's health and
 * advancement, compare overpressureAt through one door leaf, and see whether a containment stays
 * formed after its roof pane breaks.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The blast wave expands from its centre: it hurts and throws exposed bodies, shatters exposed glass, spares what a wall covers and what lies beyond reach. */
class BlastWaveTest {

    @Test
    void theWaveShattersExposedGlassOnly() {
        ServerLevel level = NuclearTestHost.level();
        // The loaded blast_fragile takes glass through c:glass_blocks, NeoForge's data that the host does not load;
        // the loader resolves that reference at start, so the glass is bound into blast_fragile itself.
        BuiltInRegistries.BLOCK.bindTag(CivilDefenseRegistry.BLAST_FRAGILE, List.of(ResourceLocation.withDefaultNamespace("glass")));
        // The centre is offset (20, 1, 20) inside the area.
        BlockPos c = NuclearTestHost.area(307).offset(20, 1, 20);
        // Exposed glass sits 6 blocks south, shielded glass 6 north behind a wall, and the far
        // glass 20 south.
        BlockPos exposed = c.south(6);
        BlockPos shielded = c.north(6);
        BlockPos beyond = c.south(20);
        level.setBlock(exposed, Blocks.GLASS.defaultBlockState(), 3);
        level.setBlock(shielded, Blocks.GLASS.defaultBlockState(), 3);
        // A roof makes it covered: only covered blocks are traced back through the wall.
        level.setBlock(shielded.above(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(beyond, Blocks.GLASS.defaultBlockState(), 3);
        // The stone wall is 3 thick (z from -2 to -4), 5 wide and 4 high, between the centre and
        // the shielded glass at z -6.
        for (int d = 1; d <= 3; d++)
            for (int y = -1; y <= 2; y++)
                for (int x = -2; x <= 2; x++)
                    level.setBlock(c.offset(x, y, -d - 1), Blocks.STONE.defaultBlockState(), 3);
        // The current flag is saved so the finally can put it back whatever the assertions do.
        boolean breaks = CivilDefenseConfig.blastWaveBreakFragileBlocks;
        CivilDefenseConfig.blastWaveBreakFragileBlocks = true;
        try {
            BlastWaveManager.start(level, Vec3.atCenterOf(c), 2.5, 18.0);
            // Right after start there is exactly one active wave.
            assertEquals(1, BlastWaveManager.active(level));
            NuclearTestHost.tick(8);
            assertTrue(level.getBlockState(exposed).isAir(), "exposed glass shatters");
            assertEquals(Blocks.GLASS, level.getBlockState(shielded).getBlock(), "glass behind stone survives");
            assertEquals(Blocks.GLASS, level.getBlockState(beyond).getBlock(), "glass beyond reach survives");
            NuclearTestHost.tick(20);
            // Twenty more ticks and the wave has ended and left the active count.
            assertEquals(0, BlastWaveManager.active(level), "the wave ends at its reach");
        } finally {
            CivilDefenseConfig.blastWaveBreakFragileBlocks = breaks;
        }
    }

    @Test
    void wallsShelterBodiesFromTheWaveThatThrowsTheExposedOutwards() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(309).offset(20, 1, 20);
        // A stone-brick wall spans x from -6 to -4, y from 0 to 5 and z from -4 to 4, between the
        // centre and the walled husk at x -7.5.
        for (int x = -6; x <= -4; x++)
            for (int y = 0; y <= 5; y++)
                for (int z = -4; z <= 4; z++)
                    level.setBlock(c.offset(x, y, z), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        Husk open = EntityType.HUSK.create(level);
        Husk walled = EntityType.HUSK.create(level);
        // The open husk stands 8.5 blocks east of the centre, mirroring the walled one on the
        // west.
        open.moveTo(c.getX() + 8.5, c.getY(), c.getZ() + 0.5);
        walled.moveTo(c.getX() - 7.5, c.getY(), c.getZ() + 0.5);
        level.addFreshEntity(open);
        level.addFreshEntity(walled);
        BlastWaveManager.start(level, Vec3.atCenterOf(c), 2.5, 18.0);
        NuclearTestHost.tick(10);
        // Both health losses are read before the husks are discarded.
        float openLoss = open.getMaxHealth() - open.getHealth();
        float walledLoss = walled.getMaxHealth() - walled.getHealth();
        open.discard();
        walled.discard();
        assertTrue(openLoss > 1.0f, "the body in the open is hurt, lost " + openLoss);
        // The walled husk must lose less than a quarter of what the open one loses.
        assertTrue(walledLoss < openLoss / 4, "the walled one far less: " + walledLoss);
        // The open husk is east of the centre, so being thrown outwards means a positive x
        // velocity.
        assertTrue(open.getDeltaMovement().x > 0.05, "and the exposed one is thrown outwards");
    }

    @Test
    void aPlayerRidingOutTheWaveBehindThickObsidianInAShelterIsGrantedDuckAndCover() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.loadedArea(9013);
        BlockPos unit = ShelterTest.shelter(o);
        // Four layers of obsidian outside the shelter's wall on the side the blast comes from.
        for (int x = -4; x <= -1; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++)
                    level.setBlock(o.offset(x, y, z), Blocks.OBSIDIAN.defaultBlockState(), 3);
        // Twenty ticks pass before the player logs in.
        NuclearTestHost.tick(20);
        // The player is placed at (1, 1, 3), inside the shelter and behind the obsidian.
        ServerPlayer sheltered = NuclearTestHost.loggedIn("bunkered", o.offset(1, 1, 3));
        ResourceLocation duck = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "sheltered_from_blast");
        try {
            assertTrue(ShelterRegistry.isSheltered(level, sheltered.position()), "the player stands in a certified shelter");
            float health = sheltered.getHealth();
            BlastWaveManager.start(level, Vec3.atCenterOf(o.offset(-10, 1, 3)), 2.5, 18.0);
            NuclearTestHost.tick(20);
            // Health must be exactly unchanged, not just reduced less.
            assertEquals(health, sheltered.getHealth(), "unharmed");
            // The trigger's granted listeners for this player's UUID must include the
            // sheltered_from_blast advancement.
            assertTrue(NuclearAdvancements.TRIGGER.get().getGranted(sheltered.getUUID()).stream()
                    .anyMatch(listener -> listener.advancement().id().equals(duck)), "riding the wave out grants it");
        } finally {
            // The finally logs the player out and removes the shelter unit block even if an
            // assertion fails.
            sheltered.getServer().getPlayerList().remove(sheltered);
            level.removeBlock(unit, false);
        }
    }

    @Test
    void aShutBlastDoorHoldsBackTheWaveAndAnOpenDoorwayLetsItThrough() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(1124).offset(20, 1, 20);
        Vec3 centre = Vec3.atCenterOf(c);
        Vec3 body = Vec3.atCenterOf(c.east(8));
        // The reference overpressure has nothing between the centre and a point 8 blocks east.
        double free = BlastWaveManager.overpressureAt(level, centre, 100.0, body);
        BlockPos leaf = c.east(4);
        // A steel leaf placed 4 blocks east is in its default state, shut, in the straight path.
        level.setBlock(leaf, CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState(), 3);
        // A shut leaf must cut the overpressure below 1% of the free value.
        assertTrue(BlastWaveManager.overpressureAt(level, centre, 100.0, body) < free / 100, "a shut leaf holds the wave back");
        level.setBlock(leaf, CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState().setValue(BlastDoorBlock.LEAF, LeafState.OPEN), 3);
        // An open leaf must give the free value to within 1e-9, so it holds back nothing.
        assertEquals(free, BlastWaveManager.overpressureAt(level, centre, 100.0, body), 1e-9, "an open doorway lets it through");
    }

    @Test
    void aContainmentWhoseGlassTheWaveShattersIsSealedNoMore() {
        ServerLevel level = NuclearTestHost.level();
        // The tag is bound here too, so this test does not depend on the glass test running first.
        BuiltInRegistries.BLOCK.bindTag(CivilDefenseRegistry.BLAST_FRAGILE, List.of(ResourceLocation.withDefaultNamespace("glass")));
        StructurePreset.Spawned room = StructurePreset.CONTAINMENT.spawn(level, NuclearTestHost.area(4160), false);
        var box = room.bounds();
        // The pane goes in the roof, at the integer midpoint of the bounds in x and z.
        BlockPos pane = new BlockPos((box.minX() + box.maxX()) / 2, box.maxY(), (box.minZ() + box.maxZ()) / 2);
        level.setBlock(pane, Blocks.GLASS.defaultBlockState(), 3);
        // Sixty ticks let the containment form with the glass in its roof.
        NuclearTestHost.tick(60);
        assertTrue(StructurePreset.formed(level, room.controller()), "a glass pane in the roof seals like the wall");
        boolean breaks = CivilDefenseConfig.blastWaveBreakFragileBlocks;
        CivilDefenseConfig.blastWaveBreakFragileBlocks = true;
        try {
            // The wave starts 8 blocks above the pane, with the fragile-block flag on only for the
            // 30 ticks it runs.
            BlastWaveManager.start(level, Vec3.atCenterOf(pane.above(8)), 2.5, 30.0);
            NuclearTestHost.tick(30);
        } finally {
            CivilDefenseConfig.blastWaveBreakFragileBlocks = breaks;
        }
        assertTrue(level.getBlockState(pane).isAir(), "the wave shatters the pane");
        // Sixty more ticks pass before checking that the room is no longer formed.
        NuclearTestHost.tick(60);
        assertFalse(StructurePreset.formed(level, room.controller()), "and the hole it leaves unseals the room");
    }
}
