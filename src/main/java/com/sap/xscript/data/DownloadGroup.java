/*
 * Collects under one name the entity sets, nested group names and query names that make up a
 * download group, each kept as a string in a ConcurrentStringSetWithRetainedInsertionOrder. Entity
 * sets are recorded by local name, so add and includes both go through getLocalName. The varargs
 * add methods first copy their arguments into a typed list and then add from it, and toString
 * renders the name and only the non-empty sets through an AnyMap.
 */
package com.sap.xscript.data;

public class DownloadGroup
{
  private String _name = "";
  /**
   * Holds entity-set local names, not the EntitySet objects.
   */
  private com.sap.xscript.data.StringSet entities_ = new com.sap.xscript.data.ConcurrentStringSetWithRetainedInsertionOrder();
  private com.sap.xscript.data.StringSet groups_ = new com.sap.xscript.data.ConcurrentStringSetWithRetainedInsertionOrder();
  private com.sap.xscript.data.StringSet queries_ = new com.sap.xscript.data.ConcurrentStringSetWithRetainedInsertionOrder();


  public DownloadGroup(String name)
  {
    _name = name;
  }


  public void add(com.sap.xscript.data.EntitySet... entities)
  {
    final int n = entities.length;
    com.sap.xscript.data.EntitySetList rest_entities = new com.sap.xscript.data.EntitySetList(n);

    for (com.sap.xscript.data.EntitySet entitySet_item : entities)
      rest_entities.add(entitySet_item);

    int n0 = rest_entities.length();

    for (int i0 = 0; i0 < n0; ++i0)
    {
      com.sap.xscript.data.EntitySet entitySet = rest_entities.get(i0);

      // Only the local name is stored, so includes later matches any entity set that has the same
      // local name.
      this.getEntities().add(entitySet.getLocalName());
    }
  }


  public void addGroup(String name)
  {
    this.getGroups().add(name);
  }


  public void addGroups(String... groups)
  {
    final int n = groups.length;
    com.sap.xscript.data.StringList rest_groups = new com.sap.xscript.data.StringList(n);

    for (String name_item : groups)
      rest_groups.add(name_item);

    // Adds all copied names to the group set in one call through
    // Set_addAll_iterator_StringSet_StringList.
    com.sap.xscript.data.Set_addAll_iterator_StringSet_StringList.call(this.getGroups(), rest_groups);
  }


  public void addQueries(String... queries)
  {
    final int n = queries.length;
    com.sap.xscript.data.StringList rest_queries = new com.sap.xscript.data.StringList(n);

    for (String name_item : queries)
      rest_queries.add(name_item);

    com.sap.xscript.data.Set_addAll_iterator_StringSet_StringList.call(this.getQueries(), rest_queries);
  }


  public void addQuery(String name)
  {
    this.getQueries().add(name);
  }


  final public com.sap.xscript.data.StringSet getEntities()
  {
    return entities_;
  }


  final public com.sap.xscript.data.StringSet getGroups()
  {
    return groups_;
  }


  public String getName()
  {
    return _name;
  }


  final public com.sap.xscript.data.StringSet getQueries()
  {
    return queries_;
  }


  public boolean includes(com.sap.xscript.data.EntitySet entitySet)
  {
    // Matching is by local name alone.
    return this.getEntities().has(entitySet.getLocalName());
  }


  public boolean includesGroup(String name)
  {
    return this.getGroups().has(name);
  }


  public boolean includesQuery(String name)
  {
    return this.getQueries().has(name);
  }


  public String toString()
  {
    final com.sap.xscript.data.AnyMap result = new com.sap.xscript.data.AnyMap();

    // @type uses the unqualified class name of the actual object, so a DownloadPhase shows its own
    // class name.
    result.set("@type", com.sap.xscript.data.StringValue.of(com.sap.xscript.core.ClassName.unqualified(this)));
    result.set("name", com.sap.xscript.data.StringValue.of(this.getName()));

    // Empty sets are left out, so a group with only a name prints just @type and name.
    if (this.getEntities().isNotEmpty())
    {
      result.set("sets", this.getEntities());
    }

    if (this.getGroups().isNotEmpty())
    {
      result.set("groups", this.getGroups());
    }

    if (this.getQueries().isNotEmpty())
    {
      result.set("queries", this.getQueries());
    }

    return result.toString();
  }
}
