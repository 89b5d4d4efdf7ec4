/*
 * Adds entity sets that the metadata lacks but its navigation properties need, then fills in
 * navigation path bindings between sets. The first phase walks the navigation properties of every
 * entity type that has a set that is not client-only. For each target type that has no set, it
 * builds one and registers it in the document, its schema and its container. It repeats whole
 * passes until a pass meets no unprocessed navigation property, so sets created in one pass get
 * their own navigation properties handled later. The second phase links each navigation property,
 * and its partner, to the set of the other side.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.StringSet;

/// Calculation of default containment targets.
public abstract class CsdlContainment
{
  /// Adds target sets that do not exist in the metadata but are needed
  /// for the functioning of OData services.
  public static void addTargetSets(CsdlDocument metadata)
  {
    EntityTypeList types;
    types = metadata.getEntityTypes().values();

    // Create missing containment target entity sets.
    StringSet fixedTypes;
    // Holds the qualified names of navigation properties already handled, so each property is
    // examined once across all passes and the loop ends.
    fixedTypes = new StringSet();

    boolean done;
    do
    {
      // Reset each pass; any newly handled property clears it and forces one more pass, since a
      // new set can make further types reachable.
      done = true;

      int i_;
      int n_;
      n_ = types.length();
      for (i_ = 0; i_ < n_; ++i_)
      {
        EntityType type;
        type = types.get(i_);

        EntitySet set;
        set = metadata.getLookupSets().get(type.getQualifiedName());

        // Types without a set, or whose set is client-only, are skipped; a type becomes eligible
        // once a set is synthesized for it.
        if (set != null && !set.isClientOnly())
          {
          PropertyList props;
          props = type.getNavigationProperties();

          int j;
          int k;
          k = props.length();
          for (j = 0; j < k; ++j)
            {
            Property prop;
            prop = props.get(j);

            if (!fixedTypes.has(prop.getQualifiedName()))
              {
              EntityType target;
              target = prop.isCollection() ? prop.getItemEntityType()
                : prop.getEntityType();

              EntitySet targetSet;
              targetSet = metadata.getLookupSets().get(
                target.getQualifiedName());

              // A set is created only when no set is found by the target type's qualified name and
              // no set is counted for the type at all.
              if (targetSet == null
                && target.getCountSets() == 0)
                {
                String containerPath;
                // The container path is the source set's target path without its last "/" part,
                // e.g. "NS.Container/Orders" gives "NS.Container"; the schema path then drops the
                // last "." part, giving "NS".
                containerPath = StringFunction.beforeLast(
                  set.getTargetPath(), "/");

                EntityContainer container;
                container = metadata.getEntityContainers().getRequired(
                  containerPath);

                String schemaPath;
                schemaPath = StringFunction.beforeLast(
                  containerPath, ".");

                DataSchema schema;
                schema = metadata.getDataSchemas().getRequired(schemaPath);

                String name;
                name = target.getLocalName();

                EntitySet newSet;

                // For a target type local name "Item" in container "NS.Container" (local name
                // "Container"), this yields qualified name "Container.Item", resource path "Item",
                // a synthesized-target flag of true and target path "NS.Container/Item".
                newSet = createEntitySet
                  (
                    name,
                    target,
                    CharBuffer.join3
                    (
                      container.getLocalName(),
                      ".",
                      name
                    ),
                    name,
                    true,
                    CharBuffer.join3
                    (
                      container.getQualifiedName(),
                      "/",
                      name
                    )
                  );

                metadata.getEntitySets().set(
                  newSet.getQualifiedName(),
                  newSet);

                // Registering under the type's qualified name as well as the set name lets later
                // lookups by type, in this and the next phase, find the new set.
                metadata.getLookupSets().set(
                  newSet.getLocalName(),
                  newSet);
                metadata.getLookupSets().set(
                  target.getQualifiedName(),
                  newSet);

                schema.getEntitySets().set(
                  newSet.getQualifiedName(),
                  newSet);
                schema.getLookupSets().set(
                  newSet.getLocalName(),
                  newSet);
                schema.getLookupSets().set(
                  target.getLocalName(),
                  newSet);
                container.getEntitySets().set(
                  newSet.getLocalName(),
                  newSet);

                CsdlParser.createEntitySetMetrics(newSet);

                targetSet = newSet;

                // Marks the type as having a set, so the count check above stops a second
                // synthesized set for the same type.
                target.setCountSets(1);
                }

              // Recorded whether or not a set was created, so the property is not revisited in
              // later passes.
              fixedTypes.add(prop.getQualifiedName());

              done = false;
              }
            }
          }
      }
    }
    while (!done);

    EntitySetList sets;
    // Taken after the first phase, so synthesized sets also get their path bindings.
    sets = metadata.getEntitySets().values();

    // Setup path bindings for entity sets.
    int m;
    int n;
    n = sets.length();
    for (m = 0; m < n; ++m)
      {
      EntitySet set;
      set = sets.get(m);

      EntityType type;
      type = set.getEntityType();

      PropertyList props;
      props = type.getNavigationProperties();

      int j;
      int k;
      k = props.length();
      for (j = 0; j < k; ++j)
        {
        Property prop;
        prop = props.get(j);

        EntityType target;
        target = prop.isCollection()
          ? prop.getItemEntityType()
          : prop.getEntityType();

        EntitySet targetSet;
        targetSet = metadata.getLookupSets().get(
          target.getQualifiedName());

        if (targetSet != null)
          {
          // An existing binding for the property name is kept; only missing bindings are added.
          if (!set.getPathBindings().has(prop.getName()))
            {
            set.getPathBindings().set(
              prop.getName(),
              targetSet);
            }

          String path;
          // A missing partner path becomes the empty string before the property map lookup; when
          // that lookup finds no partner, no reverse binding is made.
          path = StringDefault.emptyIfNull(
            prop.getPartnerPath());

          Property partner;
          partner = target.getPropertyMap().get(
            path);

          // Binds the partner property on the target set back to this set, again without
          // overwriting an existing binding.
          if (partner != null
            && !targetSet.getPathBindings().has(
            partner.getName()))
            {
            targetSet.getPathBindings().set(
              partner.getName(),
              set);
            }
          }
        }
      }
  }

  /**
   * Builds a set only from the given values; registering it in the document, schema and container
   * is left to the caller.
   */
  private static EntitySet createEntitySet
  (
    String aLocalName,
    EntityType aEntityType,
    String aQualifiedName,
    String aResourcePath,
    boolean aSynthesizedTarget,
    String aTargetPath
  )
  {
    EntitySet x = new EntitySet();
    x.setLocalName(aLocalName);
    x.setEntityType(aEntityType);
    x.setQualifiedName(aQualifiedName);
    x.setResourcePath(aResourcePath);
    x.setSynthesizedTarget(aSynthesizedTarget);
    x.setTargetPath(aTargetPath);
    return x;
  }
}
