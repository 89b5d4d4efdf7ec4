/// Declarations of the runtime classes of package com.sap.xscript.data that xsc looks up by name
/// and that generated code (programs, proxies from the proxy compiler) calls. Every compile imports
/// this file unless -import:none. The data classes that CSDL documents refer to are declared in
/// xscript.data.model.xs, which xscript.csdl.xs imports, so that each is declared before it is used.
package xscript.data
{
    java : "com.sap.xscript.data",
    cs : "SAP.XScript.Data",
    oc : "XS_",
}

import xscript.http;
import xscript.csdl;

@public class StringList extends ListBase
{
    @public new(capacity : int = 4);
    @public function add(item : string) : void;
    @public function addThis(item : string) : StringList;
    @public function get(index : int) : string;
    @public function join(separator : string) : string;
    @public function set(index : int, item : string) : void;
    @public static function share(list : ListBase) : StringList;
    @public readonly property isEmpty : boolean;
}

@public interface DataServiceProvider
{
    @public property metadata : xscript.csdl.CsdlDocument;
}

@public class DataService
{
    @public new(provider : DataServiceProvider);
    @public function executeQuery(query : DataQuery, headers : xscript.http.HttpHeaders? = null, options : RequestOptions? = null) : QueryResult;
    @public readonly property metadata : xscript.csdl.CsdlDocument;
    @public readonly property provider : DataServiceProvider;
}

@public class MetadataOnlyProvider implements DataServiceProvider
{
    @public static function newIfNull(provider : DataServiceProvider?, serviceName : string) : DataServiceProvider;
}

@public class OnlineODataProvider implements DataServiceProvider
{
}

@public interface DataSyncProvider extends DataServiceProvider
{
}

@public class OnlineDataService extends DataService
{
    @public new(provider : OnlineODataProvider);
}

@public class OfflineDataService extends DataService
{
    @public new(provider : DataSyncProvider);
}

@public class OnlineDataServiceAsync extends DataService
{
    @public new(provider : OnlineODataProvider);
}

@public class OfflineDataServiceAsync extends DataService
{
    @public new(provider : DataSyncProvider);
}

@public class LegacyDataService extends DataService
{
    @public new(provider : DataServiceProvider);
}

@public class LegacyAnyDataService extends DataService
{
    @public new(provider : DataServiceProvider);
}

@public abstract class ProxyInternal
{
    @public static function enableOnlineMode(service : OfflineDataService) : void;
    @public static function enableOnlineModeAsync(service : OfflineDataServiceAsync) : void;
    @public static function executeQuery(service : DataService, query : DataQuery, headers : xscript.http.HttpHeaders? = null, options : RequestOptions? = null) : QueryResult;
    @public static function isOnlineSetupActive(provider : DataSyncProvider) : boolean;
    @public static function noRefreshMetadata() : void;
    @public static function onlineSetupFinished(provider : DataSyncProvider) : void;
    @public static function onlineSetupStarting(provider : DataSyncProvider) : void;
    @public static function refreshMetadata(service : object, fetcher : xscript.csdl.CsdlFetcher?, options : int, merge : () => void) : void;
    @public static function setCsdlFetcher(provider : DataServiceProvider, fetcher : xscript.csdl.CsdlFetcher?) : void;
    @public static function setCsdlOptions(provider : DataServiceProvider, options : int, include : xscript.xml.XmlElementList = xscript.xml.XmlElementList.empty) : void;
    @public static function setMergeAction(provider : DataServiceProvider, merge : () => void) : void;
}
