// Stand-in for the Bukkit server API: org.bukkit.command.CommandExecutor.
package org.bukkit.command;

public interface CommandExecutor
{

  /**********************************************************************
   * Run a command; false has the server show the command's usage.
   **********************************************************************/
  public boolean onCommand( CommandSender sender , Command command , String label , String[ ] args );

}
