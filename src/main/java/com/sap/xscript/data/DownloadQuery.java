/*
 * Holds the settings of one download query: its name, DataQuery, stream flag, delta link, deletion
 * and expand flags, numeric ID and an optional entity. toJsonObject writes the name, the formatted
 * query and the optional parts into an insertion-ordered JSON object, and toString prints that
 * object.
 */
package com.sap.xscript.data;

public class DownloadQuery
{
  private com.sap.xscript.data.EntityValue _entity;
  private int queryID_ = 0;
  private boolean hasExpand_ = false;
  private boolean isDeleted_ = false;
  /**
   * Stays null until setDeltaLink is called, and toJsonObject writes it only when non-null.
   */
  private String deltaLink_;
  private String name_ = "";
  private com.sap.xscript.data.DataQuery query_;
  private boolean streams_ = false;


  final String getDeltaLink()
  {
    return deltaLink_;
  }


  /*package*/com.sap.xscript.data.EntityValue getEntity()
  {
    return com.sap.xscript.core.NullableObject.getValue(_entity);
  }


  final public String getName()
  {
    return name_;
  }


  final public com.sap.xscript.data.DataQuery getQuery()
  {
    // Goes through CheckProperty.isDefined with the property name "query" instead of returning the
    // field directly.
    return com.sap.xscript.core.CheckProperty.isDefined(this, "query", query_);
  }


  final int getQueryID()
  {
    return queryID_;
  }


  final public boolean getStreams()
  {
    return streams_;
  }


  final boolean hasExpand()
  {
    return hasExpand_;
  }


  final boolean isDeleted()
  {
    return isDeleted_;
  }


  final void setDeleted(boolean value)
  {
    isDeleted_ = value;
  }


  final void setDeltaLink(String value)
  {
    deltaLink_ = value;
  }


  /*package*/void setEntity(com.sap.xscript.data.EntityValue value)
  {
    _entity = value;
  }


  final void setExpand(boolean value)
  {
    hasExpand_ = value;
  }


  final public void setName(String value)
  {
    name_ = value;
  }


  final public void setQuery(com.sap.xscript.data.DataQuery value)
  {
    query_ = value;
  }


  final void setQueryID(int value)
  {
    queryID_ = value;
  }


  final public void setStreams(boolean value)
  {
    streams_ = value;
  }


  com.sap.xscript.json.JsonObject toJsonObject()
  {
    // The query text below is formatted with the conversion-to-string context.
    com.sap.xscript.data.DataContext context = com.sap.xscript.data.DataContext.forConversionToString();

    // use insertion order
    com.sap.xscript.json.JsonOrderedObject json = new com.sap.xscript.json.JsonOrderedObject();

    // Keys appear in the order set: name and query, then parent, streams and deltaLink when
    // present.
    json.set("name", com.sap.xscript.json.JsonString.of(this.getName()));
    json.set("query", com.sap.xscript.json.JsonString.of(QueryFormatter.format(this.getQuery(), context)));

    // Reads the field directly, so with no entity the parent step is skipped without calling
    // getEntity.
    com.sap.xscript.data.EntityValue entity = _entity;

    if (entity != null)
    {
      com.sap.xscript.data.EntityType entityType = entity.getEntityType();
      // The parent comes from the entity's ParentName property and is written only when that value
      // is non-null.
      String parent = entityType.getProperty("ParentName").getNullableString(entity);

      if (parent != null)
        json.set("parent", com.sap.xscript.json.JsonString.of(parent));
    }

    // streams is written only when true, so false and unset produce the same output.
    if (this.getStreams())
    {
      json.set("streams", com.sap.xscript.json.JsonBoolean.TRUE);
    }

    String deltaLink = this.getDeltaLink();

    if (deltaLink != null)
    {
      json.set("deltaLink", com.sap.xscript.json.JsonString.of(deltaLink));
    }

    return json;
  }


  public String toString()
  {
    return this.toJsonObject().toString();
  }
}
