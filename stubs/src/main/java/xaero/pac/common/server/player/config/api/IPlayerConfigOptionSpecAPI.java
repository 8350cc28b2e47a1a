// Stand-in for the host: Open Parties and Claims' description of a player config option.
package xaero.pac.common.server.player.config.api;

public interface IPlayerConfigOptionSpecAPI<T extends Comparable<T>> {

	String getId();
}
