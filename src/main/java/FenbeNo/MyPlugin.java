/*
 * Keeps one claimed bed position per player in an SQLite table and cancels bed placement or
 * sleeping that touches someone else's claim on a Bukkit server. onEnable stores the plugin
 * description, logger and database file name in static fields that every logging and SQL helper
 * reads, then creates the table. Both event handlers hex-encode the player's UUID and look up the
 * owner of the block and its eight same-height neighbours through getBedPlayerByLocation.
 * Depending on what they find, they cancel the event, allow it, or replace the player's row with
 * the new position. Each SQL helper opens its own connection through sqlOpen and closes it in a
 * finally block, so no connection outlives a call. The bed command reports the caller's claim,
 * marks it with particles through the self-rescheduling particleClock, and lists every claim for
 * an op holding a stick.
 */
package FenbeNo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPlugin extends JavaPlugin implements Listener, CommandExecutor
{

  /**
   * Shared by every method that logs. It is set in onEnable, so the SQL helpers and handlers
   * depend on onEnable having run first.
   */
  private static Logger logger = null;
  /**
   * Supplies the plugin name used as the bracketed prefix of every log line and of the console
   * reply in onCommand.
   */
  private static PluginDescriptionFile pdfFile = null;

  /**
   * File name passed into the SQLite JDBC URL. With no directory part, the file is resolved
   * against the server process's working directory.
   */
  private static String dbName = null;

  /**
   * Order matters here: pdfFile and logger must be set before sqlInit, because the error paths of
   * every SQL helper dereference both.
   */
  public void onEnable( )
  {
    pdfFile = getDescription( );
    // Registers this object for the two @EventHandler methods below. Bukkit finds them by the
    // annotation, not by their names.
    getServer( ).getPluginManager( ).registerEvents( this , this );
    logger = Logger.getLogger( "Minecraft" );
    dbName = "Bedkeeper.db";

    // Runs on each enable. The create statement is guarded by "if not exists", so a restart keeps
    // earlier claims.
    sqlInit( dbName );

    return;
  }

  /**********************************************************************
   * Create bed table
   **********************************************************************/
  private void sqlInit( String dbName )

  {
    // If sqlOpen fails it returns null, prepareStatement then throws, and the catch below logs it.
    // The table is then not created.
    Connection connection = sqlOpen( dbName );
    PreparedStatement statement = null;

    try {
      // Coordinates are stored as whole block numbers. world holds the ampEncode form of the world
      // name and player holds the hexEncode form of the UUID string. SQLite does not enforce the
      // declared varchar lengths, so longer values are kept whole.
      statement = connection.prepareStatement( "create table if not exists bed " +
          "(world varchar(16), locx long, locy int, locz long, player varchar(255));  " );
      // sqlUpdate logs its own SQL failures, so an error in the create statement is reported there
      // rather than by the catch below.
      sqlUpdate( connection , statement );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    } finally {
      // sqlClose ignores a null connection, so this step adds no second error when opening failed.
      sqlClose( connection );
    }

    return;
  }

  /**********************************************************************
   * Open SQL database
   **********************************************************************/
  private Connection sqlOpen( String dbNname )

  {
    // Returns null on any failure after logging it. Every caller keeps its later prepareStatement
    // call inside its own try, where a null connection surfaces as an exception and is logged.
    Connection connection = null;

    try {
      // Loading the driver class by name registers the SQLite driver with DriverManager. Without
      // that library on the class path, this throws ClassNotFoundException.
      Class.forName( "org.sqlite.JDBC" );
      // The URL reads the static dbName field, so every call opens the same file that onEnable
      // named.
      connection = DriverManager.getConnection( "jdbc:sqlite:" + dbName );
    } catch (ClassNotFoundException oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "You need the SQLite JBDC library.  DuckDuckGo it. " );
      oops.printStackTrace( System.err );
    } catch (SQLException oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "SQL Exception: '" + oops.getErrorCode( ) + "'. " );
      oops.printStackTrace( );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    }

    return connection;
  }

  /**********************************************************************
   * SQL query
   **********************************************************************/
  private ResultSet sqlQuery( Connection connection , PreparedStatement statement )

  {
    // Stays null when execution fails. Callers test for null before calling next.
    ResultSet data = null;

    try {
      // The result set depends on the caller's connection, so the caller must read it before
      // sqlClose runs in its finally block.
      data = statement.executeQuery( );
    } catch (SQLException oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "SQL Exception: '" + oops.getErrorCode( ) + "'. " );
      oops.printStackTrace( );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    }

    return data;
  }

  /**********************************************************************
   * SQL update
   **********************************************************************/
  private void sqlUpdate( Connection connection , PreparedStatement statement )

  {

    try {
      // Failures are logged and swallowed here. As a result, insertBed, deleteBedByPlayer and
      // sqlInit cannot tell their callers whether the change was written.
      statement.executeUpdate( );
    } catch (SQLException oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "SQL Exception: '" + oops.getErrorCode( ) + "'. " );
      oops.printStackTrace( );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    }

    return;
  }

  /**********************************************************************
   * SQL close
   **********************************************************************/
  private void sqlClose( Connection connection )

  {

    // Null arrives when sqlOpen failed, and closing is then skipped.
    if (connection != null) {

      try {
        // Called from every finally block, so each helper's connection is released whether or not
        // its work succeeded.
        connection.close( );
      } catch (SQLException oops) {
        logger.severe( "[" + pdfFile.getName( ) + "] " +
            "SQL Exception: '" + oops.getErrorCode( ) + "'. " );
        oops.printStackTrace( );
      } catch (Exception oops) {
        logger.severe( "[" + pdfFile.getName( ) + "] " +
            "Exception: '" + oops.getMessage( ) + "'. " );
        oops.printStackTrace( System.err );
      }

    }

    return;
  }

  /**********************************************************************
   * SQL, get bed location by player.
   **********************************************************************/
  private Location getBedLocationByPlayer( String playerId )

  {

    // Returns the stored block position of the player's claim, or null when there is no row or any
    // step fails. playerId must be in hexEncode form to match the stored column.
    Connection connection = sqlOpen( dbName );

    Location location = null;

    try {
      PreparedStatement statement = connection.prepareStatement( "select * from bed " +
          "where player=?; " );
      statement.setString( 1 , playerId );
      ResultSet data = sqlQuery( connection , statement );

      // Only the first row is read. The claim paths delete the player's rows before inserting, so
      // one row per player is expected.
      if ( data != null && data.next( ) ) {
        // The world starts null and is filled in next. A world that is not loaded yields null from
        // getWorld, which leaves the location without a world.
        location = new Location( null , 0 , 0 , 0 );
        // World names are stored encoded, so ampDecode restores the real name before the lookup.
        // For example, "my&space;world" becomes "my world".
        location.setWorld( getServer( ).getWorld( ampDecode( data.getString( "world" ) ) ) );
        // The coordinates come back as whole numbers, so the location sits on the block's corner.
        // onCommand later shifts a copy to the block's centre for particles.
        location.setX( data.getLong( "locx" ) );
        location.setY( data.getInt( "locy" ) );
        location.setZ( data.getLong( "locz" ) );
      }

    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    } finally {
      sqlClose( connection );
    }

    return location;
  }

  /**********************************************************************
   * SQL, get bed player by location.
   **********************************************************************/
  private String getBedPlayerByLocation( Location location )

  {
    // Returns the hex-encoded owner of the claim stored at exactly this block, or null when none
    // exists or a step fails.
    String playerId = null;
    Connection connection = sqlOpen( dbName );

    try {
      PreparedStatement statement = connection.prepareStatement( "select * from bed " +
          "where world=? and locx=? and locy=? and locz=?; " );
      // The world name is encoded the same way as in insertBed, so string equality in the where
      // clause matches the stored value.
      statement.setString( 1 , ampEncode( location.getWorld( ).getName( ) ) );
      // Block coordinates are floored, so any point inside the block finds the same row. An x of
      // 10.7 queries 10, and an x of -0.3 queries -1.
      statement.setLong( 2 , location.getBlockX( ) );
      statement.setInt( 3 , location.getBlockY( ) );
      statement.setLong( 4 , location.getBlockZ( ) );
      ResultSet data = sqlQuery( connection , statement );

      // If several rows share a position, only the first one read is used.
      if ( data != null && data.next( ) )
        playerId = data.getString( "player" );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    } finally {
      sqlClose( connection );
    }

    return playerId;
  }

  /**********************************************************************
   * SQL, insert bed into database 
   **********************************************************************/
  private void insertBed( Location location , String playerId )
  // Insert bed into database.
  {
    // Adds a row without checking for an existing one. Callers delete the player's previous row
    // first to keep a single claim per player.
    Connection connection = sqlOpen( dbName );

    try {
      PreparedStatement statement = connection.prepareStatement( "insert into bed " +
          "values(?, ?, ?, ?, ?); " );
      // Values are bound as parameters in the table's column order: world, x, y, z, player.
      statement.setString( 1 , ampEncode( location.getWorld( ).getName( ) ) );
      statement.setLong( 2 , location.getBlockX( ) );
      statement.setInt( 3 , location.getBlockY( ) );
      statement.setLong( 4 , location.getBlockZ( ) );
      statement.setString( 5 , playerId );
      sqlUpdate( connection , statement );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    } finally {
      sqlClose( connection );
    }

    return;
  }

  /**********************************************************************
   * SQL, delete a bed from database based on what player claimed it 
   **********************************************************************/
  private void deleteBedByPlayer( String playerId )
  // Delete bed from database based on what player claimed it.
  {
    // Removes every row for this player. This is how a new claim replaces the old one.
    Connection connection = sqlOpen( dbName );

    try {
      PreparedStatement statement = connection.prepareStatement( "delete from bed " +
          "where player=?; " );
      statement.setString( 1 , playerId );
      sqlUpdate( connection , statement );
    } catch (Exception oops) {
      logger.severe( "[" + pdfFile.getName( ) + "] " +
          "Exception: '" + oops.getMessage( ) + "'. " );
      oops.printStackTrace( System.err );
    } finally {
      sqlClose( connection );
    }

    return;
  }

  /**********************************************************************
   * Listen for block place events.
   **********************************************************************/
  @EventHandler( priority = EventPriority.LOW )
  public void blockPlaceEventHandler( BlockPlaceEvent event )

  {

    // Skips events already cancelled by earlier listeners. At LOW priority this handler runs
    // early, so listeners at higher priorities may still change its decision.
    if ( ! event.isCancelled( ) && event.getPlayer( ) != null ) {
      Block block = event.getBlock( );

      // Only bed blocks are handled. Any other block placement passes through untouched.
      if ( isBed( block ) ) {
        Player eventPlayer = event.getPlayer( );
        // The UUID string has 36 characters and each becomes two hex digits, so the stored ID is
        // "#" followed by 72 digits. For example, "4" becomes 34 and "-" becomes 2d.
        String eventPlayerId = hexEncode( eventPlayer.getUniqueId( ).toString( ) );
        // The placed block itself is not looked up. Only the eight neighbours at the same height
        // decide whether placement is allowed.
        Location eventBedLocation = event.getBlock( ).getLocation( );
        String adjacentBedPlayerId = null;
        // Once a neighbour with a recorded owner is found, claimed skips the remaining checks and
        // the final claim step. The first owned neighbour in the order below therefore decides the
        // outcome.
        boolean claimed = false;
        Location adjacentBedLocation = null;

        // Adjacent check, northwest.
        if ( ! claimed ) {
          // For a bed placed at (10, 64, -5), this checks (9, 64, -6): one block toward negative x
          // and negative z.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) - 1 );

          // The world is fetched from the server by its UID before the block is read. A neighbour
          // that is not a bed is skipped without any database query.
          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            // A bed block with no row, such as an unclaimed bed, leaves claimed false, and the
            // search moves on to the next neighbour.
            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              // Ownership is compared on the hex IDs. A match allows placement and records
              // nothing, so the player's row keeps pointing at the earlier block.
              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                // opStick is true only for an op holding a stick. So this branch means a non-op,
                // the next one means an op with no stick in either hand, and the final else means
                // an op holding one.
                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  // Cancelling stops the block from being placed, and no database row changes.
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, west.
        if ( ! claimed ) {
          // For the (10, 64, -5) example, this checks (9, 64, -5), directly toward negative x.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, southwest.
        if ( ! claimed ) {
          // For the same example, this is (9, 64, -4): negative x, positive z.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) + 1 );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, north.
        if ( ! claimed ) {
          // For the example, this is (10, 64, -6): same x, one step toward negative z.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) - 1 );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, south.
        if ( ! claimed ) {
          // For the example, this is (10, 64, -4): same x, one step toward positive z.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) + 1 );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, northeast.
        if ( ! claimed ) {
          // For the example, this is (11, 64, -6): positive x, negative z.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) - 1 );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, east.
        if ( ! claimed ) {
          // For the example, this is (11, 64, -5), directly toward positive x.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Adjacent check, southeast.
        if ( ! claimed ) {
          // For the example, this is (11, 64, -4), the last of the eight neighbours. Blocks above
          // or below are never examined.
          adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
              eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
              eventBedLocation.getZ( ) + 1 );

          if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
              .getBlockAt( adjacentBedLocation ) ) ) {

            adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

            if ( adjacentBedPlayerId != null ) {
              claimed = true;

              if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
                eventPlayer.sendMessage( "<BED> You make your bed bigger. " );
              else {

                if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You may not place a bed adjacent " +
                      "to someone else's bed. " );
                  event.setCancelled( true );
                } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                  eventPlayer.sendMessage( "<BED> You need to wield your OP stick " +
                      "to do that. " );
                  event.setCancelled( true );
                } else
                  eventPlayer.sendMessage( "<BED> OP makes someone else's bed bigger. " );

              }

            }

          }

        }

        // Claim bed.
        if ( ! claimed ) {
          // Reached only when no neighbour had an owner. The previous location is fetched only to
          // decide whether a delete is needed and which message to send.
          Location lastBedLocation = getBedLocationByPlayer( eventPlayerId );

          if ( lastBedLocation != null ) {
            // Deleting before inserting keeps at most one row per player. Reversing the order
            // would remove the row just written.
            deleteBedByPlayer( eventPlayerId );
            // Records the placed block's own coordinates, so a bed is claimed as soon as it is
            // placed.
            insertBed( eventBedLocation , eventPlayerId );
            eventPlayer.sendMessage( "<BED> You release your claim on your " +
                "previous bed and claim this bed. " );
          } else {
            insertBed( eventBedLocation , eventPlayerId );
            eventPlayer.sendMessage( "<BED> You place this bed abd claim it. " );
          }

        }

      }

    }

    return;
  }

  /**********************************************************************
   * Listen for player enter bed.
   **********************************************************************/
  @EventHandler( priority = EventPriority.LOW )
  public void playerBedEnter( PlayerBedEnterEvent event )

  {
    // Runs early at LOW priority and skips already-cancelled events, the same as the placement
    // handler.
    if ( ! event.isCancelled( ) && event.getPlayer( ) != null ) {
      String adjacentBedPlayerId = null;
      Location adjacentBedLocation = null;
      boolean claimed = false;
      Player eventPlayer = event.getPlayer( );
      // Uses the same hexEncode form as the placement handler, so IDs written by either path
      // compare equal.
      String eventPlayerId = hexEncode( event.getPlayer( ).getUniqueId( ).toString( ) );
      // Unlike placement, the clicked bed block itself is checked first, because it may carry the
      // claim directly.
      Location eventBedLocation = event.getBed( ).getLocation( );
      // Null means there is no row for this exact block. The neighbour checks then look for a
      // claim on an adjacent bed block.
      String bedOwnerPlayerId = getBedPlayerByLocation( eventBedLocation );

      // Ownership check, this bed.
      if ( bedOwnerPlayerId != null ) {
        claimed = true;

        // The owner may always sleep. Other players follow the same three-way op rule as in
        // placement.
        if ( eventPlayerId.equalsIgnoreCase( bedOwnerPlayerId ) )
          eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
        else {

          if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
            eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
            // Cancelling keeps the player out of the bed, and the stored claim is left unchanged.
            event.setCancelled( true );
          } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
            eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                "sleep in someone else's bed. " );
            event.setCancelled( true );
          } else
            eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

        }

      }

      // Adjacent check, northwest.
      if ( ! claimed ) {
        // Neighbour offsets and order match the placement handler. For a bed at (10, 64, -5), this
        // is (9, 64, -6).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) - 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          // A neighbour's owner counts as the owner of this bed too. A player therefore cannot
          // sleep in an unclaimed block next to someone else's claim without the op stick.
          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            // Owning the neighbour lets the player sleep, but no row is added for this block.
            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, west.
      if ( ! claimed ) {
        // For the example, this is (9, 64, -5).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, southwest.
      if ( ! claimed ) {
        // For the example, this is (9, 64, -4).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) - 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) + 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, north.
      if ( ! claimed ) {
        // For the example, this is (10, 64, -6).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) - 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, south.
      if ( ! claimed ) {
        // For the example, this is (10, 64, -4).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) + 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, northeast.
      if ( ! claimed ) {
        // For the example, this is (11, 64, -6).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) - 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, east.
      if ( ! claimed ) {
        // For the example, this is (11, 64, -5).
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Adjacent check, southeast.
      if ( ! claimed ) {
        // For the example, this is (11, 64, -4), the last neighbour checked before claiming.
        adjacentBedLocation = new Location( eventBedLocation.getWorld( ) ,
            eventBedLocation.getX( ) + 1 , eventBedLocation.getY( ) ,
            eventBedLocation.getZ( ) + 1 );

        if ( isBed( getServer( ).getWorld( adjacentBedLocation.getWorld( ).getUID( ) )
            .getBlockAt( adjacentBedLocation ) ) ) {

          adjacentBedPlayerId = getBedPlayerByLocation( adjacentBedLocation );

          if ( adjacentBedPlayerId != null ) {
            claimed = true;

            if ( eventPlayerId.equalsIgnoreCase( adjacentBedPlayerId ) )
              eventPlayer.sendMessage( "<BED> You sleep in your own bed. " );
            else {

              if ( ! opStick( eventPlayer ) && ! eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> Someone else has claimed this bed. " );
                event.setCancelled( true );
              } else if ( ! opStick( eventPlayer ) && eventPlayer.isOp( ) ) {
                eventPlayer.sendMessage( "<BED> You need to wield your OP stick to " +
                    "sleep in someone else's bed. " );
                event.setCancelled( true );
              } else
                eventPlayer.sendMessage( "<BED> OP sleeps in someone else's bed. " );

            }

          }

        }

      }

      // Claim bed.
      if ( ! claimed ) {
        // Reached only when neither this block nor any neighbour has an owner. Entering an
        // unclaimed bed therefore claims it and drops the player's previous claim.
        Location lastBedLocation = getBedLocationByPlayer( eventPlayerId );

        if ( lastBedLocation != null ) {
          // Uses the same delete-then-insert order as placement, keeping one row per player.
          deleteBedByPlayer( eventPlayerId );
          insertBed( eventBedLocation , eventPlayerId );
          eventPlayer.sendMessage( "<BED> You release your claim on your " +
              "previous bed and claim this bed. " );
        } else {
          insertBed( eventBedLocation , eventPlayerId );
          eventPlayer.sendMessage( "<BED> You claim this bed. " );
        }

      }

    }

    return;
  }

  /**********************************************************************
   * Tell if block is a bed.
   **********************************************************************/
  private boolean isBed( Block block )

  {

    // Matches the sixteen coloured bed materials. Any other material, including air, falls through
    // to false.
    if ( block.getType( ) == Material.BLACK_BED )
      return true;

    if ( block.getType( ) == Material.BLUE_BED )
      return true;

    if ( block.getType( ) == Material.BROWN_BED )
      return true;

    if ( block.getType( ) == Material.CYAN_BED )
      return true;

    if ( block.getType( ) == Material.GRAY_BED )
      return true;

    if ( block.getType( ) == Material.GREEN_BED )
      return true;

    if ( block.getType( ) == Material.LIGHT_BLUE_BED )
      return true;

    if ( block.getType( ) == Material.LIGHT_GRAY_BED )
      return true;

    if ( block.getType( ) == Material.LIME_BED )
      return true;

    if ( block.getType( ) == Material.MAGENTA_BED )
      return true;

    if ( block.getType( ) == Material.ORANGE_BED )
      return true;

    if ( block.getType( ) == Material.PINK_BED )
      return true;

    if ( block.getType( ) == Material.PURPLE_BED )
      return true;

    if ( block.getType( ) == Material.RED_BED )
      return true;

    if ( block.getType( ) == Material.WHITE_BED )
      return true;

    if ( block.getType( ) == Material.YELLOW_BED )
      return true;

    return false;
  }

  /**********************************************************************
   * Tell if player has OP stick.
   **********************************************************************/
  private boolean opStick( Player player )

  // Check whether player has op stick.
  {
    // Non-ops always get false, whatever they hold.
    boolean stick = false;

    if ( player.isOp( ) ) {

      // The main hand is tested first and the off hand only if the main hand holds something else.
      // Either one holding a stick is enough.
      if ( player.getInventory( ).getItemInMainHand( ).getType( ).equals( Material.STICK ) )
        stick = true;
      else
      if ( player.getInventory( ).getItemInOffHand( ).getType( ).equals( Material.STICK ) )
        stick = true;

    }

    return stick;
  }

  /**********************************************************************
   * Perform BED command.
   **********************************************************************/
  public boolean onCommand( CommandSender sender , Command command , String label , String[ ] args )

  {
    // This local flag shares the name of the opStick method and repeats its test, so the claim
    // listing below requires an op holding a stick.
    boolean opStick = false;
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet data = null;
    Player bedPlayer = null;
    OfflinePlayer offlinePlayer = null;
    String bedPlayerName = null;
    Location playerBedLocation = null;
    int count = 0;

    // Bukkit calls this for the plugin's commands. Only the label bed is handled, and any other
    // label returns false.
    if ( label.equalsIgnoreCase( "bed" ) ) {

      // The command needs a player, because it reads the sender's UUID and inventory and sends
      // particles to them.
      if ( sender instanceof Player ) {
        Player player = (Player) sender;

        if ( player.isOp( ) ) {

          if ( player.getInventory( ).getItemInMainHand( ).getType( ) == Material.STICK )
            opStick = true;
          else
          if ( player.getInventory( ).getItemInOffHand( ).getType( ) == Material.STICK )
            opStick = true;

        }

        // This connection serves only the op listing. getBedLocationByPlayer below opens and
        // closes its own.
        connection = sqlOpen( dbName );

        try {
          // The lookup returns a new Location object, so shifting it for particles changes no
          // stored data.
          playerBedLocation = getBedLocationByPlayer( hexEncode( player.getUniqueId( ).toString( ) ) );

          if ( playerBedLocation != null ) {
            // Only x and z are shown in the message; y is left out.
            player.sendMessage( "<BED> Your bed is in world '" + playerBedLocation.getWorld( ).getName( ) + "' " +
                "at location (" + playerBedLocation.getBlockX( ) + ", " + playerBedLocation.getBlockZ( ) + "). " );
            List<Location> particleList = new ArrayList<Location>( );
            //  Map from block to spawning location
            playerBedLocation.setX( playerBedLocation.getX( ) + 0.5 );
            // Together with the x shift above, these move the point from the block's corner to its
            // centre, 1.5 blocks up. A bed at (10, 64, -5) gives (10.5, 65.5, -4.5).
            playerBedLocation.setY( playerBedLocation.getY( ) + 1.5 );
            playerBedLocation.setZ( playerBedLocation.getZ( ) + 0.5 );
            particleList.add( playerBedLocation );
            // The list holds one location. It is turned into an array because particleTick loops
            // over any number of points.
            Location[ ] particleLocation = new Location[particleList.size( )];
            particleList.toArray( particleLocation );
            // Sixty steps 10 ticks apart show the marker for 600 ticks, which is 30 seconds at the
            // normal rate of 20 ticks per second.
            particleClock( player , particleLocation , 60 );
          } else
            player.sendMessage( "<BED> You have not claimed a bed; you should do so before you die. " );

          if ( opStick ) {
            // Rows are sorted by the hex ID, so the listing follows encoded UUID order rather than
            // player names.
            statement = connection.prepareStatement( "select * from bed order by player; " );
            data = sqlQuery( connection , statement );
            count = 0;

            // If sqlQuery returned null, next throws here, and the catch below logs it.
            while (data.next( )) {
              bedPlayerName = null;
              // hexDecode turns the stored "#"-prefixed digits back into the 36-character UUID
              // string. Malformed data makes fromString throw, which ends the listing through the
              // catch below.
              UUID uuid = UUID.fromString( hexDecode( data.getString( "player" ) ) );
              // getPlayer by UUID returns null for players who are not online. In that case the
              // offline lookup supplies the name instead.
              bedPlayer = getServer( ).getPlayer( uuid );
              // Online player check.

              if ( bedPlayer != null ) // Online.
                bedPlayerName = bedPlayer.getName( );
              else { // Offline.
                offlinePlayer = getServer( ).getOfflinePlayer( uuid );

                if ( offlinePlayer != null )
                  bedPlayerName = offlinePlayer.getName( );

              }

              // Rows whose name cannot be resolved print nothing but are still counted.
              if ( bedPlayerName != null )
                player.sendMessage( "<BED> Player '" + bedPlayerName + "' claimed a " +
                    "bed at location (" + data.getLong( "locx" ) + ", " + data.getLong( "locz" ) + "). " );
              // count therefore stays 0 only when the table has no rows at all.
              ++count;
            }

            if ( count == 0 )
              player.sendMessage( "<BED> No beds have been claimed. " );

          }

          // True tells Bukkit the command was handled, so no usage text is shown. The finally
          // block still closes the connection before the method returns.
          return true;
        } catch (Exception oops) {
          logger.severe( "[" + pdfFile.getName( ) + "] " +
              "Exception: '" + oops.getMessage( ) + "'. " );
          oops.printStackTrace( System.err );
          // Errors are logged, and the command is still reported as handled.
          return true;
        } finally {
          sqlClose( connection );
        }

      } else
        sender.sendMessage( "[" + pdfFile.getName( ) + "] " +
            "This command can only be issued by a player in the game. " );

      // Reached after the console reply, so console senders also get true.
      return true;
    }

    // False for any other label lets Bukkit show its usage message.
    return false;
  }

  /**********************************************************************
   * Perform a particle clock.
   **********************************************************************/
  private void particleClock( Player player , Location[ ] particleLocation , int count )

  {

    // Each run draws one frame and schedules the next run with count lowered by one. A count of 60
    // yields 60 frames, and a count of 0 or less draws nothing.
    if ( count > 0 ) {

      // The task is scheduled on the main server thread with a 10-tick delay, so the first frame
      // appears half a second after the call.
      getServer( ).getScheduler( ).scheduleSyncDelayedTask( this , new Runnable( ) {

        @Override
        public void run() {
          // Drawing comes before rescheduling, and each new task is created from inside the
          // running one, so no loop or shared counter is needed.
          particleTick( player , particleLocation );
          particleClock( player , particleLocation , count - 1 );
        }

      } , 10 );

    }

    return;
  }

  /**********************************************************************
   * Perform a particle tick.
   **********************************************************************/
  private void particleTick( Player player , Location[ ] particleLocation )

  {

    // Sends one firework spark to each location with zero spread and zero speed. Calling
    // spawnParticle on a Player shows the particle to that player only.
    for ( int particleIndex = 0 ; particleIndex < particleLocation.length ; ++particleIndex ) {
      player.spawnParticle( Particle.FIREWORKS_SPARK , particleLocation[ particleIndex ] , 1 , 0 , 0 , 0 , 0 );
    }

    return;
  }

  /**********************************************************************
   * Encode delimiters.
   **********************************************************************/
  private String ampEncode( String string )

  {
    // Replaces thirteen punctuation and space characters with named entities; "&" itself is not
    // encoded. For example, "my world (2)" becomes "my&space;world&space;&lparen;2&rparen;". The
    // entities contain none of the replaced characters, so later steps never re-encode earlier
    // output.
    string = findReplace( string , "<" , "&lt;" );
    string = findReplace( string , ">" , "&gt;" );
    string = findReplace( string , "(" , "&lparen;" );
    string = findReplace( string , ")" , "&rparen;" );
    string = findReplace( string , "'" , "&apost;" );
    string = findReplace( string , "\"" , "&quote;" );
    string = findReplace( string , "\\" , "&bslash;" );
    string = findReplace( string , "/" , "&slash;" );
    string = findReplace( string , " " , "&space;" );
    string = findReplace( string , "," , "&comma;" );
    string = findReplace( string , "%" , "&percent;" );
    string = findReplace( string , "-" , "&ndash;" );
    string = findReplace( string , "?" , "&quest;" );
    return string;
  }

  /**********************************************************************
   * Decode delimiters.
   **********************************************************************/
  private String ampDecode( String string )

  {
    // Reverses ampEncode one entity at a time. For example, "&lparen;2&rparen;" becomes "(2)"
    // again.
    string = findReplace( string , "&lt;" , "<" );
    string = findReplace( string , "&gt;" , ">" );
    string = findReplace( string , "&lparen;" , "(" );
    string = findReplace( string , "&rparen;" , ")" );
    string = findReplace( string , "&apost;" , "'" );
    string = findReplace( string , "&quote;" , "\"" );
    string = findReplace( string , "&bslash;" , "\\" );
    string = findReplace( string , "&slash;" , "/" );
    string = findReplace( string , "&space;" , " " );
    string = findReplace( string , "&comma;" , "," );
    string = findReplace( string , "&percent;" , "%" );
    string = findReplace( string , "&ndash;" , "-" );
    string = findReplace( string , "&quest;" , "?" );
    return string;
  }

  /**********************************************************************
   * Find and replace substrings
   **********************************************************************/
  private String findReplace( String string , String find , String replace )

  {
    // Replaces every occurrence by rescanning from the start after each replacement. The loop ends
    // only when replace does not itself contain find and find is not empty, and every pair used by
    // ampEncode and ampDecode meets both conditions.
    boolean finding = false;
    int stringIx = 0;

    finding = true;

    while (finding) {
      stringIx = string.indexOf( find );

      // The branches splice around the first match. A whole-string match returns replace alone. A
      // match at the start joins replace to the tail. A middle match puts replace between the text
      // before and after it, so "a b" with find " " at index 1 gives "a" + "&space;" + "b".
      if ( stringIx >= 0 ) {

        if ( stringIx == 0 && stringIx + find.length( ) >= string.length( ) )
          string = replace;
        else
        if ( stringIx == 0 )
          string = replace + string.substring( find.length( ) , string.length( ) );
        else
        if ( stringIx + find.length( ) > string.length( ) )
          string = string.substring( 0 , stringIx - 1 ) + replace;
        else
          string = string.substring( 0 , stringIx ) + replace + string.substring( stringIx + find.length( ) , string.length( ) );

      } else
        finding = false;

    }

    return string;
  }

  /**********************************************************************
   * Hex encode a string.
   **********************************************************************/
  private static String hexEncode(String textValue) {
    // Each char becomes its hex code without padding. Every character of a UUID string is "-", a
    // digit, or a lowercase letter a to f, with codes 2d, 30 to 39 and 61 to 66, so each yields
    // exactly the two digits that hexDecode reads.
    char[ ] chars = textValue.toCharArray( );
    String hex = "#";

    for (int ix = 0; ix < chars.length; ++ix) {
      try {
        hex += Integer.toHexString( chars[ix] );
      } catch (Exception oops) {
        return "#00";
      }

    }

    return hex;
  }

  /**********************************************************************
   * Hex decode a string.
   **********************************************************************/
  private static String hexDecode(String hexValue) {
    // Returns an empty string for input without the leading "#". A parse failure or a trailing
    // lone digit returns a single space instead of partial text.
    String textValue = "";

    if (hexValue.startsWith("#")) {

      // Starting at 1 skips the "#". For "#34", the loop reads "34", which is code 52 and gives
      // the character "4".
      for (int ix = 1; ix < hexValue.length(); ix += 2) {
        try {
          textValue += (char) Integer.parseInt(hexValue.substring(ix, ix + 2), 16);
        } catch (Exception oops) {
          return " ";
        }

      }

    }

    return textValue;
  }

}
