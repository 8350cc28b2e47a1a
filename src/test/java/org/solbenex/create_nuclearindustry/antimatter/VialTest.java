/*
 * Covers the antimatter vial's own battery, both on the ground and in a player's hand. The drop
 * helper makes a filled vial, writes its amount and charge explicitly, and adds it as a motionless
 * item entity. The tests tick the host, read the charge back from the stack to see it fall, and
 * then check that a flat, loaded vial disappears and queues one annihilation.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A vial carries antimatter on its own battery and bursts where it lies when the battery runs out. */
class VialTest {

    /**
     * The helper builds a loaded or empty vial lying at the bottom centre of a block.
     */
    private static ItemEntity drop(BlockPos at, double ng, int charge) {
        ServerLevel level = NuclearTestHost.level();
        ItemStack stack = AntimatterRegistry.ANTIMATTER_VIAL.get().filled(ng);
        // set overwrites whatever filled() wrote, so the starting charge is exactly the one passed
        // in.
        AntimatterVialItem.set(stack, ng, charge);
        Vec3 v = Vec3.atBottomCenterOf(at);
        ItemEntity dropped = new ItemEntity(level, v.x, v.y, v.z, stack);
        // With zero velocity the vial stays on its block instead of sliding or bouncing.
        dropped.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(dropped);
        return dropped;
    }

    @Test
    void aLoadedVialOnTheGroundRunsDownAndAnnihilates() {
        // Charge 20 is ticked 10 times, which gives 10 at one per tick. The check accepts anything
        // from 1 to 12.
        ItemEntity dropped = drop(NuclearTestHost.area(217), 1.0, 20);
        NuclearTestHost.tick(10);
        int charge = AntimatterVialItem.charge(dropped.getItem());
        assertTrue(dropped.isAlive() && charge > 0 && charge <= 12, "its battery runs down: " + charge);
        // The entity is ticked directly, at most 20 more times, and the loop stops the moment it
        // is no longer alive.
        for (int i = 0; i < 20 && dropped.isAlive(); i++) dropped.tick();
        assertFalse(dropped.isAlive(), "the flat vial annihilated");
        // Exactly one annihilation is pending, the one from this vial.
        assertEquals(1, AntimatterAnnihilation.pending(NuclearTestHost.level()), "its antimatter bursts");
    }

    @Test
    void anEmptyVialOnTheGroundIsSafe() {
        // No antimatter and no charge: a flat battery alone does not make an empty vial burst.
        ItemEntity dropped = drop(NuclearTestHost.area(218), 0.0, 0);
        NuclearTestHost.tick(30);
        assertTrue(dropped.isAlive(), "nothing in it, nothing to burst");
    }

    @Test
    void aLoadedVialCarriedByAPlayerRunsDownAndBursts() {
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(4901));
        ItemStack stack = AntimatterRegistry.ANTIMATTER_VIAL.get().filled(1.0);
        // The vial starts with charge 20, as in the ground test, but sits in the main hand.
        AntimatterVialItem.set(stack, 1.0, 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        NuclearTestHost.tick(10);
        int charge = AntimatterVialItem.charge(player.getMainHandItem());
        assertTrue(charge > 0 && charge <= 12, "its battery runs down in the hand: " + charge);
        NuclearTestHost.tick(20);
        // After 30 ticks in all, the held stack is gone, so the burst removes it from the hand.
        assertTrue(player.getMainHandItem().isEmpty(), "and the flat vial bursts");
        player.discard();
    }
}
