/*
 * Feeds beam straight into a beam dump and a target station by calling receiveBeam before every
 * level tick, with no accelerator running, and checks what each end does with it. The dump builds
 * up activity and radiates more while beam lands than afterwards. When broken, it turns that
 * activity into waste items and a fallout source. The target station makes and hands on
 * antiprotons above a threshold, or irradiates the item in its target slot below it. The save
 * tests clear the chunk's unsaved flag and expect the beam to set it again; the client tests
 * capture update tags through an overridden sendData and read them in a fresh entity.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.physics.ActivationModel;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Where the beam ends: a dump that activates and radiates, and a target station that makes antiprotons or irradiates its target. */
class BeamTerminalTest {

    @Test
    void aDumpFedWithBeamActivatesAndKeepsRadiatingAfterwards() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(204);
        level.setBlock(pos, AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState(), 3);
        BeamDumpBlockEntity dump = (BeamDumpBlockEntity) level.getBlockEntity(pos);
        // The same beam is given again before each of forty level ticks, to build up activity.
        for (int i = 0; i < 40; i++) {
            dump.receiveBeam(25.0, 180.0, 4.5);
            NuclearTestHost.tick(1);
        }
        // While beam is still landing, the radiation strength must exceed the activity by the
        // prompt dose.
        double during = dump.radiationStrength();
        assertTrue(dump.activity() > 0 && during > dump.activity(), "beam adds a prompt dose: " + during);
        // Twenty ticks with no receiveBeam leave only the activation, which is lower than before
        // but still above zero.
        NuclearTestHost.tick(20);
        double after = dump.radiationStrength();
        assertTrue(after > 0 && after < during, "only the activation radiates after the beam: " + after);
    }

    @Test
    void aDumpsActivityFromTheBeamIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8313);
        level.setBlock(pos, AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState(), 3);
        BeamDumpBlockEntity dump = (BeamDumpBlockEntity) level.getBlockEntity(pos);
        // One tick settles the placement, and then the chunk's unsaved flag is cleared, so only
        // the dump's own change can set it again.
        NuclearTestHost.tick(1);
        level.getChunkAt(pos).setUnsaved(false);
        for (int i = 0; i < 40; i++) {
            dump.receiveBeam(25.0, 180.0, 4.5);
            NuclearTestHost.tick(1);
        }
        assertTrue(dump.activity() > 0, "the beam activates the dump");
        assertTrue(level.getChunkAt(pos).isUnsaved(), "and its activity is saved with its chunk");
    }

    @Test
    void anActivatedDumpBrokenLeavesWasteAndContamination() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(254);
        level.setBlock(pos, AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState(), 3);
        ((BeamDumpBlockEntity) level.getBlockEntity(pos)).setActivity(400.0);
        // The expected waste comes from the same activation model at the same activity of 400 that
        // the dump was given.
        var waste = ActivationModel.wasteFor(AcceleratorConfig.activation(), 400.0);
        assertTrue(!waste.isEmpty(), "that much activity is waste");
        // destroyBlock is called with drops off, so every item found nearby comes from the dump's
        // activity, not from the block itself.
        level.destroyBlock(pos, false);
        // Stack sizes of all items within two blocks are summed, to compare with the total of low-
        // and intermediate-level waste.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(waste.lowLevel() + waste.intermediateLevel(), dropped, "the activity comes out as waste");
        // The fallout record must hold a source at the dump's own position, with a strength above
        // zero.
        assertTrue(FalloutData.get(level).sources().stream().anyMatch(s -> s.pos().equals(pos) && s.strength() > 0),
                "and contaminates the spot");
    }

    @Test
    void aTargetStationAboveThresholdFillsTheTrapBesideIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(205);
        // Facing WEST leaves the trap on the station's east side, where this test expects the
        // antiprotons to be handed on.
        level.setBlock(pos, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST), 3);
        BlockPos trapPos = pos.east();
        // A creative RF generator under the trap powers it, since the test counts on a fed trap.
        level.setBlock(trapPos.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        level.setBlock(trapPos, AntimatterRegistry.SMALL_PENNING_TRAP.get().defaultBlockState(), 3);
        // Three ticks let the new blocks settle before their entities are read.
        NuclearTestHost.tick(3);
        TargetStationBlockEntity station = (TargetStationBlockEntity) level.getBlockEntity(pos);
        PenningTrapBlockEntity trap = (PenningTrapBlockEntity) level.getBlockEntity(trapPos);

        // This beam differs from the later one only in its first argument, 2_000 against 100_000,
        // which the messages call 2 GeV and 100 GeV.
        station.receiveBeam(2_000, 10, 5_000);
        NuclearTestHost.tick(1);
        assertFalse(station.aboveThreshold(), "a 2 GeV beam is below the antiproton threshold");
        // Forty ticks at 100 GeV cross the threshold and give the antiprotons time to reach the
        // trap.
        for (int i = 0; i < 40; i++) {
            station.receiveBeam(100_000, 10, 5_000);
            NuclearTestHost.tick(1);
        }
        assertTrue(station.aboveThreshold(), "a 100 GeV beam is above it");
        assertTrue(station.productionPerMinute() > 0, "it makes antiprotons");
        assertTrue(trap.stored() > 0, "and pushes them into the fed trap: " + trap.stored() + " / " + station.stored());
        // The trap is emptied once the checks are done.
        trap.setStored(0);
    }

    @Test
    void aTargetStationsCollectedAntiprotonsAreMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(8431);
        level.setBlock(pos, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST), 3);
        TargetStationBlockEntity station = (TargetStationBlockEntity) level.getBlockEntity(pos);
        // A station that has stood in a 50 kW beam for hours, its activation settled, loaded with its chunk.
        CompoundTag saved = station.saveWithFullMetadata(level.registryAccess());
        // The activity is set to the saturation level for 50, the beam's third argument below, so
        // the beam leaves the activity settled. Any later unsaved flag can then only come from the
        // antiprotons collected.
        saved.putDouble("Activity", ActivationModel.saturation(AcceleratorConfig.activation(), 50));
        station.loadWithComponents(saved, level.registryAccess());
        // A first hundred ticks of beam run before the flag is cleared.
        for (int i = 0; i < 100; i++) {
            station.receiveBeam(100_000, 10, 50);
            NuclearTestHost.tick(1);
        }
        // An autosave here writes the chunk; the beam goes on after it, with no trap beside the station.
        level.getChunkAt(pos).setUnsaved(false);
        for (int i = 0; i < 200; i++) {
            station.receiveBeam(100_000, 10, 50);
            NuclearTestHost.tick(1);
        }
        double collected = station.stored();
        // More than 0.01 is required over the 300 ticks of beam.
        assertTrue(collected > 0.01, "the beam makes antiprotons: " + collected);
        assertTrue(level.getChunkAt(pos).isUnsaved(), "what it collected is saved with its chunk");
        // NuclearTestHost.reload's result must hold the same amount, within 1e-12.
        assertEquals(collected, NuclearTestHost.reload(station).stored(), 1e-12, "a reload keeps what it collected");
    }

    @Test
    void aTargetStationBelowThresholdIrradiatesDepletedUraniumIntoATechnetiumGenerator() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(584);
        level.setBlock(pos, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST), 3);
        TargetStationBlockEntity station = (TargetStationBlockEntity) level.getBlockEntity(pos);
        // The target is uranium at 0.2 enrichment, the depleted target this recipe takes.
        ItemStack depleted = UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 0.2f);
        // insertItem with simulate false returns what did not fit, so an empty stack means the
        // whole target went in.
        assertTrue(station.automation().insertItem(0, depleted, false).isEmpty(), "a hopper puts the target in");
        // The loop runs until a product appears or 2400 ticks pass, so a recipe that never
        // finishes fails the assertion instead of hanging.
        for (int i = 0; i < 2400 && station.products().getStackInSlot(0).isEmpty(); i++) {
            station.receiveBeam(2_000, 10, 50_000);
            NuclearTestHost.tick(1);
        }
        assertTrue(station.products().getStackInSlot(0).is(IsotopeRegistry.TECHNETIUM_GENERATOR.get()),
                "a 2 GeV beam irradiates it by its recipe: " + station.products().getStackInSlot(0));
        assertTrue(station.targetSlot().getStackInSlot(0).isEmpty(), "using up the target");
    }

    @Test
    void aHopperAboveATargetStationPutsTheTargetIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5205);
        level.setBlock(pos, AcceleratorRegistry.TARGET_STATION.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST), 3);
        // The station's item capability from the top face is where a hopper above it would push.
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper, "a hopper above finds the station's slots");
        // The whole stack must be accepted into slot 0 and end up in the target slot.
        assertTrue(hopper.insertItem(0, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 0.2f), false).isEmpty());
        assertFalse(((TargetStationBlockEntity) level.getBlockEntity(pos)).targetSlot().getStackInSlot(0).isEmpty(), "it is the target");
    }

    @Test
    void aClientReadsTheTargetAStationHoldsAndHowFarItsIrradiationHasGone() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(584).offset(8, 0, 0);
        var state = AcceleratorRegistry.TARGET_STATION.get().defaultBlockState();
        // The overriding sendData below fills this with the newest update tag.
        CompoundTag[] sent = new CompoundTag[1];
        var station = new TargetStationBlockEntity(AcceleratorRegistry.TARGET_STATION_ENTITY.get(), pos, state) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        station.setLevel(level);
        // sendData runs before the target goes in, so capturing begins from the empty station.
        station.sendData();
        station.automation().insertItem(0, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 0.2f), false);
        // Twenty ticks with no beam must still get the new target into a sent tag.
        for (int i = 0; i < 20; i++) {
            station.tick();
            NuclearTestHost.tick(1);
        }
        assertTrue(goggles(sent[0]).stream().anyMatch(l -> translated(l, "target.goggles.target")),
                "the client reads the target put in without a beam: " + goggles(sent[0]));
        // Activation starts at its level for this beam, so the dump has nothing new to send.
        station.setActivity(ActivationModel.saturation(AcceleratorConfig.activation(), 5_000));
        // The loop runs at least sixty rounds, then continues until the game time modulo 20 is 1.
        // The tag is therefore read at the same point of a 20-tick cycle, whatever the clock
        // showed when the test began.
        for (int i = 0; i < 60 || level.getGameTime() % 20 != 1; i++) {
            station.receiveBeam(2_000, 10, 5_000);
            station.tick();
            NuclearTestHost.tick(1);
        }
        // Progress is a rounded percent (0.374 gives 37), compared as a Long with the second
        // argument of the first sibling of the irradiating line.
        long progress = Math.round(station.irradiationProgress() * 100);
        assertTrue(progress > 0 && goggles(sent[0]).stream().anyMatch(l -> translated(l, "target.goggles.irradiating")
                        && Long.valueOf(progress).equals(((TranslatableContents) l.getSiblings().get(0).getContents()).getArgs()[1])),
                "and its progress, " + progress + "%: " + goggles(sent[0]));
    }

    /**
     * Builds a new client entity at the origin for each call and loads the tag into it, so each
     * read shows only that tag.
     */
    private static List<Component> goggles(CompoundTag sent) {
        ServerLevel level = NuclearTestHost.level();
        var client = new TargetStationBlockEntity(AcceleratorRegistry.TARGET_STATION_ENTITY.get(), BlockPos.ZERO,
                AcceleratorRegistry.TARGET_STATION.get().defaultBlockState());
        NuclearTestHost.onClient(client, sent);
        return NuclearTestHost.goggles(client);
    }

    /**
     * True when any sibling of the line has a translation key ending in key.
     */
    private static boolean translated(Component line, String key) {
        return line.getSiblings().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t && t.getKey().endsWith(key));
    }
}
