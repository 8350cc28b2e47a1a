/*
 * Checks that, with no optional mod present, each integration reports itself inactive: there is no
 * cannon shell item or guide page, ship-space mapping returns positions unchanged, Sable-only
 * items have no tab section, and no chunk is protected by a claim. The second test registers two
 * ClaimGuard lambdas, one of which always throws, and follows ClaimGuards.protectsFromExplosions
 * through the list of guards the lambdas record. It also checks the ExplosiveConfig.respectClaims
 * switch. The guard list and the config field are static, so both are put back in finally.
 */
package org.solbenex.create_nuclearindustry.integration;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration;
import org.solbenex.create_nuclearindustry.integration.claims.ClaimGuard;
import org.solbenex.create_nuclearindustry.integration.claims.ClaimGuards;
import org.solbenex.create_nuclearindustry.integration.dh.DistantHorizonsCompat;
import org.solbenex.create_nuclearindustry.integration.jei.GuideJeiInfo;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;

import static org.junit.jupiter.api.Assertions.*;

/** With none of the optional mods installed, the integrations stay off and the mod runs on plain terrain. */
class OptionalModsAbsentTest {

    @Test
    void integrationsStayOffWithoutTheirMods() {
        ServerLevel level = NuclearTestHost.level();
        assertFalse(CBCNuclearIntegration.isLoaded());
        // The item id is checked in the registry itself, so this fails if the shell was registered
        // at all, not just if it was left out of the tab.
        assertFalse(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_cannon_shell")),
                "no cannon shells without Create Big Cannons");
        // Every guide page id is scanned for the substring "cannon_shell", so any page naming a
        // shell counts, not only one exact id.
        assertTrue(GuideJeiInfo.pages().stream().map(PlantJeiInfo.Page::id).noneMatch(id -> id.contains("cannon_shell")),
                "and no JEI page for them");

        assertFalse(SableCompat.isActive());
        assertFalse(ShipSpace.enabled(), "positions are plain terrain");
        BlockPos pos = NuclearTestHost.area(460);
        // With ship space off, worldBlock must hand back a position equal to the one it was given.
        assertEquals(pos, ShipSpace.worldBlock(level, pos));
        assertNull(NuclearTab.sectionOf(PropulsionRegistry.THERMAL_ENGINE_ITEM.get()), "Sable-only items stay out of the tab");

        assertFalse(DistantHorizonsCompat.isLoaded());
        ChunkPos chunk = new ChunkPos(pos);
        // The chunk is derived from the block position, so x and z here are chunk coordinates, not
        // block coordinates.
        assertFalse(ClaimGuards.protectsFromExplosions(level, chunk.x, chunk.z), "no claim mod, no protected chunk");
    }

    @Test
    void claimGuardsAskEachGuardAndDropAFailingOne() {
        ServerLevel level = NuclearTestHost.level();
        ChunkPos chunk = new ChunkPos(NuclearTestHost.area(461));
        List<String> asked = new ArrayList<>();
        // Records that it was asked before throwing, so the asked list shows whether it was called
        // again later.
        ClaimGuard broken = (l, x, z) -> {
            asked.add("broken");
            throw new IllegalStateException("the claim mod's API failed");
        };
        // Protects only the one chunk of the test area; any neighbouring chunk answers false.
        ClaimGuard claims = (l, x, z) -> {
            asked.add("claims");
            return x == chunk.x && z == chunk.z;
        };
        // Guards are asked in the order they were added, as the asked list shows: broken comes
        // first, then claims.
        ClaimGuards.add(broken);
        ClaimGuards.add(claims);
        try {
            assertTrue(ClaimGuards.protectsFromExplosions(level, chunk.x, chunk.z));
            // Trace: the first call asks broken, which throws and is dropped, then claims, which
            // answers true. This call, one chunk east, asks only claims, which answers false. That
            // leaves asked as broken, claims, claims.
            assertFalse(ClaimGuards.protectsFromExplosions(level, chunk.x + 1, chunk.z));
            assertEquals(List.of("broken", "claims", "claims"), asked, "a failing guard is asked no more");

            ExplosiveConfig.respectClaims = false;
            // With respectClaims off the answer is false even for the chunk that claims protects.
            assertFalse(ClaimGuards.protectsFromExplosions(level, chunk.x, chunk.z), "claims not respected by config");
        } finally {
            // respectClaims is set back to true, and both guards are removed, so other tests see
            // the list without them.
            ExplosiveConfig.respectClaims = true;
            ClaimGuards.remove(broken);
            ClaimGuards.remove(claims);
        }
    }
}
