// Stand-in for the host: Create Big Cannons' properties table of common shells.
package rbasamoyai.createbigcannons.munitions.big_cannon.config;

import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public class BigCannonCommonShellPropertiesHandler extends MunitionPropertiesHandler<BigCannonCommonShellProperties> {
}
