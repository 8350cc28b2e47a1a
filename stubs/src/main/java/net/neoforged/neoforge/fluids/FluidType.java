// Stand-in for the host: NeoForge's fluid type (shared properties of a still and a flowing fluid).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    private final Properties properties;
    private String descriptionId;

    public FluidType(Properties properties) {
        this.properties = properties;
        this.descriptionId = properties.descriptionId;
    }

    public String getDescriptionId() {
        // Without an id this gives one fixed key, while NeoForge builds the key from the type's
        // registry name.
        return descriptionId == null ? "fluid_type.unnamed" : descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public boolean isLighterThanAir() {
        return properties.density <= 0;
    }

    public static final class Properties {
        private String descriptionId;
        private int density = 1000;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            // Ignored here, as is viscosity; NeoForge stores both for getTemperature and
            // getViscosity.
            return this;
        }

        public Properties viscosity(int viscosity) {
            return this;
        }
    }
}
