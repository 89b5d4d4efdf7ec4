/*
 * Lets CSDL parsing pull referenced documents through the owning provider. fetch turns a relative
 * target into an absolute URL by prefixing the provider's current service root, leaves an absolute
 * target unchanged, and returns whatever the provider's getMetadata gives for that URL. The
 * provider must be set before fetch is called.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.http.HttpAddress;

/**
 * The provider's default CSDL fetcher: a referenced CSDL document is fetched from the service
 * with a GET, a relative reference resolved against the service root.
 */
class GetMetadata extends CsdlFetcher
{
    private OnlineODataProvider provider_;

    public String fetch(String aTarget, String aQualifiedName)
    {
        String url = aTarget;
        if (HttpAddress.isRelative(url))
        {
            // Joined by plain concatenation with no separator added, so the service root's own
            // trailing characters decide how the two parts meet.
            url = CharBuffer.join2(getProvider().currentServiceRoot(), url);
        }
        return getProvider().getMetadata(url);
    }

    public final OnlineODataProvider getProvider()
    {
        return CheckProperty.isDefined(this, "provider", provider_);
    }

    public final void setProvider(OnlineODataProvider value)
    {
        provider_ = value;
    }
}
