package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The rocket effects a player's client shows for the flight events the server sends. */
class RocketFxManagerTest {

    @Test
    void aBatteryRoundLeavesItsCanisterWithTheSmallLaunch() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(7930).offset(8, 1, 8);
        ServerPlayer player = NuclearTestHost.player(at);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel before = minecraft.level;
        minecraft.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        ClientFlights.addListener(RocketFxManager.INSTANCE);
        Flight round = null;
        try {
            // A battery round's launch event reaches the client before any state of its flight.
            Vec3 muzzle = Vec3.atBottomCenterOf(at).add(0, 2, 0);
            Flight.Intercept task = new Flight.Intercept(UUID.randomUUID(), 1.0,
                    new V3(muzzle.x + 80.0, muzzle.y + 40.0, muzzle.z), 80, at, ShooterType.BATTERY, 1L);
            round = FlightTracker.get(level).launchInterceptor(level, UUID.randomUUID(),
                    InterceptorDesigns.battery(5.0, 0.1), muzzle, new Vec3(0, 1, 0), 10.0, task, null,
                    InterceptorDesigns.BATTERY_SHAPE, null);
            assertEquals(1, RocketFxManager.INSTANCE.bursts.size(), "a canister launch raises no ground ring");
            assertEquals(Burst.Kind.FLASH, RocketFxManager.INSTANCE.bursts.getFirst().kind());
        } finally {
            if (round != null) FlightTracker.get(level).remove(level, round);
            ClientFlights.removeListener(RocketFxManager.INSTANCE);
            minecraft.level = before;
            player.discard();
        }
    }
}
