/*
 * Drives MyPlugin through StandInServer console lines and checks both what players are told and
 * the rows left in the SQLite bed table. Before each test the Bedkeeper.db file is deleted and a
 * new server loads the plug-in, so no claims carry over between tests. play clears the shared
 * buffer, runs its lines in order and returns only what they printed; assertSays then looks for
 * whole printed lines. rows reads the table over JDBC. Calling start a second time builds a new
 * server over the same DB file, which is how the tests check that claims persist.
 */
package FenbeNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Each job of MyPlugin, played from console lines on the stand-in server, which loads the plug-in
 * by its plugin.yml, from an empty DB in the working directory (target/test-run).
 */
class MyPluginTest
{

  /**
   * One buffer serves every server built in a test. play resets it, so each result holds only the
   * lines from that call.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream( );
  /**
   * Replaced by each call to start; the previous server is simply dropped.
   */
  private StandInServer server = null;

  /**********************************************************************
   * Start on an empty DB.
   **********************************************************************/
  @BeforeEach
  void emptyDB( ) throws Exception
  {
    // The path is relative, so it resolves against the working directory. The plug-in then starts
    // with no DB file at all.
    Files.deleteIfExists( Path.of( "Bedkeeper.db" ) );
    start( );
  }

  /**********************************************************************
   * Start a server with the plug-in.
   **********************************************************************/
  private void start( ) throws Exception
  {
    // Autoflush is on, so each println reaches the buffer before play reads it.
    server = new StandInServer( new PrintStream( output , true ) );
    // The plugin.path system property must be set; new File(null) throws NullPointerException.
    server.load( new File( System.getProperty( "plugin.path" ) ) );
  }

  /**********************************************************************
   * Play console lines; give what they printed.
   **********************************************************************/
  private String play( String... lines )
  {
    output.reset( );

    for ( String line : lines )
      server.run( line );

    return output.toString( );
  }

  /**********************************************************************
   * Assert that a run printed each of the lines.
   **********************************************************************/
  private static void assertSays( String printed , String... lines )
  {
    // Adding "\n" makes a match end where a printed line ends. A prefix of a longer line does not
    // pass, and the trailing spaces in expected messages must match exactly.
    for ( String line : lines )
      assertTrue( printed.contains( line + "\n" ) , "missing '" + line + "' in:\n" + printed );
  }

  /**********************************************************************
   * The rows of the bed table as "world x y z".
   **********************************************************************/
  private static List<String> rows( ) throws Exception
  {
    List<String> rows = new ArrayList<String>( );

    // Each call opens its own connection. Try-with-resources closes the result set and the
    // connection together.
    try (Connection connection = DriverManager.getConnection( "jdbc:sqlite:Bedkeeper.db" );
        ResultSet data = connection.createStatement( ).executeQuery( "select * from bed" )) {

      // There is no order by, so the lists compared in the tests depend on the order SQLite
      // returns rows.
      while ( data.next( ) )
        rows.add( data.getString( "world" ) + " " + data.getLong( "locx" ) + " " +
            data.getInt( "locy" ) + " " + data.getLong( "locz" ) );

    }

    return rows;
  }

  @Test
  void enablingCreatesTheBedTableAndKeepsClaimsOnTheNextStart( ) throws Exception
  {
    // Right after enabling, the table exists but is empty. The select would fail if the table were
    // missing.
    assertEquals( List.of( ) , rows( ) );
    play( "join Alice" , "place Alice w 3 64 -7 RED_BED" );
    start( );
    // The new server has no world until a line names it.
    assertSays( play( "join Alice" , "place Alice w 9 64 9 STONE" , "chat Alice /bed" ) ,
        "[Alice] <BED> Your bed is in world 'w' at location (3, -7). " );
  }

  @Test
  void placingABedClaimsItAndASecondBedMovesTheClaim( ) throws Exception
  {
    assertSays( play( "join Alice" , "place Alice w 0 64 0 RED_BED" ) ,
        "[Alice] <BED> You place this bed abd claim it. " , "Alice placed RED_BED at 'w' (0, 64, 0)." );
    assertEquals( List.of( "w 0 64 0" ) , rows( ) );
    assertSays( play( "place Alice w 10 64 10 BLUE_BED" ) ,
        "[Alice] <BED> You release your claim on your previous bed and claim this bed. " );
    assertEquals( List.of( "w 10 64 10" ) , rows( ) );
    // A non-bed block is placed silently and leaves the claim where it was.
    assertFalse( play( "place Alice w 20 64 20 STONE" ).contains( "<BED>" ) );
    assertEquals( List.of( "w 10 64 10" ) , rows( ) );
  }

  @Test
  void aBedBesideAnotherPlayersClaimStandsOnlyForItsOwnerOrAnOpWithAStick( ) throws Exception
  {
    play( "join Alice" , "join Bob" , "join Carol" , "op Carol" , "place Alice w 0 64 0 RED_BED" );
    // (1, 64, 1) touches (0, 64, 0) only diagonally, yet it counts as adjacent to Alice's bed.
    assertSays( play( "place Bob w 1 64 1 RED_BED" ) ,
        "[Bob] <BED> You may not place a bed adjacent to someone else's bed. " ,
        "The placement was cancelled: 'w' (1, 64, 1) is AIR again." );
    assertSays( play( "place Alice w 0 64 1 RED_BED" ) ,
        "[Alice] <BED> You make your bed bigger. " , "Alice placed RED_BED at 'w' (0, 64, 1)." );
    assertSays( play( "place Carol w -1 64 -1 RED_BED" ) ,
        "[Carol] <BED> You need to wield your OP stick to do that. " ,
        "The placement was cancelled: 'w' (-1, 64, -1) is AIR again." );
    // "off" puts the stick in the off hand, and that hand is enough for the op to place a bed.
    assertSays( play( "hold Carol STICK off" , "place Carol w -1 64 -1 RED_BED" ) ,
        "[Carol] <BED> OP makes someone else's bed bigger. " , "Carol placed RED_BED at 'w' (-1, 64, -1)." );
    // Enlarging a bed, by its owner or by an op, adds no row; only the claimed block is stored.
    assertEquals( List.of( "w 0 64 0" ) , rows( ) );
  }

  @Test
  void enteringABedIsRuledByItsClaimAndItsNeighboursClaims( ) throws Exception
  {
    play( "join Alice" , "join Bob" , "join Carol" , "op Carol" ,
        "place Alice w 0 64 0 RED_BED" , "place Alice w 0 64 1 RED_BED" );
    assertSays( play( "sleep Alice w 0 64 0" ) , "[Alice] <BED> You sleep in your own bed. " , "Alice sleeps." );
    assertSays( play( "sleep Bob w 0 64 1" ) ,
        "[Bob] <BED> Someone else has claimed this bed. " , "Bob does not sleep." );
    assertSays( play( "sleep Carol w 0 64 0" ) ,
        "[Carol] <BED> You need to wield your OP stick to sleep in someone else's bed. " , "Carol does not sleep." );
    assertSays( play( "hold Carol STICK" , "sleep Carol w 0 64 0" ) ,
        "[Carol] <BED> OP sleeps in someone else's bed. " , "Carol sleeps." );
    // Alice's claim moves away: her old bed is unclaimed, and Bob claims it by sleeping in it.
    play( "place Alice w 10 64 10 RED_BED" );
    assertSays( play( "sleep Bob w 0 64 0" ) , "[Bob] <BED> You claim this bed. " , "Bob sleeps." );
    // The rows are Alice's moved claim and Bob's new one, in that order.
    assertEquals( List.of( "w 10 64 10" , "w 0 64 0" ) , rows( ) );
  }

  @Test
  void bedTellsWhereTheClaimIsAndSparksAboveItEveryTenTicksSixtyTimes( )
  {
    assertSays( play( "join Alice" , "place Alice w 3 64 -7 RED_BED" , "chat Alice /bed" ) ,
        "[Alice] <BED> Your bed is in world 'w' at location (3, -7). " );
    // The spark sits half a block in on x and z and one and a half up: 3 + 0.5 = 3.5, 64 + 1.5 =
    // 65.5, -7 + 0.5 = -6.5.
    String spark = "[Alice] sees 1 FIREWORKS_SPARK in 'w' at (3.5, 65.5, -6.5)";
    // Ticks 1 to 9 show nothing, and tick 10 shows the first spark. Sparks then fall at ticks 20
    // through 600, which is 59 more and 60 in all. The last 100 ticks show none.
    assertFalse( play( "tick 9" ).contains( "FIREWORKS_SPARK" ) );
    assertEquals( 1 , play( "tick 1" ).lines( ).filter( spark::equals ).count( ) );
    assertEquals( 59 , play( "tick 590" ).lines( ).filter( spark::equals ).count( ) );
    assertFalse( play( "tick 100" ).contains( "FIREWORKS_SPARK" ) );
  }

  @Test
  void bedWithoutAClaimSaysSo( )
  {
    assertSays( play( "join Bob" , "chat Bob /bed" ) ,
        "[Bob] <BED> You have not claimed a bed; you should do so before you die. " );
  }

  @Test
  void bedFromAnOpWithAStickListsEveryClaimOfflineOnesToo( )
  {
    assertSays( play( "join Carol" , "op Carol" , "hold Carol STICK" , "chat Carol /BED" ) ,
        "[Carol] <BED> No beds have been claimed. " );
    String printed = play( "join Alice" , "join Bob" , "place Alice w 0 64 0 RED_BED" ,
        "place Bob w 20 64 -5 RED_BED" , "quit Bob" , "chat Carol /bed" );
    // Locations give only x and z. Bob's claim is still listed after he quits.
    assertSays( printed , "[Carol] <BED> Player 'Alice' claimed a bed at location (0, 0). " ,
        "[Carol] <BED> Player 'Bob' claimed a bed at location (20, -5). " );
    assertFalse( printed.contains( "No beds" ) );
  }

  @Test
  void bedFromTheConsoleIsRefused( )
  {
    // A bare line with no player runs the command as the console, which gets the refusal under the
    // plug-in's name.
    assertSays( play( "bed" ) , "[CONSOLE] [MyPlugin] This command can only be issued by a player in the game. " );
  }

  @Test
  void bedNamesAWorldWhoseNameStartsWithAnEncodedCharacter( )
  {
    // The world name comes back exactly as it was typed in the place line.
    assertSays( play( "join Alice" , "place Alice (old) 1 64 2 RED_BED" , "chat Alice /bed" ) ,
        "[Alice] <BED> Your bed is in world '(old)' at location (1, 2). " );
  }

}
