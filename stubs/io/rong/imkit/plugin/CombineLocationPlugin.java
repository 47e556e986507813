/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.plugin;

/**
 * Location with live sharing in private and group chats. Live sharing needs a map service,
 * which is not here, so it sends the position as DefaultLocationPlugin does.
 */
public class CombineLocationPlugin extends DefaultLocationPlugin {
}
