//! Cast of a value to the nullable type T?; null passes through, any other value that is not a
//! T throws CastException. Instantiated by xsc for "nullable(T).cast(value)".
template static class Any.asNullable(T)
{
    //! Casts a value.
    //! @param value Value to cast.
    //! @return The value as T.
    static function cast(value : object?) : T?
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof T)
        {
            return value;
        }
        throw xscript.core.CastException.cannotCast(value, "${T}");
    }
}
