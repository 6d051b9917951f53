// Stand-in for the Bukkit server API: org.bukkit.Server, what a plug-in's getServer returns. It
// holds the worlds and the players; standin.StandInServer drives it from console lines.
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server
{

  private final PrintStream out;
  private final PluginManager pluginManager = new PluginManager( );
  private final BukkitScheduler scheduler = new BukkitScheduler( );
  private final Map<String, World> worlds = new HashMap<String, World>( );
  private final Map<UUID, Player> onlinePlayers = new HashMap<UUID, Player>( );
  private final Map<UUID, Player> knownPlayers = new HashMap<UUID, Player>( );

  /**********************************************************************
   * An empty server whose players print to out.
   **********************************************************************/
  public Server( PrintStream out )
  {
    this.out = out;
  }

  /**********************************************************************
   * Get the plug-in manager.
   **********************************************************************/
  public PluginManager getPluginManager( )
  {
    return pluginManager;
  }

  /**********************************************************************
   * Get the scheduler.
   **********************************************************************/
  public BukkitScheduler getScheduler( )
  {
    return scheduler;
  }

  /**********************************************************************
   * Get a loaded world by name, or null.
   **********************************************************************/
  public World getWorld( String name )
  {
    return worlds.get( name );
  }

  /**********************************************************************
   * Get a loaded world by its UUID, or null.
   **********************************************************************/
  public World getWorld( UUID uid )
  {
    for ( World world : worlds.values( ) ) {

      if ( world.getUID( ).equals( uid ) )
        return world;

    }

    return null;
  }

  /**********************************************************************
   * Get the world of that name, made the first time it is asked for.
   **********************************************************************/
  public World createWorld( String name )
  {
    return worlds.computeIfAbsent( name , World::new );
  }

  /**********************************************************************
   * Get an online player by UUID, or null.
   **********************************************************************/
  public Player getPlayer( UUID uid )
  {
    return onlinePlayers.get( uid );
  }

  /**********************************************************************
   * Get an online player by name, or null.
   **********************************************************************/
  public Player getPlayerExact( String name )
  {
    for ( Player player : onlinePlayers.values( ) ) {

      if ( player.getName( ).equals( name ) )
        return player;

    }

    return null;
  }

  /**********************************************************************
   * Get a player online or not; one the server never saw has no name.
   **********************************************************************/
  public OfflinePlayer getOfflinePlayer( UUID uid )
  {
    OfflinePlayer player = knownPlayers.get( uid );

    if ( player == null )
      player = ( ) -> null;

    return player;
  }

  /**********************************************************************
   * A player joins: known from then on, online until quit.
   **********************************************************************/
  public Player join( String name )
  {
    Player player = new Player( name , out );
    knownPlayers.putIfAbsent( player.getUniqueId( ) , player );
    player = knownPlayers.get( player.getUniqueId( ) );
    onlinePlayers.put( player.getUniqueId( ) , player );
    return player;
  }

  /**********************************************************************
   * A player quits, and stays known.
   **********************************************************************/
  public void quit( Player player )
  {
    onlinePlayers.remove( player.getUniqueId( ) );
    return;
  }

}
