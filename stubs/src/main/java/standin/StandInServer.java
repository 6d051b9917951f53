// Stand-in for a Bukkit server, which no registry here serves: it loads a plug-in jar the way a
// server does (plugin.yml, main class, onEnable), fires the events that the plug-in handles, routes
// its commands, runs scheduled tasks each tick, and plays each job from console lines. Worlds are
// maps of blocks and players are names: there is no game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer
{

  private final PrintStream out;
  private final Server server;
  private final CommandSender console;
  private JavaPlugin plugin = null;
  private Map<String, Map<String, Object>> commands = null;

  /**********************************************************************
   * A server with no plug-in yet, printing what happens to out.
   **********************************************************************/
  public StandInServer( PrintStream out )
  {
    this.out = out;
    server = new Server( out );
    console = message -> out.println( "[CONSOLE] " + message );
  }

  /**********************************************************************
   * Start with the plug-in jar given first, then play console lines from standard input until stop
   * or its end.
   **********************************************************************/
  public static void main( String[ ] args ) throws Exception
  {
    StandInServer standIn = new StandInServer( System.out );
    standIn.load( new File( args[ 0 ] ) );
    System.out.println( "Done. Lines: join, quit, op, hold, place, sleep, chat, tick, stop; " +
        "any other line is a console command." );
    BufferedReader in = new BufferedReader( new InputStreamReader( System.in , StandardCharsets.UTF_8 ) );
    String line = in.readLine( );

    while ( line != null && standIn.run( line ) )
      line = in.readLine( );

    return;
  }

  /**********************************************************************
   * Load a plug-in from its jar by its plugin.yml, hand it the server and its description, and
   * enable it.
   **********************************************************************/
  @SuppressWarnings( "unchecked" )
  public void load( File jar ) throws Exception
  {
    URLClassLoader loader = new URLClassLoader( new URL[ ] { jar.toURI( ).toURL( ) } ,
        getClass( ).getClassLoader( ) );
    Map<String, Object> description = null;

    try (InputStream yml = loader.findResource( "plugin.yml" ).openStream( )) {
      description = new Yaml( ).load( yml );
    }

    plugin = (JavaPlugin) loader.loadClass( (String) description.get( "main" ) )
        .getDeclaredConstructor( ).newInstance( );
    plugin.init( server , new PluginDescriptionFile( (String) description.get( "name" ) ) );
    commands = (Map<String, Map<String, Object>>) description.get( "commands" );
    out.println( "Enabling " + description.get( "name" ) + " " + description.get( "version" ) );
    plugin.onEnable( );
    return;
  }

  /**********************************************************************
   * Play one console line; false once it is stop.
   **********************************************************************/
  public boolean run( String line )
  {
    String[ ] words = line.trim( ).split( "\\s+" );

    try {

      switch ( words[ 0 ] ) {
        case "join":
          out.println( server.join( words[ 1 ] ).getName( ) + " joined the game." );
          break;
        case "quit":
          server.quit( player( words[ 1 ] ) );
          out.println( words[ 1 ] + " left the game." );
          break;
        case "op":
          player( words[ 1 ] ).setOp( true );
          out.println( words[ 1 ] + " is an op." );
          break;
        case "hold":
          hold( player( words[ 1 ] ) , Material.valueOf( words[ 2 ].toUpperCase( ) ) ,
              words.length > 3 && words[ 3 ].equals( "off" ) );
          break;
        case "place":
          place( player( words[ 1 ] ) , block( words ) , Material.valueOf( words[ 6 ].toUpperCase( ) ) );
          break;
        case "sleep":
          sleep( player( words[ 1 ] ) , block( words ) );
          break;
        case "chat":
          chat( player( words[ 1 ] ) , line.trim( ).split( "\\s+" , 3 )[ 2 ] );
          break;
        case "tick":
          int ticks = Integer.parseInt( words[ 1 ] );

          for ( int tick = 0 ; tick < ticks ; ++tick )
            server.getScheduler( ).tick( );

          out.println( ticks + " ticks passed." );
          break;
        case "stop":
          return false;
        case "":
          break;
        default:
          dispatch( console , line.trim( ) );
      }

    } catch (NumberFormatException oops) {
      out.println( "Not a number: " + oops.getMessage( ) );
    } catch (IllegalArgumentException oops) {
      out.println( oops.getMessage( ) );
    } catch (ArrayIndexOutOfBoundsException oops) {
      out.println( "Too few words: " + line );
    }

    return true;
  }

  /**********************************************************************
   * Get an online player by name.
   **********************************************************************/
  private Player player( String name )
  {
    Player player = server.getPlayerExact( name );

    if ( player == null )
      throw new IllegalArgumentException( "No player named " + name + " is online." );

    return player;
  }

  /**********************************************************************
   * Get the block that words 2 to 5 name: world, X, Y, Z.
   **********************************************************************/
  private Block block( String[ ] words )
  {
    int x = Integer.parseInt( words[ 3 ] );
    int y = Integer.parseInt( words[ 4 ] );
    int z = Integer.parseInt( words[ 5 ] );
    return new Block( server.createWorld( words[ 2 ] ) , x , y , z );
  }

  /**********************************************************************
   * Tell where a block is.
   **********************************************************************/
  private String where( Block block )
  {
    Location location = block.getLocation( );
    return "'" + location.getWorld( ).getName( ) + "' (" + location.getBlockX( ) + ", " +
        location.getBlockY( ) + ", " + location.getBlockZ( ) + ")";
  }

  /**********************************************************************
   * Put an item in a player's main hand, or off hand.
   **********************************************************************/
  private void hold( Player player , Material type , boolean offHand )
  {
    if ( offHand )
      player.getInventory( ).setItemInOffHand( new ItemStack( type ) );
    else
      player.getInventory( ).setItemInMainHand( new ItemStack( type ) );

    out.println( player.getName( ) + " holds " + type + " in the " + ( offHand ? "off" : "main" ) + " hand." );
    return;
  }

  /**********************************************************************
   * A player places a block; a cancelled placement puts the old block back.
   **********************************************************************/
  private void place( Player player , Block block , Material type )
  {
    Material old = block.getType( );
    block.setType( type );
    BlockPlaceEvent event = new BlockPlaceEvent( block , player );
    server.getPluginManager( ).callEvent( event );

    if ( event.isCancelled( ) ) {
      block.setType( old );
      out.println( "The placement was cancelled: " + where( block ) + " is " + old + " again." );
    } else
      out.println( player.getName( ) + " placed " + type + " at " + where( block ) + "." );

    return;
  }

  /**********************************************************************
   * A player enters the bed at a block.
   **********************************************************************/
  private void sleep( Player player , Block block )
  {
    if ( ! block.getType( ).name( ).endsWith( "_BED" ) )
      out.println( "There is no bed at " + where( block ) + "." );
    else {
      PlayerBedEnterEvent event = new PlayerBedEnterEvent( player , block );
      server.getPluginManager( ).callEvent( event );
      out.println( player.getName( ) + ( event.isCancelled( ) ? " does not sleep." : " sleeps." ) );
    }

    return;
  }

  /**********************************************************************
   * A player types a line: a command when it starts with a slash.
   **********************************************************************/
  private void chat( Player player , String text )
  {
    if ( text.startsWith( "/" ) )
      dispatch( player , text.substring( 1 ) );
    else
      out.println( "<" + player.getName( ) + "> " + text );

    return;
  }

  /**********************************************************************
   * Route a command that plugin.yml declares to the plug-in, with the label as typed; show its usage
   * when the plug-in returns false.
   **********************************************************************/
  private void dispatch( CommandSender sender , String text )
  {
    String[ ] words = text.split( "\\s+" );
    Map<String, Object> command = commands.get( words[ 0 ].toLowerCase( ) );

    if ( command == null )
      sender.sendMessage( "Unknown command: " + words[ 0 ] );
    else
    if ( ! plugin.onCommand( sender , new Command( ) , words[ 0 ] ,
        Arrays.copyOfRange( words , 1 , words.length ) ) )
      sender.sendMessage( String.valueOf( command.get( "usage" ) ).replace( "<command>" , words[ 0 ] ) );

    return;
  }

}
