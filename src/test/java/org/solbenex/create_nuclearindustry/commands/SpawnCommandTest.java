package org.solbenex.create_nuclearindustry.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.maintenance.incident.Incident;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** /nuclear spawn builds every preset formed; /nuclear incident lists, drills and triggers faults. */
class SpawnCommandTest {

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    @Test
    void everyPresetSpawnsFormed() throws CommandSyntaxException {
        StructurePreset[] presets = StructurePreset.values();
        for (int i = 0; i < presets.length; i++) {
            BlockPos origin = NuclearCommandsTest.loadedArea(405 + i);
            int result = NuclearTestHost.command("nuclear spawn " + presets[i].id() + " " + at(origin));
            if (presets[i] != StructurePreset.CONTAINMENT) {
                assertEquals(1, result, presets[i].id() + " forms where it is spawned");
            }
        }
        // The containment is not asked to form: its monitor finds the room sealed within a few seconds.
        NuclearTestHost.tick(60);
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearCommandsTest.loadedArea(405 + StructurePreset.CONTAINMENT.ordinal());
        var box = StructurePreset.CONTAINMENT.bounds().moved(origin.getX(), origin.getY(), origin.getZ());
        boolean sealed = false;
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            sealed |= StructurePreset.formed(level, p);
        }
        assertTrue(sealed, "the containment seals");
    }

    @Test
    void fuelledReactorCarriesFuelAndAFullTank() throws CommandSyntaxException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearCommandsTest.loadedArea(420);
        assertEquals(1, NuclearTestHost.command("nuclear spawn reactor " + at(origin) + " fuelled"));
        BlockPos controller = StructurePreset.REACTOR.spawn(level, origin, true).controller();
        ReactorBlockEntity reactor = (ReactorBlockEntity) level.getBlockEntity(controller);
        assertTrue(reactor.getFuelRemaining() > 0, "six assemblies loaded");
        assertEquals(reactor.getTankCapacity(), reactor.getCoolantAmount(), "the tank is full of water");
    }

    @Test
    void incidentDrillTriggerAndList() throws CommandSyntaxException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearCommandsTest.loadedArea(421);
        BlockPos controller = StructurePreset.REACTOR.spawn(level, origin, false).controller();
        ReactorBlockEntity reactor = (ReactorBlockEntity) level.getBlockEntity(controller);

        assertEquals(1, NuclearTestHost.command("nuclear incident drill " + at(controller)));
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger stuck_rod " + at(controller)));
        assertTrue(reactor.getMaintenance().stuckChannel() >= 0, "a rod is jammed");
        assertEquals(0, NuclearTestHost.command("nuclear incident trigger turbine_trip " + at(controller)),
                "a reactor is no turbine");
        assertEquals(1, NuclearTestHost.command("nuclear incident trigger earthquake " + at(controller) + " 6.5"));

        var mine = IncidentLog.get(level.getServer()).incidents().stream()
                .filter(i -> i.pos().closerThan(controller, 1)).map(Incident::type).toList();
        assertTrue(mine.contains(IncidentType.DRILL) && mine.contains(IncidentType.STUCK_ROD), "recorded: " + mine);
        assertTrue(NuclearTestHost.command("nuclear incident list 3") >= 2);
    }
}
