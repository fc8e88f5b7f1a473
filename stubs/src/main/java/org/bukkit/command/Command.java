// Stand-in for the Bukkit API (not the real one): a command, as handed to its executor.
package org.bukkit.command;

/**
 * No name or label here, unlike Bukkit's Command.
 */
public class Command {
}
