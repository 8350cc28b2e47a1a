// Stand-in for the host: Create Big Cannons' properties table of inert projectiles.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public class InertBigCannonProjectilePropertiesHandler extends MunitionPropertiesHandler<InertBigCannonProjectileProperties> {
}
