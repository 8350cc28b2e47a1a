package org.solbenex.create_nuclearindustry.antimatter.client;

import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;

/**
 * The Annihilation Generator's standing drone. One per generator: it carries the
 * machine's own reference ({@link MachineLoopSound}).
 *
 * It is wanted while the generator is not removed and burns. Its level is tied to the
 * current output fraction ({@link #targetVolume}) via {@link AnnihilationModel#droneVolume}.
 */
final class GeneratorDroneSound extends MachineLoopSound<AnnihilationGeneratorBlockEntity> {

    GeneratorDroneSound(AnnihilationGeneratorBlockEntity generator) {
        super(AllNuclearSounds.ANNIHILATION_DRONE.get(), generator);
    }

    /** A drone belongs to a generator while it burns. */
    static boolean wants(AnnihilationGeneratorBlockEntity generator) {
        return !generator.isRemoved() && generator.burning();
    }

    @Override
    protected boolean wanted() {
        return wants(this.machine);
    }

    @Override
    protected float targetVolume() {
        // Volume follows the output fraction.
        float volume = 0.8f * AnnihilationModel.droneVolume(machine.burning(), machine.outputFraction());
        // Short supply: the feed wavers, so the drone's level shudders too.
        if (machine.shortSupply() && machine.getLevel() != null) {
            // Scales volume by 0.4 to 1.0, cycling with game time, so a starved feed audibly
            // pulses.
            volume *= 0.7f + 0.3f * (float) Math.sin(machine.getLevel().getGameTime() * 1.3);
        }
        // Clamped because the model's volume is not bounded here; the 0.8 factor keeps the drone
        // below full level.
        return Math.max(0f, Math.min(1f, volume));
    }

    @Override
    protected float targetPitch() {
        // Pitch is kept within the 0.5 to 2 range.
        return Math.max(0.5f, Math.min(2f, AnnihilationModel.dronePitch(machine.outputFraction())));
    }

    @Override
    protected Vec3 position() {
        // Falls back to the world origin when there is no machine, so position() never
        // dereferences null.
        return machine == null ? Vec3.ZERO : machine.centre();
    }
}
