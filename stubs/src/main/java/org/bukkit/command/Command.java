// Stand-in for the Bukkit server API: org.bukkit.command.Command, a command that plugin.yml
// declares. MyPlugin reads the label it is typed under, not this.
package org.bukkit.command;

public class Command
{
}
