// Stand-in for the host: Open Parties and Claims' player config.
package xaero.pac.common.server.player.config.api;

public interface IPlayerConfigAPI {

	<T extends Comparable<T>> T getEffective(IPlayerConfigOptionSpecAPI<T> option);
}
