//! Typed list of E items, E being an enum on the base type B, held as their B values in the
//! untyped list of xscript.data.ListBase. Instantiated by the proxy compiler for a collection of
//! an enum type.
template class EnumList(E, B) extends xscript.data.ListBase
{
    //! Creates an empty list.
    //! @param capacity Initial capacity.
    new(capacity : int = 4)
    {
        super(capacity);
    }

    //! Adds an item at the end of the list.
    //! @param item Item to add.
    function add(item : E) : void
    {
        this.untypedList.add(item.value);
    }

    //! Returns the item at an index.
    //! @param index Index of the item.
    //! @return The item.
    function get(index : int) : E
    {
        return E.of(B.cast(this.untypedList.get(index)));
    }

    //! Replaces the item at an index.
    //! @param index Index of the item.
    //! @param item New item.
    function set(index : int, item : E) : void
    {
        this.untypedList.set(index, item.value);
    }
}
