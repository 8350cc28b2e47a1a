package org.solbenex.create_nuclearindustry.wastetransport.breach;

import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.MountedStorageManager;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * Polls Create's trains every few ticks: when a train leaves the rails, everything it carries
 * breaks and spills.
 */
public final class TrainBreachMonitor {

    /** How often, in ticks, the trains are checked. */
    private static final int INTERVAL = 10;

    /** Trains that were derailed in the <b>last</b> sweep: only the transitions produce a break. */
    private static final Set<UUID> DERAILED = new HashSet<>();

    private TrainBreachMonitor() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Checked once every 10 server ticks.
        if (server.getTickCount() % INTERVAL != 0) {
            return;
        }
        if (!WasteTransportConfig.breachOnDerail || Create.RAILWAYS.trains.isEmpty()) {
            // Clearing while disabled or with no trains means a train still derailed when checks
            // resume breaks once more.
            DERAILED.clear();
            return;
        }
        Set<UUID> present = new HashSet<>();
        for (Train train : Create.RAILWAYS.trains.values()) {
            present.add(train.id);
            if (!train.derailed) {
                DERAILED.remove(train.id);
                continue;
            }
            // add returns true only when the train was not already derailed on the previous check,
            // so each derailment breaks once.
            if (DERAILED.add(train.id)) {
                onDerailed(server, train);
            }
        }
        // Derailed trains that have since disappeared from the registry leave the set.
        DERAILED.removeIf(id -> !present.contains(id));
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state would otherwise carry over to the next server started in the same process.
        DERAILED.clear();
    }

    /**
     * Called on every transition of {@code Train.derailed} to true. Breaks everything that the
     * train carries.
     *
     * <p>The memory of "already derailed" stops it from re-triggering: if the train comes back to the
     * tracks, the flag goes down and the next derailment will go through here again.</p>
     *
     * @return how many containers traveling on the train have broken.
     */
    public static int onDerailed(MinecraftServer server, Train train) {
        int breached = 0;
        for (Carriage carriage : train.carriages) {
            if (carriage.storage == null) {
                continue;
            }
            for (ResourceKey<Level> dimension : carriage.getPresentDimensions()) {
                ServerLevel level = server.getLevel(dimension);
                Carriage.DimensionalCarriageEntity dimensional = carriage.getDimensional(dimension);
                Vec3 at = dimensional.positionAnchor;
                CarriageContraptionEntity entity = dimensional.entity.get();
                // Falls back to the entity's position when the anchor is missing.
                if (at == null && entity != null) {
                    at = entity.position();
                }
                if (level != null && at != null) {
                    breached += breachCargo(level, at, carriage.storage);
                    // A carriage present in several dimensions spills only in the first one that
                    // has a level and a position.
                    break; // spill each carriage only once
                }
            }
        }
        return breached;
    }

    /**
     * Breaches every waste storage in the manager and spills their combined activity once at
     * {@code at}.
     *
     * @return how many storages broke.
     */
    public static int breachCargo(ServerLevel level, Vec3 at, MountedStorageManager storage) {
        int breached = 0;
        double activity = 0;

        for (MountedWasteStorage waste : MountedWasteStorage.of(storage)) {
            // Read before marking, because losing contents may lower the activity.
            double before = waste.activity();
            if (waste.markBreached()) {
                breached++;
                // Only storages this call broke add to the spill; ones already open contribute
                // nothing.
                activity += before;
                waste.loseSpilledContents(WasteTransportConfig.spillFluidFraction);
            }
        }

        if (breached > 0) {
            // All storages in the manager spill as one combined event.
            BreachEffects.spill(level, BlockPos.containing(at), activity);
        }
        return breached;
    }
}
