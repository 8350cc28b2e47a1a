package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.energy.CreativeRfGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;

/**
 * Scenes for the Antimatter tests: a Penning Trap in an empty arena, a
 * Creative RF Generator feeding it and a listener over the
 * {@link NuclearDetonationEvent} that records antimatter detonations.
 */
public final class AntimatterTestBuilder {

    /** The middle of the standard 13x16x13 arena. */
    public static final BlockPos MIDDLE = new BlockPos(6, 2, 6);

    /** Every antimatter detonation seen so far, oldest first. */
    private static final List<Blast> BLASTS = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the class lock in listen(), so the listener is added to the event bus at most
     * once however many tests ask for it.
     */
    private static boolean listening;

    /** One annihilation, as the event reported it. */
    public record Blast(Vec3 centre, float radius, DetonationStyle style) {}

    private AntimatterTestBuilder() {}

    /** A small trap facing north; also starts listening for antimatter detonations. */
    public static void smallTrap(GameTestHelper helper, BlockPos relative) {
        // Listening starts before the block is placed, so a trap that detonates early is still
        // recorded.
        listen();
        helper.setBlock(relative, AntimatterRegistry.SMALL_PENNING_TRAP.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    public static void generator(GameTestHelper helper, BlockPos relative) {
        helper.setBlock(relative, EnergyRegistry.CREATIVE_RF_GENERATOR.get());
    }

    /** A trap fed by a generator placed right below it. */
    public static void fedTrap(GameTestHelper helper, BlockPos relative) {
        smallTrap(helper, relative);
        // The generator sits at relative.below(), so a trap at y 2 draws its energy from y 1.
        generator(helper, relative.below());
    }

    public static @Nullable PenningTrapBlockEntity trap(GameTestHelper helper, BlockPos relative) {
        // Null when the block entity there is missing or of another class; callers must check
        // before use.
        return AcceleratorTestBuilder.entity(helper, relative, PenningTrapBlockEntity.class);
    }

    public static @Nullable CreativeRfGeneratorBlockEntity generatorAt(GameTestHelper helper, BlockPos relative) {
        return AcceleratorTestBuilder.entity(helper, relative, CreativeRfGeneratorBlockEntity.class);
    }

    /** Start recording antimatter detonations. Other blasts are not our business. */
    public static synchronized void listen() {
        // Adding a second listener would record every blast twice and double the counts from
        // blastsNear().
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(NuclearDetonationEvent.class, event -> {
            // The event's power is stored as the blast radius; every other style is ignored.
            if (event.getStyle() == DetonationStyle.ANTIMATTER)
                BLASTS.add(new Blast(event.getCenter(), event.getPower(), event.getStyle()));
        });
    }

    /** How many antimatter detonations happened within reach of the given spot. */
    public static int blastsNear(GameTestHelper helper, BlockPos relative, double reach) {
        // BLASTS holds absolute positions, so the relative spot is made absolute first and
        // measured from its block centre.
        Vec3 at = Vec3.atCenterOf(helper.absolutePos(relative));
        int count = 0;
        // BLASTS is never cleared, so the count includes blasts from earlier tests near the same
        // absolute spot.
        for (Blast blast : BLASTS) {
            if (blast.centre().distanceTo(at) <= reach) count++;
        }
        return count;
    }
}
