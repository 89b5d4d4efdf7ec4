/*
 * Supplies a DataContext for an OnlineODataProvider. The constructor takes the provider's metadata
 * and selected version code. The service path and service root are fetched from the provider the
 * first time they are asked for, then cached in fields that the public setters can also overwrite.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

class JsonContext
    extends DataContext
{
    private OnlineODataProvider dataService_;
    private String cachedServicePath_;
    private String cachedServiceRoot_;

    public JsonContext(OnlineODataProvider dataService)
    {
        // The metadata is read from the argument because dataService_ is not set until the next
        // line.
        super(dataService.getMetadata());
        setDataService(dataService);
        setVersionCode(dataService.getSelectedVersionCode());
    }

    public final String getCachedServicePath()
    {
        return cachedServicePath_;
    }

    public final String getCachedServiceRoot()
    {
        return cachedServiceRoot_;
    }

    public final OnlineODataProvider getDataService()
    {
        return CheckProperty.isDefined(this, "dataService", dataService_);
    }

    public String getServicePath()
    {
        String path = getCachedServicePath();

        // On first use the path is fetched from the provider and cached. If the provider returns
        // null, the next call asks the provider again.
        if (path == null)
        {
            String varPath = getDataService().currentServicePath();
            setCachedServicePath(varPath);

            return varPath;
        }

        return path;
    }

    @Override
    public String getServiceRoot()
    {
        String root = getCachedServiceRoot();

        // Uses the same lazy caching as getServicePath, this time for the root.
        if (root == null)
        {
            String varRoot = getDataService().currentServiceRoot();
            setCachedServiceRoot(varRoot);

            return varRoot;
        }

        return root;
    }

    public final void setCachedServicePath(String value)
    {
        cachedServicePath_ = value;
    }

    public final void setCachedServiceRoot(String value)
    {
        cachedServiceRoot_ = value;
    }

    public final void setDataService(OnlineODataProvider value)
    {
        dataService_ = value;
    }

}
