/*
 * Static helpers for generated proxy classes. They warn when the proxy and framework versions
 * differ, switch an offline service into online mode, and toggle the online-setup flag. They also
 * adjust the CSDL fetcher, options and merge action of a cloud sync provider's online provider,
 * and refresh metadata. A refresh runs refreshMetadata, then refreshAndMerge, then switchMetadata.
 * It fetches new metadata and checks it against the old document. Then, under the metadata write
 * lock, it moves each provider owner still on the old document to the new one, sets the new
 * metadata on the provider and runs the merge action.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.core.VersionMismatchException;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.xml.XmlElementList;

public abstract class ProxyInternal {

  public static void checkVersion(final CsdlDocument metadata) {
    final String proxyVersion = metadata.getProxyVersion();
    // A null proxy version skips the check. On a mismatch the exception is built only to carry the
    // message for the warning and is never thrown.
    if (proxyVersion != null && StringOperator.notEqual(proxyVersion, DataInternal.xsVersion)) {
      final VersionMismatchException x = VersionMismatchException.withMessage(
          CharBuffer.join5("Proxy generator version (", proxyVersion,
              ") does not match OData framework version (", DataInternal.xsVersion, 
              "). Proxy classes should be generated using a matching version to ensure runtime compatibility."));
      DebugConsole.warn("Version mismatch", x);
    }
  }

  public static void enableOnlineMode(OfflineDataService service) {
    service.setOnlineMode(true);
    // The online service is created from the online provider before the delegate is pointed at it.
    service.setOnlineService(new OnlineDataService(service.getOnlineProvider()));
    service.set_useDelegate(true);
    service.set_delegate(service.getOnlineService());
  }

  /**
   * True for any of four provider types, which are the only owners that switchMetadata moves to
   * new metadata.
   */
  private static boolean isDataServiceProvider(final Object owner) {
    if (owner instanceof DataServiceProvider) {
      return true;
    }
    if (owner instanceof OnlineODataProvider) {
      return true;
    }
    if (owner instanceof CloudSyncProvider) {
      return true;
    }
    if (owner instanceof SQLDatabaseProvider) {
      return true;
    }
    return false;
  }

  public static boolean isOnlineSetupActive(final DataSyncProvider provider) {
    return provider.getOnlineSetup();
  }

  public static void noRefreshMetadata() {
    throw UsageException.withMessage("Proxy classes were generated with -proxy:NO_REFRESH_METADATA option!");
  }

  public static void onlineSetupFinished(final DataSyncProvider provider) {
    provider.setOnlineSetup(false);
  }

  public static void onlineSetupStarting(final DataSyncProvider provider) {
    provider.setOnlineSetup(true);
  }
  
  private static void refreshAndMerge(final MetadataLock lock, final DataServiceProvider provider,
      final CsdlFetcher fetcher, final Integer options, final Action0 mergeAction) {
    // The old document is captured before the fetch, because both the compatibility check and the
    // owner switch need it.
    final CsdlDocument oldMetadata = provider.getMetadata();
    CsdlFetcher restoreFetcher = null;
    int restoreOptions = 0;

    // For an online provider, the fetcher and options are overridden for this fetch only. The
    // options are ORed with the current ones, so current 4 with passed 1 gives 5.
    if (provider instanceof OnlineODataProvider) {
      final OnlineODataProvider onlineProvider = (OnlineODataProvider)provider; 
      restoreFetcher = onlineProvider.getServiceOptions().getCsdlFetcher();
      restoreOptions = onlineProvider.getServiceOptions().getCsdlOptions();
      if (fetcher != null) {
        onlineProvider.getServiceOptions().setCsdlFetcher(fetcher);
      }
      if (options != null) {
        final int optionValue = NullableInt.getValue(options);
        onlineProvider.getServiceOptions().setCsdlOptions(optionValue | restoreOptions);
      }
    }

    // The finally block restores the saved fetcher and options even if the fetch, the check or the
    // switch throws, so the override does not carry over to later fetches.
    try {
      final CsdlDocument newMetadata = provider.fetchMetadata(HttpHeaders.empty, RequestOptions.none);
      final CsdlCompatibilityChecker checker = new CsdlCompatibilityChecker(oldMetadata, newMetadata);
      // If check throws, the write lock is never taken and the provider keeps the old metadata.
      checker.check();

      lock.writeLock(() -> switchMetadata(provider, oldMetadata, newMetadata, mergeAction));
    } finally {
      if (provider instanceof OnlineODataProvider) {
        final OnlineODataProvider onlineProvider = (OnlineODataProvider)provider; 
        onlineProvider.getServiceOptions().setCsdlFetcher(restoreFetcher);
        onlineProvider.getServiceOptions().setCsdlOptions(restoreOptions);
      }
    }
  }

  public static void refreshMetadata(final Object service, final CsdlFetcher fetcher,
      final Integer options, final Action0 mergeAction) {

    // Only DataService is supported. Without existing metadata, the method loads metadata instead,
    // and the fetcher, options and merge action go unused.
    if (service instanceof DataService) {
      final DataService dataService = (DataService)service;
      if (dataService.hasMetadata()) {
        refreshAndMerge(dataService.getMetadataLock(), dataService.getProvider(),
            fetcher, options, mergeAction);
      } else {
        dataService.loadMetadata();
      }

    } else {
      throw new UndefinedException();
    }
  }

  public static void refreshMetadataWithLock(final Object service, final CsdlFetcher fetcher,
      final Integer options, final Action0 mergeAction) {
    // Delegates unchanged; the write lock is taken inside refreshAndMerge.
    refreshMetadata(service, fetcher, options, mergeAction);
  }

  public static void setCsdlFetcher(final DataServiceProvider provider,
      final CsdlFetcher fetcher) {
    // Only a CloudSyncProvider is affected, and any other provider is left as it is. The same
    // holds for the setCsdlOptions and setMergeAction helpers.
    if (provider instanceof CloudSyncProvider) {
      final CloudSyncProvider cloudProvider = (CloudSyncProvider)provider;
      cloudProvider.getOnlineProvider().getServiceOptions().setCsdlFetcher(fetcher);
    }
  }

  public static void setCsdlOptions(final DataServiceProvider provider, final int options) {
    ProxyInternal.setCsdlOptions(provider, options, XmlElementList.empty);
  }

  public static void setCsdlOptions(final DataServiceProvider provider, final int options,
      final XmlElementList include) {
    if (provider instanceof CloudSyncProvider) {
      final CloudSyncProvider cloudProvider = (CloudSyncProvider)provider;
      final ServiceOptions serviceOptions = cloudProvider.getOnlineProvider().getServiceOptions();
      // Keeps the 0x2000000 bit of the current options whatever the caller passes.
      final int preserveChecker = serviceOptions.getCsdlOptions() & 0x2000000;
      serviceOptions.setCsdlOptions(options | preserveChecker);
      serviceOptions.setIncludeElements(include);
    }
  }

  public static void setMergeAction(final DataServiceProvider provider, final Action0 action) {
    if (provider instanceof CloudSyncProvider) {
      final CloudSyncProvider cloudProvider = (CloudSyncProvider)provider;
      cloudProvider.setMergeAction(action);
    }
  }

  public static void switchMetadata(final DataServiceProvider provider,
      final CsdlDocument oldMetadata, final CsdlDocument newMetadata,
      final Action0 mergeAction) {
    final ObjectList owner_list = oldMetadata.getOwners();
    final int owner_count = owner_list.length();
    for (int owner_index = 0; owner_index < owner_count; ++owner_index) {
      final Object owner = owner_list.get(owner_index);
      if (isDataServiceProvider(owner)) {
        final DataServiceProvider ownerProvider = Any_as_data_DataServiceProvider.cast(owner);
        // Compares by identity, so owners that already point at some other document are left
        // untouched.
        if (ownerProvider.getMetadata() == oldMetadata) {
          oldMetadata.removeOwner(ownerProvider);
          ownerProvider.setMetadata(newMetadata);
          newMetadata.addOwner(ownerProvider);
        }
      }
    }

    // The provider itself is set even if it was not among the owners, and the merge action runs
    // only after all the switches.
    provider.setMetadata(newMetadata);
    mergeAction.call();
  }

}
