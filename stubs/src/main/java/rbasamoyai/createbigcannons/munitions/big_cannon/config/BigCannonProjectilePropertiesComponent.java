// Stand-in for the host: Create Big Cannons' big cannon properties of a projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

public record BigCannonProjectilePropertiesComponent() {
}
