/*
 * Checks that the interceptor battery's Display Link source is registered for the battery block
 * entity type and that reading a built battery gives its lines. A battery is built with the
 * InterceptorBatteryTests helpers, given one round and a code, and then read directly.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryDisplaySource;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;

/**
 * The battery's Display Link source: its registration, and the lines it reads
 * from a built battery.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BatteryDisplayTests {

    @GameTest(template = "gametest/empty_13x16x13", batch = "battery")
    public static void aDisplayLinkReadsTheBattery(GameTestHelper helper) {
        InterceptorBatteryEntity battery = InterceptorBatteryTests.battery(helper);
        battery.loadOne(InterceptorBatteryTests.rounds(1));
        battery.setCode("AB12");

        // the registration itself: the block entity type maps to its source
        java.util.List<DisplaySource> registered =
                DisplaySource.BY_BLOCK_ENTITY.get(DefenseRegistry.BATTERY_ENTITY.get());
        // The null guard makes a missing registration fail this assertion with its message rather
        // than throw.
        helper.assertTrue(registered != null
                        && registered.contains(AllNuclearDisplaySources.INTERCEPTOR_BATTERY.get()),
                "the battery has its Display Link source");

        // A new BatteryDisplaySource is read here instead of the registered one, so the line
        // contents are checked separately from the registration.
        java.util.List<net.minecraft.network.chat.MutableComponent> lines =
                new BatteryDisplaySource().read(battery);
        helper.assertTrue(lines.size() == 3, "state, rounds and mode");

        // rounds: ready of total, plus how many are being loaded beside them
        Object[] rounds = ((TranslatableContents) lines.get(1).getContents()).getArgs();
        // The round loaded above is read at once, so it counts as loading (third argument 1) and
        // not ready (first argument 0). Four is the total expected for the built battery.
        helper.assertTrue(rounds.length == 3
                        && Integer.valueOf(0).equals(rounds[0])
                        && Integer.valueOf(4).equals(rounds[1])
                        && Integer.valueOf(1).equals(rounds[2]),
                "none ready of four, one loading");

        // The casts require each line's content to be translatable; any other content would throw
        // and fail the test.
        Object[] mode = ((TranslatableContents) lines.get(2).getContents()).getArgs();
        // The code set above comes back as the mode line's only argument.
        helper.assertTrue(mode.length == 1 && "AB12".equals(mode[0]), "its radar code");
        helper.succeed();
    }
}
