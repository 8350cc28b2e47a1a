/*
 * Builds a multi-line Display Link text from the reactor linked to a temperature sensor. It checks
 * three things in turn: the source must be a sensor, the sensor must have a linked reactor, and
 * the reactor's display snapshot must be formed. Each failed check returns a one- or two-line
 * message instead. A formed snapshot gives six lines: temperature, coolant and steam against tank
 * capacity, state, thermal stress, and inserted against expected rod segments. It refreshes
 * passively every 20 ticks.
 */
package org.solbenex.create_nuclearindustry.reactor.display;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorTemperatureSensorBlockEntity;

/** Shows the snapshot of a temperature sensor's linked reactor on Create Display Link targets. */
public class ReactorSensorDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        if (!(context.getSourceBlockEntity() instanceof ReactorTemperatureSensorBlockEntity sensor)) {
            return List.of(ReactorText.display("no_sensor"));
        }
        Optional<ReactorBlockEntity> linkedReactor = sensor.getLinkedReactor();
        if (linkedReactor.isEmpty()) {
            return List.of(ReactorText.display("no_reactor"));
        }

        ReactorBlockEntity reactor = linkedReactor.get();
        // Every line below is read from this one snapshot object rather than from separate getters
        // on the reactor.
        ReactorBlockEntity.ReactorDisplaySnapshot snapshot = reactor.getDisplaySnapshot();
        // An unformed core shows two lines: its status name and its validation message, both
        // passed through MultiblockText.text.
        if (!snapshot.formed()) {
            return List.of(
                    ReactorText.display("sensor.state", MultiblockText.text(snapshot.statusDisplayName())),
                    ReactorText.display("sensor.missing", MultiblockText.text(snapshot.validationMessage()))
            );
        }

        // Coolant and steam are both shown against the same tankCapacity. Temperature and stress
        // are rounded to whole numbers, so a core temperature of 312.6 shows as 313.
        return List.of(
                ReactorText.display("sensor.temperature", Math.round(snapshot.coreTemperature())),
                ReactorText.display("sensor.coolant", snapshot.coolantAmount(), snapshot.tankCapacity()),
                ReactorText.display("sensor.steam", snapshot.steamAmount(), snapshot.tankCapacity()),
                ReactorText.display("sensor.state", ReactorText.state(snapshot.state())),
                ReactorText.display("sensor.stress", Math.round(snapshot.thermalStress())),
                ReactorText.display("sensor.rods", snapshot.insertedControlRodSegments(), snapshot.expectedControlRodSegments())
        );
    }

    @Override
    public int getPassiveRefreshTicks() {
        return 20;
    }
}
