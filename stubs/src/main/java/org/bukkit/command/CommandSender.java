// Stand-in for the Bukkit server API: org.bukkit.command.CommandSender, a player or the console.
package org.bukkit.command;

public interface CommandSender
{

  /**********************************************************************
   * Send a message to this sender.
   **********************************************************************/
  public void sendMessage( String message );

}
