/*
 * Holds the state of a stream of delta changes: the current item, which subclasses advance in next
 * and which is either an entity or a changed link, plus the delta, next and read links set
 * alongside it. Callers check hasEntity or hasLink before getEntity or getLink, since those throw
 * a UsageException when the current item is of the other type or absent. Closing delegates to an
 * optional close action that package code installs with setCloseAction.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RunAction;
import com.sap.xscript.core.UsageException;

public abstract class DeltaStream extends StreamBase
{ 
  public DataType getDataType()
  {
    return StreamDataType.DELTA_STREAM;
  }

  @Override
  public String toString()
  {
    return "{\"@type\":\"DeltaStream\"}";
  }

  /**
   * Aborting does nothing beyond close.
   */
  public void abort()
  {
    close();
  }
  
  /**
   * Without a close action this does nothing; it leaves the isClosed flag alone, which only
   * setClosed changes.
   */
  public void close()
  {
    RunAction closeAction = getCloseAction();
    if (closeAction != null)
    {
      closeAction.run();
    }
  }
  
  RunAction getCloseAction()
  {
    return closeAction_;
  }
  
  public Object getCurrent()
  {
    return getDeltaItem();
  }
  
  public Object getDeltaItem()
  {
    return deltaItem_;
  }
  
  public String getDeltaLink()
  {
    return deltaLink_;
  }
  
  public EntityValue getEntity()
  {
    Object item = getDeltaItem();
    
    if (item instanceof EntityValue)
    {
      return (EntityValue)item;
    }
    else
    {
      throw UsageException.withMessage("Current delta item is not an entity");
    }
  }  
  
  public ChangedLink getLink()
  {
    Object item = getDeltaItem();
    
    if (item instanceof ChangedLink)
    {
      return (ChangedLink)item;
    }
    else
    {
      throw UsageException.withMessage("Current delta item is not a link");
    }
  }  
  
  public String getNextLink()
  {
    return nextLink_;
  }
  
  public String getReadLink()
  {
    return readLink_;
  }
  
  /**
   * True exactly when an item has been set and is not null, whatever its type.
   */
  public boolean hasCurrent()
  {
    Object item = getDeltaItem();
    return item != null;
  }
  
  public boolean hasEntity()
  {
    Object item = getDeltaItem();
    return item instanceof EntityValue;
  }
  
  public boolean hasLink()
  {
    Object item = getDeltaItem();
    return item instanceof ChangedLink;
  }  
  
  public boolean isClosed()
  {
    return isClosed_;
  }
  
  public abstract boolean next();

  void setCloseAction(RunAction value)
  {
    closeAction_ = value;
  }

  public void setClosed(boolean value)
  {
    isClosed_ = value;
  }
  
  public void setDeltaItem(Object value)
  {
    deltaItem_ = value;
  }
  
  public void setDeltaLink(String value)
  {
    deltaLink_ = value;
  }
  
  public void setNextLink(String value)
  {
    nextLink_ = value;
  }
  
  public void setReadLink(String value)
  {
    readLink_ = value;
  }
  
  private boolean isClosed_   = false;
  private String deltaLink_;
  private String nextLink_;
  private String readLink_;
  private Object deltaItem_;
  
  private RunAction closeAction_;
}
