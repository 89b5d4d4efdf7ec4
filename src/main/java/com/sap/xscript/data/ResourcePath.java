package com.sap.xscript.data;

/**
 * Identifies an OData resource for a request
 * <p>
 * A resource is specified either by a data path ('dataPath') or by an
 * entity set ('entitySet') with, optionally, an entity key ('entityKey').
 * A data path that names an entity set is stored as that entity set and key.
 * </p>
 */
public class ResourcePath
{
  /**
   * Holds either a data path or an entity set with an optional key, never a data path together
   * with an entity set. Each setter keeps this rule.
   */
  private DataPath _dataPath;
  private EntitySet _entitySet;
  private EntityKey _entityKey;

  /**
   * Gets the DataPath for the request
   * @return The DataPath for the request
   */
  public DataPath getDataPath()
  {
    return _dataPath;
  }
  
  /**
   * Gets the EntityKey for the request
   * @return The EntityKey for the request
   */
  public EntityKey getEntityKey()
  {
    return _entityKey;   
  }
  
  /**
   * Gets the EntitySet for the request
   * @return The EntitySet for the request
   */
  public EntitySet getEntitySet()
  {
    return _entitySet;    
  }

  /**
   * Sets the DataPath for this ResourcePath.
   * @param value A DataPath for this ResourcePath
   */
  public void setDataPath( DataPath value )
  {
    if ( value != null )
    {
      // A data path that names an entity set is stored as that set and its key, and the data path
      // itself is dropped. For example, getDataPath() then returns null.
      if ( value.getEntitySet() != null )
      {
        this._dataPath = null;
        this._entitySet = value.getEntitySet();
        this._entityKey = value.getEntityKey();
      }
      else
      {
        // A data path without an entity set replaces any set and key stored earlier.
        this._dataPath = value;
        this._entitySet = null;
        this._entityKey = null;
      }
    }
    else
    {
      // Null clears only the data path. A stored entity set and key are kept.
      this._dataPath = null;
    }
  }
  
  /**
   * Sets the EntityKey for this ResourcePath.
   * @param value An EntityKey for this ResourcePath
   */
  public void setEntityKey( EntityKey value )
  {
    // A non-null key drops the data path. A null key leaves an existing data path in place.
    _entityKey = value;
    if ( value != null )
    {
      _dataPath = null;
    }
  }
  
  /**
   * Sets the EntitySet for the request
   * @param value An EntitySet for the request
   */
  public void setEntitySet( EntitySet value )
  {
    // A non-null entity set drops the data path. The current key is kept.
    _entitySet = value;
    if ( value != null )
    {
      _dataPath = null;
    }
  }
}
