/*
 * Places a launch controller, checks that Create's DisplaySource registry lists the controller's
 * Display Link source for its block entity type, then reads that source directly and expects four
 * lines whose first contains the controller's current state name.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchControllerDisplaySource;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/** Tests the Display Link source for the launch controller. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class LaunchControllerDisplayTests {
    private static final BlockPos CONTROLLER = new BlockPos(5, 2, 5);

    @GameTest(template = "gametest/empty_13x16x13")
    public static void displaySourceReadsController(GameTestHelper ctx) {
        ctx.setBlock(CONTROLLER, SiloRegistry.CONTROLLER.get());
        var controller = (SiloControllerEntity) ctx.getBlockEntity(CONTROLLER);
        ctx.assertTrue(controller != null, "launch controller block entity exists");

        // BY_BLOCK_ENTITY maps a block entity type to the display sources attached to it.
        var registered = DisplaySource.BY_BLOCK_ENTITY.get(SiloRegistry.CONTROLLER_ENTITY.get());
        ctx.assertTrue(registered != null
                && registered.contains(AllNuclearDisplaySources.LAUNCH_CONTROLLER.get()),
            "launch controller has its Display Link source");

        var lines = new LaunchControllerDisplaySource().read(controller);
        ctx.assertTrue(lines.size() == 4, "state, countdown, reach and target are displayed");
        // Both sides are lowercased with Locale.ROOT so the check ignores case without locale
        // effects.
        ctx.assertTrue(lines.get(0).getString().toLowerCase(Locale.ROOT)
                .contains(controller.state().name().toLowerCase(Locale.ROOT)),
            "the state line reads the controller");
        ctx.succeed();
    }
}
