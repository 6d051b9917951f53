// Stand-in for the Bukkit server API: org.bukkit.scheduler.BukkitScheduler. The stand-in server
// calls tick for each tick that passes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler
{

  private final Map<Long, List<Runnable>> tasks = new HashMap<Long, List<Runnable>>( );
  private long currentTick = 0;
  private int taskCount = 0;

  /**********************************************************************
   * Run a task on the main thread after delay ticks, at least one.
   **********************************************************************/
  public int scheduleSyncDelayedTask( Plugin plugin , Runnable task , long delay )
  {
    tasks.computeIfAbsent( currentTick + Math.max( delay , 1 ) , due -> new ArrayList<Runnable>( ) )
        .add( task );
    return ++taskCount;
  }

  /**********************************************************************
   * Let one tick pass and run the tasks due at it.
   **********************************************************************/
  public void tick( )
  {
    List<Runnable> due = tasks.remove( ++currentTick );

    if ( due != null ) {

      for ( Runnable task : due )
        task.run( );

    }

    return;
  }

}
