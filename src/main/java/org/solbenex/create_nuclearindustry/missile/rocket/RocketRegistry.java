/*
 * Registers the rocket contraption type and the flight and debris entity types, and connects
 * debris spawning to flight events. The holders are created in a static block. register attaches
 * the contraption register to the mod event bus and subscribes RocketDebrisEntity.onFlightEvent,
 * so each stage or payload separation can spawn debris.
 */
package org.solbenex.create_nuclearindustry.missile.rocket;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;

public final class RocketRegistry {

    public static final DeferredRegister<ContraptionType> CONTRAPTION_TYPES;
    public static final DeferredHolder<ContraptionType, ContraptionType> ROCKET_CONTRAPTION;
    public static final DeferredHolder<EntityType<?>, EntityType<RocketContraptionEntity>> ROCKET;
    public static final DeferredHolder<EntityType<?>, EntityType<RocketDebrisEntity>> ROCKET_DEBRIS;

    static {
        CONTRAPTION_TYPES = DeferredRegister.create(CreateRegistries.CONTRAPTION_TYPE, "create_nuclearindustry");
        ROCKET_CONTRAPTION = CONTRAPTION_TYPES.register(
                "rocket",
                () -> new ContraptionType(RocketContraption::new)
        );
        // Both entity types use a 1×1 box, are never saved, ignore fire, and are tracked by
        // clients within 32 chunks (512 blocks). They send updates every tick so motion looks
        // smooth.
        ROCKET = AllNuclearEntities.ENTITY_TYPES.register("rocket", () -> EntityType.Builder
                .of(RocketContraptionEntity::new, MobCategory.MISC)
                .sized(1, 1)
                .noSave()
                .fireImmune()
                .clientTrackingRange(32)
                .updateInterval(1)
                .build("rocket")
        );
        ROCKET_DEBRIS = AllNuclearEntities.ENTITY_TYPES.register("rocket_debris", () -> EntityType.Builder
                .of(RocketDebrisEntity::new, MobCategory.MISC)
                .sized(1, 1)
                .noSave()
                .fireImmune()
                .clientTrackingRange(32)
                .updateInterval(1)
                .build("rocket_debris")
        );
    }

    private RocketRegistry() {}

    public static void register(final IEventBus modEventBus) {
        CONTRAPTION_TYPES.register(modEventBus);
        // Without this listener, separations spawn no debris.
        FlightEvents.addListener(RocketDebrisEntity::onFlightEvent);
    }
}
