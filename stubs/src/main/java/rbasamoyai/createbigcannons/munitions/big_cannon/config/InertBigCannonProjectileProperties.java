// Stand-in for the host: Create Big Cannons' properties of an inert projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public record InertBigCannonProjectileProperties(BallisticPropertiesComponent ballistics) {
}
