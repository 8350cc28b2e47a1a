/*
 * Drives the bomb blocks through the running server: inventory limits, arming and cancelling by
 * redstone, the countdown to detonation and what the burst leaves, opening menus by a click, and a
 * direct fission detonation. Most tests place the block, fetch its block entity and advance time
 * with NuclearTestHost.tick. One builds a block entity by hand to count its setChanged calls.
 * Crater jobs stay queued on the shared level, so every test that detonates calls dropBlastJobs in
 * finally.
 */
package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.solbenex.create_nuclearindustry.explosive.gui.NuclearBombMenu;
import org.solbenex.create_nuclearindustry.explosive.gui.ThermonuclearBombMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatBoard;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.client.NuclearExplosionEffects;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The fission bomb: armed by redstone it warns the sirens, counts down and bursts into a crater, a blast wave and a seismic record; a click opens its menu. */
class NuclearBombTest {

    /** Releases and drops the crater jobs of a burst at {@code pos}, so that they dig no further. */
    static void dropBlastJobs(ServerLevel level, BlockPos pos) {
        // Any job centred within 4 blocks of pos counts as this burst's. toList copies the matches
        // first, so the queue is not changed while the stream is still reading it.
        BlastJobs jobs = BlastJobs.get(level);
        jobs.jobs().stream().filter(j -> j.centre().closerThan(pos, 4)).toList().forEach(j -> {
            j.release();
            jobs.jobs().remove(j);
        });
    }

    @Test
    void anArmedBombCountsDownAndDetonates() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(350).offset(128, 0, 128);
        // The detector 60 blocks north should record the burst's power.
        BlockPos detectorPos = pos.offset(0, 0, -60);
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                level.setBlock(pos.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(detectorPos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState(), 3);
        NuclearBombBlockEntity bomb = (NuclearBombBlockEntity) level.getBlockEntity(pos);
        // insertItem returns what did not fit, so an empty result means the core was taken whole.
        assertTrue(bomb.getInventory().insertItem(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()), false).isEmpty());
        // The power is read now, while the bomb still exists, to compare with the detector's
        // record afterwards.
        float power = bomb.getEstimatedPower();
        assertTrue(power > 0 && bomb.getEstimatedRadius() > 0);
        // The pending count is taken first, so exactly one new crater job is expected.
        int cratersBefore = NuclearBlastManager.pending(level);

        // A redstone block beside the bomb powers it, and five ticks let the countdown start and
        // the threat register.
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        ThreatBoard.Threat threat = ThreatRegistry.find(level, pos);
        assertNotNull(threat, "a counting bomb warns the sirens");
        assertTrue(bomb.getCountdown() > 150);

        // Ticking one past the remaining countdown takes the bomb through zero.
        NuclearTestHost.tick(bomb.getCountdown() + 1);
        try {
            assertFalse(level.getBlockState(pos).is(AllNuclearBlocks.NUCLEAR_BOMB.get()), "the bomb is gone");
            assertNull(ThreatRegistry.find(level, pos), "the threat is over");
            assertEquals(cratersBefore + 1, NuclearBlastManager.pending(level), "a crater job is queued");
            assertTrue(BlastWaveManager.active(level) > 0, "a blast wave runs");
            SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(detectorPos);
            assertEquals(power, detector.latest().orElseThrow().power(), 1e-4, "the detector recorded it");
        } finally {
            dropBlastJobs(level, pos);
        }
    }

    @Test
    void unpoweringCancelsTheCountdownAndAnEmptyBombNeverArms() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(308);
        // The dirty bomb is placed empty first, and powering it must start nothing.
        level.setBlock(pos, AllNuclearBlocks.DIRTY_BOMB.get().defaultBlockState(), 3);
        NuclearBombBlockEntity bomb = (NuclearBombBlockEntity) level.getBlockEntity(pos);
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(3);
        // A countdown below zero means none is running; the same reading is used after cancelling
        // below.
        assertTrue(bomb.getCountdown() < 0, "no charge, no countdown");
        assertNull(ThreatRegistry.find(level, pos));
        // The power is removed before the charge goes in, so the bomb is powered again only once
        // it holds a charge.
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);

        // Radioactive waste in slot 0 is enough charge for the dirty bomb to arm.
        bomb.getInventory().setStackInSlot(0, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        ThreatBoard.Threat threat = ThreatRegistry.find(level, pos);
        assertNotNull(threat);
        assertEquals(DirtyWarheadStats.falloutRadius(bomb.getRadiologicalLoad()), threat.radius(), "reaches as far as its fallout");
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(bomb.getCountdown() < 0);
        assertNull(ThreatRegistry.find(level, pos), "cancelling withdraws the threat");
    }

    @Test
    void aCountingBombMarksItsCountdownForSavingAsItRuns() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(921);
        // A one-element array lets the anonymous subclass count setChanged calls from inside its
        // override.
        int[] marks = {0};
        // This block entity is built with new instead of placed, so each serverTick happens only
        // when the test calls it.
        NuclearBombBlockEntity bomb = new NuclearBombBlockEntity(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState()) {
            @Override
            public void setChanged() {
                marks[0]++;
                super.setChanged();
            }
        };
        bomb.setLevel(level);
        bomb.getInventory().insertItem(0, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()), false);
        // setPowered arms the bomb without any redstone, and the first serverTick starts the
        // countdown.
        bomb.setPowered(true);
        bomb.serverTick();
        try {
            // The chunk was saved here; the count left goes on with the next save only if it is marked.
            marks[0] = 0;
            for (int t = 0; t < 10; t++) bomb.serverTick();
            // The first tick plus ten more make eleven, so the count left is COUNTDOWN_TICKS - 11,
            // one less for every tick.
            assertEquals(NuclearBombBlockEntity.COUNTDOWN_TICKS - 11, bomb.getCountdown());
            assertTrue(marks[0] > 0, "the running countdown is marked to be saved");
        } finally {
            // Unpowering in finally leaves the bomb unarmed even if an assertion fails.
            bomb.setPowered(false);
        }
    }

    @Test
    void looseMetalAndCoresPastTheLimitAreEjectedAndNothingIsLost() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(338).offset(4, 1, 4);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState(), 3);
        NuclearBombBlockEntity bomb = (NuclearBombBlockEntity) level.getBlockEntity(pos);
        // Slot 0 gets 16 loose uranium, slot 1 two uranium cores and slot 2 three plutonium cores;
        // the assertions show that a slot keeps at most two cores.
        bomb.getInventory().setStackInSlot(0, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get(), 16), 90f));
        bomb.getInventory().setStackInSlot(1, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 2));
        bomb.getInventory().setStackInSlot(2, new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get(), 3));
        NuclearTestHost.tick(3);
        assertTrue(bomb.getInventory().getStackInSlot(0).isEmpty(), "loose metal is out");
        assertEquals(2, bomb.getInventory().getStackInSlot(1).getCount(), "cores within the limit stay");
        assertEquals(2, bomb.getInventory().getStackInSlot(2).getCount(), "the third core of a slot is out");
        AABB around = new AABB(pos).inflate(3);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, around);
        // The 16 loose uranium plus the third plutonium core make 17 items on the ground within 3
        // blocks.
        assertEquals(17, drops.stream().mapToInt(d -> d.getItem().getCount()).sum(), "nothing is lost");
        drops.forEach(ItemEntity::discard);
        // Four cores stay, two in each slot, at eight units each: 8 × 4 = 32.
        assertEquals(8 * 4, bomb.getValidUraniumCount(), "four cores of eight units");
    }

    @Test
    void rightClickingEachBombOpensItsOwnMenu() {
        ServerLevel level = NuclearTestHost.level();
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "bomb-menu"));
        BlockPos at = NuclearTestHost.area(662);
        Block[] bombs = {AllNuclearBlocks.NUCLEAR_BOMB.get(), AllNuclearBlocks.DIRTY_BOMB.get(), ExplosiveRegistry.THERMONUCLEAR_BOMB.get()};
        Class<?>[] menus = {NuclearBombMenu.class, NuclearBombMenu.class, ThermonuclearBombMenu.class};
        for (int i = 0; i < bombs.length; i++) {
            // The bombs stand 2 blocks apart to the east, so each click lands on its own block.
            BlockPos pos = at.east(2 * i);
            level.setBlock(pos, bombs[i].defaultBlockState(), 3);
            // Within reach: the screen opens only for a player who could use the bomb.
            player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
            // The hit result points at the bomb's centre from its top face, as a real click would.
            level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
            assertInstanceOf(menus[i], player.containerMenu, bombs[i] + " opens its menu");
            // The dirty bomb shares NuclearBombMenu with the fission bomb, so the pattern match
            // covers two of the three, and only the thermonuclear menu needs a cast.
            BlockPos shown = player.containerMenu instanceof NuclearBombMenu m ? m.getBombPos() : ((ThermonuclearBombMenu) player.containerMenu).getBombPos();
            assertEquals(pos, shown, "on the bomb clicked");
        }
    }

    @Test
    void aPlayerInAdventureModeCannotOpenABomb() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5680);
        level.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get().defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(pos.south(2));
        // Adventure mode is the only difference from the menu test; the player stands 2 blocks
        // south, within reach.
        player.setGameMode(GameType.ADVENTURE);
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        assertFalse(player.containerMenu instanceof NuclearBombMenu,
                "a player who may not build is refused the bomb's slots, as at the launch controller and the rocket sections");
        player.discard();
    }

    @Test
    void aFissionBurstIsShownBurnsWhatSeesItAndLeavesFallout() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(4703).offset(128, 0, 128);
        ChunkPos origin = new ChunkPos(centre);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                level.setBlock(new ChunkPos(origin.x + dx, origin.z + dz).getMiddleBlockPosition(centre.getY() - 1),
                        Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(centre.below(), Blocks.STONE.defaultBlockState(), 3);
        Pig open = EntityType.PIG.create(level);
        // The pig stands 10 blocks east with nothing placed between it and the burst.
        open.moveTo(centre.getX() + 10.5, centre.getY(), centre.getZ() + 0.5);
        level.addFreshEntity(open);
        ServerPlayer near = NuclearTestHost.player(centre.offset(0, 0, 200));
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        int shown = NuclearExplosionEffects.active();
        try {
            // detonate is called directly, so no bomb block or countdown takes part; the crater it
            // queues is dropped in finally.
            NuclearDetonation.detonate(level, centre.getCenter(), 6, 0.9f);
            // Only one player is near, so exactly one more effect is expected.
            assertEquals(shown + 1, NuclearExplosionEffects.active(), "the burst is sent to the player in sight");
            assertTrue(open.getRemainingFireTicks() > 0, "the flash burns the pig in the open");
            assertTrue(Contamination.get(level, origin) > 0f, "ground zero is contaminated");
        } finally {
            client.level = null;
            near.discard();
            open.discard();
            dropBlastJobs(level, centre);
        }
    }
}
