/*
 * Checks in a live test level that blasts breach shielded waste casks only by their blast reach.
 * The blasts are a NuclearDetonationEvent posted on the NeoForge event bus, a dirty bomb, an
 * antimatter annihilation and plain level explosions. Each test places casks, waits a few ticks,
 * sets off a blast and reads breachDamage or isBreached. One test then patches a cask with a
 * maintenance kit and compares the damage left with what BreachModel.repair gives for the
 * configured kit.
 */
package org.solbenex.create_nuclearindustry.wastetransport;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachModel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Blasts breach waste casks: a detonation those within its radius, once, and any explosion those it does not destroy; a maintenance kit patches them. */
class ExplosionBreachTest {

    @Test
    void aDetonationBreachesCasksInReachOnly() {
        ServerLevel level = NuclearTestHost.level();
        // The centre sits 64 blocks into the area on x and z; the two casks stand 10 and 60 blocks
        // east of it.
        BlockPos centre = NuclearTestHost.area(332).offset(64, 0, 64);
        var cask = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.X);
        BlockPos near = centre.east(10), far = centre.east(60);
        level.setBlock(near, cask, 3);
        level.setBlock(far, cask, 3);
        NuclearTestHost.tick(2);
        WasteCaskBlockEntity nearCask = (WasteCaskBlockEntity) level.getBlockEntity(near);
        WasteCaskBlockEntity farCask = (WasteCaskBlockEntity) level.getBlockEntity(far);
        // An unbreached cask starts at zero damage, so any value above zero afterwards comes from
        // the event.
        assertEquals(0f, nearCask.breachDamage());

        // Posted straight to the event bus. The cask 10 blocks out must be reached and the one at
        // 60 must not.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, Vec3.atCenterOf(centre), 20f, 30, false));
        assertTrue(nearCask.breachDamage() > 0, "the cask in the blast is breached");
        assertEquals(0f, farCask.breachDamage(), "the one beyond it is not");
        // breach returns false for a cask already breached, so it does not break a second time.
        assertFalse(nearCask.breach(level, near), "a broken cask does not break twice");
    }

    @Test
    void aDirtyBombOrAnAnnihilationBreachesOnlyWhatItsBlastReaches() {
        ServerLevel level = NuclearTestHost.level();
        var cask = WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState().setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.X);
        // A dirty bomb's small blast (power 4.5) and its fallout of 44 blocks: a cask 20 blocks off lies in the fallout only.
        BlockPos bomb = NuclearTestHost.area(8350).offset(64, 2, 64);
        // Twenty blocks east of the dirty bomb.
        level.setBlock(bomb.east(20), cask, 3);
        // One nanogram annihilates in a blast of 3.2 blocks and a gamma pulse twice as wide: a cask 5 blocks off is in the pulse only.
        BlockPos trap = NuclearTestHost.area(8351).offset(64, 2, 64);
        // Five blocks east of the annihilation point.
        level.setBlock(trap.east(5), cask, 3);
        NuclearTestHost.tick(2);
        WasteCaskBlockEntity byBomb = (WasteCaskBlockEntity) level.getBlockEntity(bomb.east(20));
        WasteCaskBlockEntity byTrap = (WasteCaskBlockEntity) level.getBlockEntity(trap.east(5));
        // Checks the premise before any blast: at 25f the fallout reaches past the cask at 20
        // blocks, while the blast power stays under 20.
        assertTrue(DirtyWarheadStats.falloutRadius(25f) > 20 && DirtyWarheadStats.blastPower(25f) < 20);

        NuclearDetonation.detonateDirty(level, bomb.getCenter(), 25f);
        // 1.0 is the annihilated amount, set off at the trap position itself.
        AntimatterAnnihilation.explode(level, trap, 1.0);
        // Both casks must stay unbreached: being in fallout or a gamma pulse does not count as
        // blast reach.
        assertFalse(byBomb.isBreached(), "a cask out of the dirty bomb's blast, in its fallout, is not breached");
        assertFalse(byTrap.isBreached(), "a cask out of the annihilation's blast, in its gamma pulse, is not breached");
    }

    @Test
    void aBlastTooSmallToBreakACaskStillBreachesIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(343).offset(6, 2, 6);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        Vec3 blast = Vec3.atCenterOf(pos.east(2));
        // Power 3, two blocks east, with ExplosionInteraction.NONE, so no block is destroyed; the
        // breach has to come from the explosion reaching the cask.
        level.explode(null, blast.x, blast.y, blast.z, 3.0f, Level.ExplosionInteraction.NONE);
        assertTrue(level.getBlockState(pos).getBlock() instanceof WasteCaskBlock, "the cask survives a blast that breaks nothing");
        assertTrue(cask.isBreached(), "but the blast breaches it");
        // A fake player with a random UUID holds the kit, since useOn needs a player and a hand.
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "patcher"));
        ItemStack kit = new ItemStack(MaintenanceRegistry.MAINTENANCE_KIT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, kit);
        // Damage before the patch, compared afterwards with what BreachModel.repair gives for
        // MaintenanceConfig.kitRepair.
        float before = cask.breachDamage();
        // The kit is used on the cask's top face at its centre.
        kit.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos.getCenter(), Direction.UP, pos, false)));
        assertEquals(BreachModel.repair(before, MaintenanceConfig.kitRepair), cask.breachDamage(), 1e-6, "a maintenance kit patches it");
    }

    @Test
    void aBlastThatKeepsBlocksBreachesTheCaskItReachesBesideIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(24802).offset(6, 2, 6);
        level.setBlock(pos, WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        NuclearTestHost.tick(3);
        WasteCaskBlockEntity cask = (WasteCaskBlockEntity) level.getBlockEntity(pos);
        // A charged creeper's blast with mob griefing off: the game still lists the blocks its
        // rays reach, the cask among them, but breaks none.
        Vec3 blast = Vec3.atCenterOf(pos.east());
        // Power 6, one block east, again with NONE: stronger and closer than the previous test,
        // and still nothing may be destroyed.
        level.explode(null, blast.x, blast.y, blast.z, 6.0f, Level.ExplosionInteraction.NONE);
        assertTrue(level.getBlockState(pos).getBlock() instanceof WasteCaskBlock, "the cask is not destroyed");
        assertTrue(cask.isBreached(), "so the blast breaches it");
    }
}
