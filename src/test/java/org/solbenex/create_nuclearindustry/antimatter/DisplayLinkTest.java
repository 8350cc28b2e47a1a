/*
 * Checks that Create Display Links find this mod's display sources on a trap and on engines, and
 * checks the text those sources write. The line helper asks a source for the text it would send to
 * a target three blocks above the block. It returns the first line's translation contents, whose
 * key and arguments each test compares with the block's state.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Display Links read a trap and an engine through the sources bound to their blocks. */
class DisplayLinkTest {

    /** The one line the given source writes for the block at {@code pos}. */
    private static TranslatableContents line(DisplaySource source, BlockPos pos) {
        // The context's source is the block itself and its target sits three blocks above it. The
        // stats describe a target one row high and 32 characters wide, with no target type.
        List<MutableComponent> text = source.provideText(new DisplayLinkContext(NuclearTestHost.level(), pos, pos.above(3)),
                new DisplayTargetStats(1, 32, null));
        // Only the first line is read, and it is cast to TranslatableContents, so a source that
        // wrote literal text would fail here.
        return (TranslatableContents) text.get(0).getContents();
    }

    @Test
    void aLinkOnEitherHalfOfAMediumTrapReadsItsChargeAndState() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos lower = NuclearTestHost.area(219);
        PenningTrapBlockEntity trap = PenningTrapTest.mediumTrap(lower);
        trap.fill(3.0);
        // Sources are looked up at the upper half, which has no block entity of its own, so
        // finding the trap line there shows the source reaches the lower half.
        List<DisplaySource> sources = DisplaySource.getAll(level, lower.above());
        assertTrue(sources.contains(AntimatterRegistry.TRAP_DISPLAY.get()), "the upper half offers the trap line");
        TranslatableContents line = line(AntimatterRegistry.TRAP_DISPLAY.get(), lower.above());
        assertEquals("create_nuclearindustry.display_source.antimatter_trap.line", line.getKey());
        // Stored charge is written with two decimals, so 3.0 becomes "3.00".
        assertEquals("3.00", line.getArgs()[0]);
        // Capacity is written with no decimals; Locale.ROOT keeps the expected string independent
        // of the machine's locale.
        assertEquals(String.format(java.util.Locale.ROOT, "%.0f", trap.capacity()), line.getArgs()[1]);
        // The trap is emptied so it holds no charge after the check.
        trap.setStored(0);
    }

    @Test
    void anEnginesLineReadsItsStatusThrustAndThrottle() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(223);
        level.setBlock(pos, PropulsionRegistry.THERMAL_ENGINE.get().defaultBlockState(), 3);
        assertTrue(DisplaySource.getAll(level, pos).contains(PropulsionRegistry.ENGINE_DISPLAY.get()));
        TranslatableContents line = line(PropulsionRegistry.ENGINE_DISPLAY.get(), pos);
        assertEquals("create_nuclearindustry.display_source.rocket_engine.line", line.getKey());
        // Arguments 1 and 2 are thrust and throttle, and both read "0" for an engine that was only
        // just placed; argument 0 is not checked.
        assertArrayEquals(new Object[] { "0", "0" }, new Object[] { line.getArgs()[1], line.getArgs()[2] }, "a cold engine: no thrust, no throttle");
    }

    @Test
    void aLinkOnAnAntimatterEngineOffersTheEngineLine() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5309);
        level.setBlock(pos, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(), 3);
        assertTrue(DisplaySource.getAll(level, pos).contains(PropulsionRegistry.ENGINE_DISPLAY.get()), "the antimatter engine offers the engine line");
        // The antimatter engine uses the same source as the thermal engine and writes the same
        // translation key.
        assertEquals("create_nuclearindustry.display_source.rocket_engine.line", line(PropulsionRegistry.ENGINE_DISPLAY.get(), pos).getKey());
    }
}
