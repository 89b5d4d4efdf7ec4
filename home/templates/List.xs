//! Typed list of T items, held in the untyped list of xscript.data.ListBase.
template class List(T) extends xscript.data.ListBase
{
    //! Creates an empty list.
    //! @param capacity Initial capacity.
    new(capacity : int = 4)
    {
        super(capacity);
    }

    //! Adds an item at the end of the list.
    //! @param item Item to add.
    function add(item : T) : void
    {
        this.untypedList.add(item);
    }

    //! Adds an item at the end of the list.
    //! @param item Item to add.
    //! @return This list.
    function addThis(item : T) : ThisType
    {
        this.add(item);
        return this;
    }

    //! Returns the item at an index.
    //! @param index Index of the item.
    //! @return The item.
    function get(index : int) : T
    {
        return T.cast(this.untypedList.get(index));
    }

    //! Replaces the item at an index.
    //! @param index Index of the item.
    //! @param item New item.
    function set(index : int, item : T) : void
    {
        this.untypedList.set(index, item);
    }

    //! Items that are not T are left out of the result, and the list it shares with is told so.
    //! @param list The list whose items are shared.
    //! @return A list sharing the items of the given list.
    static function share(list : xscript.data.ListBase) : ThisType
    {
        let items = list.untypedList;
        let n = items.length;
        let result = new ThisType(n);
        let replace = false;
        for (let i = 0; i < n; i++)
        {
            let item = items.get(i);
            if (item instanceof T)
            {
                result.add(item);
            }
            else
            {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }
}
