// Stand-in for the Bukkit server API: org.bukkit.plugin.PluginDescriptionFile, what plugin.yml
// says of a plug-in.
package org.bukkit.plugin;

public class PluginDescriptionFile
{

  private final String name;

  /**********************************************************************
   * The description of a plug-in by its name.
   **********************************************************************/
  public PluginDescriptionFile( String name )
  {
    this.name = name;
  }

  /**********************************************************************
   * Get the plug-in's name.
   **********************************************************************/
  public String getName( )
  {
    return name;
  }

}
