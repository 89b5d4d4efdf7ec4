//! Cast of a value to the non-nullable type T; throws CastException for any other value, null
//! included. Instantiated by xsc for "T.cast(value)".
template static class Any.as(T)
{
    //! Casts a value.
    //! @param value Value to cast.
    //! @return The value as T.
    static function cast(value : object?) : T
    {
        if (value instanceof T)
        {
            return value;
        }
        throw xscript.core.CastException.cannotCast(value, "${T}");
    }
}
