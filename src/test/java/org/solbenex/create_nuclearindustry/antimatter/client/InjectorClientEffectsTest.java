/*
 * Checks that the injector's client-side flash is driven by the LastShot time the server sends,
 * not by the client's own game time. A client copy of the block entity is built from a tag, and
 * its level clock is moved by hand, forward and then back. InjectorClientEffects.tick and flash
 * are read after each step.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The injector's firing flash on a client follows the shots the server sends, not the client's clock. */
class InjectorClientEffectsTest {

    @Test
    void aClockSetBackByTheServerFiresNoShot() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(7920);
        var state = AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState();
        CompoundTag sent = new CompoundTag();
        sent.putLong("LastShot", 1000); // fired long ago
        var client = NuclearTestHost.onClient(
                new AntiprotonInjectorBlockEntity(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state), sent);
        // Times 2000 and 2001 both come after the shot at 1000, so neither tick is a new shot.
        client.getLevel().setGameTime(2000);
        InjectorClientEffects.tick(client);
        client.getLevel().setGameTime(2001);
        InjectorClientEffects.tick(client);
        // A client that ticked ahead of a lagging server is set back by the server's time update.
        client.getLevel().setGameTime(2000);
        InjectorClientEffects.tick(client);
        // Rewinding from 2001 to 2000 must not read as a fresh shot, so the flash at partial tick
        // 0 is 0.
        assertEquals(0f, InjectorClientEffects.flash(client, 0f), "no shot was fired");

        // The same tag now carries LastShot 2001 and reaches the client through handleUpdateTag,
        // as a server update would.
        sent.putLong("LastShot", 2001); // now it fires
        client.handleUpdateTag(sent, level.registryAccess());
        client.getLevel().setGameTime(2001);
        InjectorClientEffects.tick(client);
        // Once the clock reaches the sent shot time, the flash is already above 0.5.
        assertTrue(InjectorClientEffects.flash(client, 0f) > 0.5f, "the shot flashes");
    }
}
