// Stand-in for the Bukkit server API: org.bukkit.entity.Player. What it is sent and shown is
// printed with its name, so a run can be read.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer
{

  private final String name;
  private final PrintStream out;
  private final PlayerInventory inventory = new PlayerInventory( );
  private boolean op = false;

  /**********************************************************************
   * A player by name, printing to out.
   **********************************************************************/
  public Player( String name , PrintStream out )
  {
    this.name = name;
    this.out = out;
  }

  /**********************************************************************
   * Get the offline-mode UUID, made from the name.
   **********************************************************************/
  public UUID getUniqueId( )
  {
    return UUID.nameUUIDFromBytes( ( "OfflinePlayer:" + name ).getBytes( StandardCharsets.UTF_8 ) );
  }

  /**********************************************************************
   * Get the name.
   **********************************************************************/
  public String getName( )
  {
    return name;
  }

  /**********************************************************************
   * Tell if the player is an op.
   **********************************************************************/
  public boolean isOp( )
  {
    return op;
  }

  /**********************************************************************
   * Make the player an op or not.
   **********************************************************************/
  public void setOp( boolean op )
  {
    this.op = op;
  }

  /**********************************************************************
   * Get the inventory.
   **********************************************************************/
  public PlayerInventory getInventory( )
  {
    return inventory;
  }

  /**********************************************************************
   * Send a message: printed with the player's name.
   **********************************************************************/
  public void sendMessage( String message )
  {
    out.println( "[" + name + "] " + message );
  }

  /**********************************************************************
   * Show particles to this player alone: printed with the player's name.
   **********************************************************************/
  public void spawnParticle( Particle particle , Location location , int count , double offsetX ,
      double offsetY , double offsetZ , double extra )
  {
    out.println( "[" + name + "] sees " + count + " " + particle + " in '" + location.getWorld( ).getName( ) +
        "' at (" + location.getX( ) + ", " + location.getY( ) + ", " + location.getZ( ) + ")" );
  }

}
