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
        return descriptionId == null ? "fluid_type.unnamed" : descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public int getDensity() {
        return properties.density;
    }

    public int getTemperature() {
        return properties.temperature;
    }

    public int getViscosity() {
        return properties.viscosity;
    }

    public int getLightLevel() {
        return properties.lightLevel;
    }

    public boolean canExtinguish() {
        return properties.canExtinguish;
    }

    public boolean supportsBoating() {
        return properties.supportsBoating;
    }

    public boolean isLighterThanAir() {
        return properties.density <= 0;
    }

    public static final class Properties {
        private String descriptionId;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private int lightLevel = 0;
        private boolean canExtinguish;
        private boolean supportsBoating;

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
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }
    }
}
