package com.sap.xscript.csdl;

/// Generic CSDL element which can be containers for user data.
class CsdlOwner
{
  /// User reference.
  public final Object getReference()
  {
    // The reference is opaque to this class. It is stored and returned as given and is null until
    // set.
    return reference_;
  }

  /// User reference.
  public final void setReference(Object aValue)
  {
    reference_ = aValue;
  }

  /// User reference.
  private Object reference_;
}
