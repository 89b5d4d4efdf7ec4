package com.sap.xscript.data;

/**
 * Tracks connection acquire and release calls so that leaks can be detected.
 */
class SQLConnectionCounts
{
  private int _acquireCount = 0;
  private int _releaseCount = 0;
  
  /*
   * Checks whether the number of acquired connections equals the number of released ones.
   * @return true if the numbers match, otherwise false
   */
  boolean check()
  {
    // For example, 3 acquired and 2 released returns false. Both counters only grow until reset().
    return _acquireCount == _releaseCount;
  }
  /**
   * Returns the number of all acquired connections.
   * @return The number of acquired connections
   */
  public int getAcquireCount()
  {
    return _acquireCount;
  }

  /**
   * Returns the number of all released connections.
   * @return The number of released connections
   */
  public int getReleaseCount()
  {
    return _releaseCount;
  }
  
  /**
   * Increments acquire count.
   */
  void incrementAcquireCount()
  {
    this._acquireCount++;
  }
  
  /**
   * Counterpart of incrementAcquireCount(). Both must be called once per connection for check() to
   * hold.
   */
  void incrementReleaseCount()
  {
    this._releaseCount++;
  }

  /**
   * Resets auxiliary counters.
   */
  void reset()
  {
    this._acquireCount = 0;
    this._releaseCount = 0;
  }    
}
