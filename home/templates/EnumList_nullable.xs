//! Typed list of nullable E items, E being an enum on the base type B, held as their B values
//! (or nulls) in the untyped list of xscript.data.ListBase. Instantiated by the proxy compiler for
//! a collection of an enum type whose items may be null.
template class EnumList_nullable(E, B) extends xscript.data.ListBase
{
    //! Creates an empty list.
    //! @param capacity Initial capacity.
    new(capacity : int = 4)
    {
        super(capacity);
    }

    //! Adds an item at the end of the list.
    //! @param item Item to add.
    function add(item : E?) : void
    {
        if (item == null)
        {
            this.untypedList.add(null);
        }
        else
        {
            this.untypedList.add(item.value);
        }
    }

    //! Returns the item at an index.
    //! @param index Index of the item.
    //! @return The item.
    function get(index : int) : E?
    {
        let value = nullable(B).cast(this.untypedList.get(index));
        if (value == null)
        {
            return null;
        }
        else
        {
            return E.of(value);
        }
    }

    //! Replaces the item at an index.
    //! @param index Index of the item.
    //! @param item New item.
    function set(index : int, item : E?) : void
    {
        if (item == null)
        {
            this.untypedList.set(index, null);
        }
        else
        {
            this.untypedList.set(index, item.value);
        }
    }
}
