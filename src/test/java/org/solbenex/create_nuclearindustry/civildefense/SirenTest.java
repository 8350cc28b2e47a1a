/*
 * Places air-raid and hand-crank sirens in a live test level and drives them with a redstone
 * block, with threats raised in ThreatRegistry, or with a set shaft speed. Each change is followed
 * by a dozen ticks, and the test then reads the SOUNDING block-state property and the comparator
 * output. Threats are registered per level, and each test clears them first so earlier tests
 * cannot sound its siren. The last test runs client-side sound handling: it reaches a static map
 * in SirenSounds by reflection, drives one tick from a fake sounding siren with the camera on a
 * mob, and removes its entry afterwards.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlock;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.client.SirenSounds;
import org.solbenex.create_nuclearindustry.civildefense.siren.HandCrankSirenBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.siren.SirenTone;
import org.solbenex.create_nuclearindustry.civildefense.siren.SoundingSiren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Sirens sound on redstone, on a reported threat in reach, and (cranked) on a fast enough shaft. */
class SirenTest {

    private static boolean sounding(ServerLevel level, BlockPos pos) {
        // Reads the SOUNDING block-state property, not the block entity, so this is what
        // neighbours and clients see.
        return level.getBlockState(pos).getValue(AirRaidSirenBlock.SOUNDING);
    }

    @Test
    void redstoneSoundsTheSirenAndAComparatorReadsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(300);
        // Clears this level's threats so only redstone can sound the siren.
        ThreatRegistry.clear(level);
        level.setBlock(pos, CivilDefenseRegistry.AIR_RAID_SIREN.get().defaultBlockState(), 3);
        NuclearTestHost.tick(12);
        assertFalse(sounding(level, pos), "silent without redstone or threats");
        assertEquals(0, level.getBlockState(pos).getAnalogOutputSignal(level, pos));
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(12);
        assertTrue(sounding(level, pos), "redstone sounds it");
        // A sounding siren drives a comparator at full strength, 15.
        assertEquals(15, level.getBlockState(pos).getAnalogOutputSignal(level, pos));
        // The block entity records which cause sounded it; here that is REDSTONE.
        assertEquals(AirRaidSirenBlockEntity.Cause.REDSTONE, ((AirRaidSirenBlockEntity) level.getBlockEntity(pos)).getCause());
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(12);
        assertFalse(sounding(level, pos), "falls silent when the signal goes");
    }

    @Test
    void aThreatInReachSoundsItAndOneOutOfReachDoesNot() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(301);
        ThreatRegistry.clear(level);
        level.setBlock(pos, CivilDefenseRegistry.AIR_RAID_SIREN.get().defaultBlockState(), 3);
        int reach = CivilDefenseConfig.sirenThreatRadius;
        // This threat sits 40 blocks beyond the configured radius.
        ThreatRegistry.raise(level, pos.east(reach + 40), 20, 100);
        NuclearTestHost.tick(15);
        assertFalse(sounding(level, pos), "a threat out of reach leaves it silent");
        // Clearing before the next raise leaves the in-reach threat as the only one.
        ThreatRegistry.clear(level);
        // This one is at half the radius, inside reach.
        ThreatRegistry.raise(level, pos.east(reach / 2), 0, 60);
        NuclearTestHost.tick(12);
        assertTrue(sounding(level, pos), "a threat in reach sounds it");
        AirRaidSirenBlockEntity siren = (AirRaidSirenBlockEntity) level.getBlockEntity(pos);
        assertEquals(AirRaidSirenBlockEntity.Cause.THREAT, siren.getCause());
        // A threat-caused siren uses ATTACK_PERIOD, so at tick 20 its pitch matches the wail curve
        // over that period.
        assertEquals(SirenTone.wail(20, SirenTone.ATTACK_PERIOD), siren.pitch(20), "the quick attack warble");
        ThreatRegistry.clear(level);
        NuclearTestHost.tick(12);
        // Clearing the registry is enough to silence the siren within 12 ticks.
        assertFalse(sounding(level, pos), "falls silent once the threat is gone");
    }

    @Test
    void handCrankSirenNeedsItsMinimumSpeed() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(302);
        ThreatRegistry.clear(level);
        level.setBlock(pos, CivilDefenseRegistry.HAND_CRANK_SIREN.get().defaultBlockState(), 3);
        HandCrankSirenBlockEntity siren = (HandCrankSirenBlockEntity) level.getBlockEntity(pos);
        // Half the configured minimum speed is below the threshold.
        siren.setSpeed(CivilDefenseConfig.crankSirenMinSpeed / 2f);
        NuclearTestHost.tick(12);
        assertFalse(sounding(level, pos), "too slow to sound");
        // Twice the minimum speed is enough to sound it.
        siren.setSpeed(CivilDefenseConfig.crankSirenMinSpeed * 2f);
        NuclearTestHost.tick(12);
        assertTrue(sounding(level, pos), "sounds once turned fast enough");
        assertEquals(15, level.getBlockState(pos).getAnalogOutputSignal(level, pos));
        // With the crank at 0, it must fall silent within 12 ticks.
        siren.setSpeed(0);
        NuclearTestHost.tick(12);
        assertFalse(sounding(level, pos), "winds down when the crank stops");
    }

    @Test
    void aHandCrankSirenTurnedTheOtherWaySoundsToo() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(4700);
        ThreatRegistry.clear(level);
        level.setBlock(pos, CivilDefenseRegistry.HAND_CRANK_SIREN.get().defaultBlockState(), 3);
        ((HandCrankSirenBlockEntity) level.getBlockEntity(pos)).setSpeed(-CivilDefenseConfig.crankSirenMinSpeed * 2f);
        NuclearTestHost.tick(12);
        assertTrue(sounding(level, pos), "either turning direction sounds it");
    }

    @Test
    void aSpectatorWatchingThroughAMobBesideASoundingSirenHearsIt() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(26601);
        // PLAYING is a static map in SirenSounds, keyed by siren position and holding
        // SoundInstance values, reached by reflection so the test can read it.
        Map<?, ?> playing = NuclearTestHost.staticMap(SirenSounds.class, "PLAYING");
        // A client level is built on the server level's dimension, registries and recipes, so
        // SirenSounds has a client-side Level to work with.
        ClientLevel clientLevel = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        try {
            // The spectator's body stays 2000 blocks away; the camera is a mob 10 blocks from the siren.
            NuclearTestHost.spectating(clientLevel, new Vec3(pos.getX() + 2000, pos.getY(), pos.getZ()), pos.getCenter().add(10, 0, 0), () -> {
                SirenSounds.tick(new SoundingSiren() {
                    public boolean isSounding() { return true; }
                    public float pitch(double ticks) { return 1f; }
                    public BlockPos getBlockPos() { return pos; }
                    public net.minecraft.world.level.Level getLevel() { return clientLevel; }
                    public boolean isRemoved() { return false; }
                });
                // A sound is entered for this position in the static map.
                assertTrue(playing.containsKey(pos), "the siren sounds where the camera hears it");
                // The entry must also be playing in the client sound manager, not just recorded.
                assertTrue(Minecraft.getInstance().getSoundManager().isActive((SoundInstance) playing.get(pos)), "and its sound plays");
            });
        } finally {
            // The entry is removed even on failure, because the map is static and would otherwise
            // carry over into later tests.
            playing.remove(pos);
        }
    }
}
