//! Map of a list A to a new list B of data values (such as xscript.data.DataValueList), through
//! the static function F, which takes an item of A to a data value (or null) that is added to the
//! untyped list of B. Instantiated by the proxy compiler for a collection of an unsigned type.
template static class List.map.to.untyped.static(A, B, F)
{
    //! Maps a list.
    //! @param value List to map.
    //! @return A new list with one mapped item for each item of the given list, in order.
    static function call(value : A) : B
    {
        let n = value.length;
        let result = new B(n);
        for (let i = 0; i < n; i++)
        {
            result.untypedList.add(F(value.get(i)));
        }
        return result;
    }
}
