// Stand-in for the host: Create Big Cannons' munition property tables.
package rbasamoyai.createbigcannons.index;

import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellPropertiesHandler;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectilePropertiesHandler;

public final class CBCMunitionPropertiesHandlers {

	public static final InertBigCannonProjectilePropertiesHandler INERT_BIG_CANNON_PROJECTILE =
			new InertBigCannonProjectilePropertiesHandler();
	public static final BigCannonCommonShellPropertiesHandler COMMON_SHELL_BIG_CANNON_PROJECTILE =
			new BigCannonCommonShellPropertiesHandler();

	private CBCMunitionPropertiesHandlers() {
	}
}
