// Stand-in for the host: Create Big Cannons' entity damage properties of a munition.
package rbasamoyai.createbigcannons.munitions.config.components;

public record EntityDamagePropertiesComponent() {
}
