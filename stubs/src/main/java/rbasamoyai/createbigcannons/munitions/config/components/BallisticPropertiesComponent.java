// Stand-in for the host: Create Big Cannons' ballistic properties of a munition.
package rbasamoyai.createbigcannons.munitions.config.components;

/**
 * The real record has more ballistic components, such as gravity and drag; this stub keeps only
 * these two.
 */
public record BallisticPropertiesComponent(double durabilityMass, float penetration) {
}
