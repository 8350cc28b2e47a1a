/*
 * Checks that nuclear events grant the mod's advancements through the single trigger in
 * NuclearAdvancements, whose record of grants per player UUID the granted helper reads back. Each
 * test logs in players near an area of the shared test host, builds a cooling tower or reactor
 * there, drives it through events, and checks that only the advancements whose criterion names
 * that event were granted. The reactor tests step through ticks and reload the block entity to
 * show a grant can depend on state kept across a save. The last test round-trips the criterion
 * codec and checks that an unknown event id is rejected.
 */
package org.solbenex.create_nuclearindustry.advancement;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JavaOps;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorSoundModel;

import static org.junit.jupiter.api.Assertions.*;

/** Nuclear events grant the advancements whose criterion names them, through the mod's one trigger. */
class NuclearAdvancementsTest {

    /** One of the mod's advancements, as the server loaded it from the mod's data pack. */
    private static AdvancementHolder advancement(String path) {
        // Looks the id up in the running server's advancement list. A missing data-pack entry
        // fails here with the path in the message, not later as a null holder.
        AdvancementHolder holder = NuclearTestHost.level().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
        assertNotNull(holder, path + " is loaded");
        return holder;
    }

    /**
     * Maps every listener the trigger reports as granted for this player's UUID to its advancement
     * id, so the tests can compare plain ids.
     */
    private static Set<ResourceLocation> granted(ServerPlayer player) {
        return NuclearAdvancements.TRIGGER.get().getGranted(player.getUUID()).stream()
                .map(listener -> listener.advancement().id()).collect(Collectors.toSet());
    }

    @Test
    void formingACoolingTowerGrantsItToTheWitnesses() throws CommandSyntaxException {
        AdvancementHolder formed = advancement("cooling_tower");
        AdvancementHolder other = advancement("control_room");
        // The witness stands about 5.7 blocks from the origin horizontally (an offset of -4 on
        // both x and z). The bystander stands 60 blocks away, well outside the 24-block reach the
        // assertions describe.
        BlockPos origin = NuclearTestHost.loadedArea(440);
        ServerPlayer near = NuclearTestHost.loggedIn("witness", origin.offset(-4, 0, -4));
        ServerPlayer far = NuclearTestHost.loggedIn("bystander", origin.offset(-60, 0, 0));
        try {
            // The spawn command must report exactly one success. Otherwise the grant checks below
            // would be testing a tower that never formed.
            assertEquals(1, NuclearTestHost.command("nuclear spawn cooling_tower " + NuclearTestHost.at(origin)));
            assertTrue(granted(near).contains(formed.id()), "a witness within 24 blocks is granted");
            assertFalse(granted(near).contains(other.id()), "only the criterion naming this event");
            assertFalse(granted(far).contains(formed.id()), "a player far away is not");

            // A direct award skips the witness search. Comparing the full set shows the bystander
            // got nothing from the tower and only this one id from the award.
            NuclearAdvancements.award(far, NuclearEvent.CONTROL_ROOM_LINKED);
            assertEquals(Set.of(other.id()), granted(far), "award grants the player alone");
        } finally {
            // The players stay in the host's player list until removed, so without this they would
            // still be near later tests' areas and could witness those tests' events.
            near.getServer().getPlayerList().remove(near);
            far.getServer().getPlayerList().remove(far);
        }
    }

    @Test
    void aReactorGrantsItsWitnessesFormedWhenItFormsAndScramWhenItScrams() {
        AdvancementHolder formed = advancement("reactor_formed");
        AdvancementHolder scram = advancement("scram");
        BlockPos origin = NuclearTestHost.loadedArea(520);
        ServerPlayer near = NuclearTestHost.loggedIn("operator", origin.offset(-4, 0, -4));
        try {
            // The false argument is passed to the reactor test's spawn helper; the next test
            // passes true, and only that test can reach full power.
            ReactorBlockEntity reactor = FissionReactorTest.spawn(origin, false);
            assertTrue(granted(near).contains(formed.id()), "forming the reactor grants it");
            assertFalse(granted(near).contains(scram.id()), "no SCRAM yet");

            reactor.setManualScram(true);
            assertTrue(granted(near).contains(scram.id()), "the SCRAM grants it");
            // Reset, then an earthquake trips it.
            reactor.setManualScram(false);
            // A full-strength shake with its flag set trips the reactor again. This has to come
            // after the manual SCRAM is cleared, or there would be no new SCRAM for the earthquake
            // to cause.
            reactor.shake(1.0, true);
            assertTrue(granted(near).contains(advancement("seismic_scram").id()), "the earthquake's SCRAM grants its own");
            // Water and boric acid in, then the fuel: the rods and the boron hold it cold and subcritical.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 14_000), IFluidHandler.FluidAction.EXECUTE);
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 2_000), IFluidHandler.FluidAction.EXECUTE);
            assertTrue(granted(near).contains(advancement("boron_injected").id()), "pumping in boric acid grants it");
            // Six assemblies at 5.0 each go in only after the boric acid, so the core never has
            // fuel without boron.
            for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(5.0f);
            // The ticks let the simulator settle; on failure, the next assertion's message prints
            // the shutdown state.
            NuclearTestHost.tick(55);
            assertTrue(granted(near).contains(advancement("cold_shutdown").id()), "the cold shutdown grants it: " + reactor.getShutdownState());
            // Graphite beside the fuel, and the operator forms the reactor again at its controller.
            FissionReactorTest.column(origin, 1, 2, AllNuclearBlocks.GRAPHITE_MODERATOR.get());
            // Forming again with the graphite in place is what re-evaluates the core, and passing
            // the player makes them the operator at the controller.
            reactor.attemptFormation(near);
            assertTrue(granted(near).contains(advancement("moderated_core").id()), "a core with graphite grants it");
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
    }

    @Test
    void aReactorScrammedFromFullPowerGrantsTheIodinePitOnceXenonHoldsItBack() {
        AdvancementHolder pit = advancement("iodine_pit");
        BlockPos origin = NuclearTestHost.loadedArea(525);
        ServerPlayer near = NuclearTestHost.loggedIn("shift", origin.offset(-4, 0, -4));
        try {
            ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
            FissionReactorTest.pullRods(origin);
            // Runs at most 600 single steps and stops as soon as relative power reaches the
            // full-power fraction. The assertion after the loop tells a slow start apart from one
            // that never got there.
            for (int t = 0; t < 600 && r.getPhysicsSimulator().getRelativePower() < ReactorSoundModel.FULL_POWER_FRACTION; t++) FissionReactorTest.run(1, r);
            assertTrue(r.getPhysicsSimulator().getRelativePower() >= ReactorSoundModel.FULL_POWER_FRACTION, "the core reaches full power");
            assertTrue(granted(near).containsAll(Set.of(advancement("reactor_running").id(), advancement("full_power").id())),
                    "starting the chain reaction and running it at full power grant theirs");
            r.setManualScram(true);
            // Sets the fission-product state directly right after the SCRAM, so that the xenon
            // penalty builds from it over the ticks that follow.
            r.getPhysicsSimulator().setFissionProducts(100.0, 0.0, 0.0);
            NuclearTestHost.tick(20);
            // Twenty ticks is too early for the grant; the message prints the xenon penalty so a
            // failure shows how far it had got.
            assertFalse(granted(near).contains(pit.id()), "not before the xenon builds: " + r.getXenonPenalty());
            NuclearTestHost.tick(300);
            assertTrue(granted(near).contains(pit.id()), "the xenon from the iodine holds it back: " + r.getXenonPenalty());
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
    }

    @Test
    void aReactorReloadedBeforeTheXenonBuildsStillGrantsTheIodinePit() {
        AdvancementHolder pit = advancement("iodine_pit");
        BlockPos origin = NuclearTestHost.loadedArea(920);
        ServerPlayer near = NuclearTestHost.loggedIn("nightshift", origin.offset(-4, 0, -4));
        try {
            ReactorBlockEntity r = FissionReactorTest.spawn(origin, true);
            FissionReactorTest.pullRods(origin);
            for (int t = 0; t < 600 && r.getPhysicsSimulator().getRelativePower() < ReactorSoundModel.FULL_POWER_FRACTION; t++) FissionReactorTest.run(1, r);
            r.setManualScram(true);
            r.getPhysicsSimulator().setFissionProducts(100.0, 0.0, 0.0);
            // Ticks only while power is still at or above the full-power fraction, at most 300
            // times, so the reload below happens early, before the xenon has built.
            for (int t = 0; t < 300 && r.getPhysicsSimulator().getRelativePower() >= ReactorSoundModel.FULL_POWER_FRACTION; t++) NuclearTestHost.tick(1);
            assertFalse(granted(near).contains(pit.id()), "not before the xenon builds: " + r.getXenonPenalty());
            // The chunk is saved and loaded again while the xenon still builds.
            var registries = r.getLevel().registryAccess();
            // Stands in for a chunk save and load. A fresh entity is loaded from the old one's
            // saved tag and put in its place. The grant after the ticks can then come only from
            // state the save carried, such as having run at full power.
            ReactorBlockEntity loaded = new ReactorBlockEntity(r.getBlockPos(), r.getBlockState());
            loaded.loadWithComponents(r.saveWithoutMetadata(registries), registries);
            r.getLevel().setBlockEntity(loaded);
            NuclearTestHost.tick(300);
            assertTrue(granted(near).contains(pit.id()), "the reloaded core still ran full: " + loaded.getXenonPenalty());
        } finally {
            near.getServer().getPlayerList().remove(near);
        }
    }

    @Test
    void criteriaAreWrittenByEventIdAndAnUnknownIdFailsToLoad() {
        var codec = NuclearEventTrigger.TriggerInstance.CODEC;
        // Encodes a criterion into plain Java objects with JavaOps. The expected map shows it is
        // written as a single "event" key holding the lower-case event id.
        Object written = codec.encodeStart(JavaOps.INSTANCE, new NuclearEventTrigger.TriggerInstance(NuclearEvent.COOLING_TOWER_FORMED)).getOrThrow();
        assertEquals(Map.of("event", "cooling_tower_formed"), JavaOps.INSTANCE.toJava(written));
        assertEquals(NuclearEvent.COOLING_TOWER_FORMED, codec.parse(JavaOps.INSTANCE, written).getOrThrow().event());
        // Decoding "no_such_event" has to give an error result, so a misspelled criterion fails
        // when it loads instead of silently never matching.
        assertTrue(codec.parse(JavaOps.INSTANCE, JavaOps.INSTANCE.fromJava(Map.of("event", "no_such_event"))).isError(),
                "an unknown event is an error, not a criterion that never matches");
    }
}
