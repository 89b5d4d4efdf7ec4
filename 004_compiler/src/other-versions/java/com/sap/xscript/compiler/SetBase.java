/*
 * An abstract set value that keeps its contents in a private UntypedSet and reports
 * CollectionDataType.SET as its data type. clear, makeImmutable, size, the emptiness and
 * mutability checks and toString all act on that one UntypedSet, and getUntypedSet hands out the
 * same object. The field starts as the shared UntypedSet.empty, and the constructor replaces it
 * with a new set of the given width.
 */
package com.sap.xscript.compiler;

abstract class SetBase extends DataValue{

//------------------------------------------------------------------------------

   public void clear() {
      _untyped.clear();
  }

//------------------------------------------------------------------------------

   @Override
   public DataType getDataType() {
      return CollectionDataType.SET;
   }

//------------------------------------------------------------------------------

   /**
    * Get the internal representation of this set as an untyped set.
    * WARNING: the caller must not mutate the returned set!
    * @return The internal untyped set object
    */
   final public UntypedSet getUntypedSet() {
      return _untyped;
   }

//------------------------------------------------------------------------------

   final public boolean isEmpty() {
      return _untyped.isEmpty();
   }

//------------------------------------------------------------------------------

   final public boolean isMutable() {
      return _untyped.isMutable();
   }

//------------------------------------------------------------------------------

   final public boolean isNotEmpty() {
      return _untyped.isNotEmpty();
   }

//------------------------------------------------------------------------------

   public void makeImmutable() {
      _untyped.makeImmutable();
  }

//------------------------------------------------------------------------------

   final public int size() {
      return _untyped.size();
   }

//------------------------------------------------------------------------------

   @Override
   public String toString() {
      return _untyped.toString();
   }

//------------------------------------------------------------------------------

   public SetBase(int width) {
      // Integer.MIN_VALUE skips the allocation, so every instance built with it keeps the one
      // shared UntypedSet.empty, and clear or makeImmutable then act on that shared object.
      if (width != Integer.MIN_VALUE) {
         _untyped = new UntypedSet(width);
      }
   }

//------------------------------------------------------------------------------

   private UntypedSet _untyped = UntypedSet.empty;

}
