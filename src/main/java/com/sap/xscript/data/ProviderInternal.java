/*
 * Static helpers that read and zero the JSON parse and value timing counters of an
 * OnlineODataProvider, and that mark entity graphs for deep update. deepUpdatePrepare starts only
 * when the root's deep-update flag is set. It then calls deepUpdatePrepareParent, which recurses
 * into deepUpdatePrepareChild over navigation properties, and back again. The calls share one
 * change counter, one stack of parents on the current path, the delta flag and the cascade path
 * set. Each entity finds out whether it or anything below it changed by comparing the shared
 * counter before and after its subtree.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.MutableInt;

public abstract class ProviderInternal {

  // Debug support ---------------------------------------------------------------------------------

  public static long providerDebugJsonParseTime(final OnlineODataProvider provider) {
    return provider.getDebugJsonParseTime();
  }

  public static long providerDebugJsonValueTime(final OnlineODataProvider provider) {
    return provider.getDebugJsonValueTime();
  }

  public static void resetProviderDebugJsonParseTime(final OnlineODataProvider provider) {
    provider.setDebugJsonParseTime(0L);
  }

  public static void resetProviderDebugJsonValueTime(final OnlineODataProvider provider) {
    provider.setDebugJsonValueTime(0L);
  }

  // Deep Update Support ---------------------------------------------------------------------------

  private static void deepUpdatePrepareChild(final EntityValue child, final EntityValueList parents, final MutableInt changes, final boolean isDelta, final StringSet pathSet) {
    // Records the counter before descending, so that any rise during the subtree shows up as
    // nestedChanges.
    final int priorChanges = changes.getValue();

    deepUpdatePrepareParent(child, parents, changes, isDelta, pathSet);

    final boolean nestedChanges = changes.getValue() > priorChanges;
    // A child counts as changed if it is new, is a binding, or has changed properties for update.
    // Bumping the counter lets every ancestor see the change. For example, an unchanged child with
    // a new grandchild gets nestedChanges true and childChanged false, so it is flagged but does
    // not bump the counter again.
    final boolean childChanged = child.isNew() || child.isBinding() || child.hasChangedPropertiesForUpdate();
    if (childChanged) {
      changes.add(1);
    }
    child.setDeepUpdateChild(nestedChanges || childChanged);
  }

  private static void deepUpdatePrepareParent(final EntityValue parent, final EntityValueList parents, final MutableInt changes, final boolean isDelta, final StringSet pathSet) {
    // parents holds the current recursion path, so an entity already on it is skipped, which stops
    // cycles such as A→B→A. Because of removeLast below, an entity reached through two separate
    // paths is visited twice.
    if (parents.includes(parent)) {
      return;
    }
    final int priorChanges = changes.getValue();

    final EntityType parentType = parent.getEntityType();
    parents.add(parent);

    final PropertyList property_list = parentType.getNavigationProperties();
    final int property_count = property_list.length();
    for (int property_index = 0; property_index < property_count; ++property_index) {
      final Property property = property_list.get(property_index);
      final boolean include = pathSet.isEmpty() ?
          property.getOnDeleteAction() == 1 : pathSet.has(property.getQualifiedName());
      if (include && parent.hasDataValue(property)) {
        if (property.isCollection()) {
          final int changesBeforeChildren = changes.getValue();
          final EntityValueList childList = property.getEntityList(parent);
          final int child_count = childList.length();
          for (int child_index = 0; child_index < child_count; ++child_index) {
            final EntityValue child = childList.get(child_index);
            deepUpdatePrepareChild(child, parents, changes, isDelta, pathSet);
          }
          final int changesAfterChildren = changes.getValue();
          // In non-delta mode, if any child in the collection raised the counter, every element of
          // the collection is flagged and the counter is bumped once per element. For example, 3
          // children with one of them changed add 3 more. In delta mode only the children that
          // changed themselves are flagged.
          if (changesAfterChildren > changesBeforeChildren && !isDelta) {
            // mark *all* related entities for deep update
            final int x_count = childList.length();
            for (int x_index = 0; x_index < x_count; ++x_index) {
              final EntityValue x = childList.get(x_index);
              x.setDeepUpdateChild(true);
              changes.add(1);
            }
          }
        } else {
          final EntityValue child = property.getNullableEntity(parent);
          if (child != null) {
            deepUpdatePrepareChild(child, parents, changes, isDelta, pathSet);
          }
        }
      }
    }

    // Pops this parent after its subtree, so the stack again holds only its ancestors.
    parents.removeLast();

    // this parent should be considered for deep update if any of its descendants are new/modified:
    final boolean nestedChanges = changes.getValue() > priorChanges;
    parent.setDeepUpdateParent(nestedChanges);
  }

  /** 
   * Recursively marks entities for deep update, see setDeepUpdateParent and setDeepUpdateChild.
   */
  public static void deepUpdatePrepare(final EntityValue root) {
    if (!root.getDeepUpdate()) {
      return;
    }

    final EntityValueList parents = new EntityValueList();
    final MutableInt changes = new MutableInt(); // local scope - no need for storage

    // An empty set returned here switches the traversal to the onDeleteAction rule.
    final StringSet pathSet = CascadePaths.pathSet(root);

    deepUpdatePrepareParent(root, parents, changes, root.getDeepUpdateDelta(), pathSet);
  }

 

}
