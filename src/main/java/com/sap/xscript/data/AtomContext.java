/*
 * Adds nothing to JsonContext; the constructor only hands the provider up to the superclass.
 */
package com.sap.xscript.data;

/**
 * Atom data context tied to one online provider; it fetches and caches the service path and root
 * as JsonContext does.
 */
class AtomContext
    extends JsonContext
{
    public AtomContext(OnlineODataProvider dataService)
    {
        super(dataService);
    }
}
