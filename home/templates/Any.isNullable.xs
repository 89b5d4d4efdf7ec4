//! Test of a value for the nullable type T?: true for null and for any T. Instantiated by xsc
//! for "value instanceof T?".
template static class Any.isNullable(T)
{
    //! Tests a value.
    //! @param value Value to test.
    //! @return True if the value is null or a T.
    static function check(value : object?) : boolean
    {
        return value == null || value instanceof T;
    }
}
