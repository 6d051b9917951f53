// Stand-in for the Bukkit server API: org.bukkit.plugin.java.JavaPlugin, the base of a plug-in's
// main class. The stand-in server creates it, then hands it the server and its description.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin, CommandExecutor
{

  private Server server = null;
  private PluginDescriptionFile description = null;

  /**********************************************************************
   * Hand the plug-in its server and description, before onEnable.
   **********************************************************************/
  public final void init( Server server , PluginDescriptionFile description )
  {
    this.server = server;
    this.description = description;
  }

  /**********************************************************************
   * Get what plugin.yml says of the plug-in.
   **********************************************************************/
  public PluginDescriptionFile getDescription( )
  {
    return description;
  }

  /**********************************************************************
   * Get the server.
   **********************************************************************/
  public Server getServer( )
  {
    return server;
  }

  /**********************************************************************
   * Called once the plug-in is loaded.
   **********************************************************************/
  public void onEnable( )
  {
  }

  /**********************************************************************
   * Run one of the plug-in's commands; false shows its usage.
   **********************************************************************/
  public boolean onCommand( CommandSender sender , Command command , String label , String[ ] args )
  {
    return false;
  }

}
