//! Map of a list A of data values (such as xscript.data.DataValueList), read from its untyped
//! list so that null items pass, to a new list B, through the static function F, which takes a
//! data value (or null) to an item of B. Instantiated by the proxy compiler for a collection of
//! an unsigned type.
template static class List.map.from.untyped.static(A, B, F)
{
    //! Maps a list.
    //! @param value List to map.
    //! @return A new list with one mapped item for each item of the given list, in order.
    static function call(value : A) : B
    {
        let items = value.untypedList;
        let n = items.length;
        let result = new B(n);
        for (let i = 0; i < n; i++)
        {
            result.add(F(nullable(xscript.data.DataValue).cast(items.get(i))));
        }
        return result;
    }
}
