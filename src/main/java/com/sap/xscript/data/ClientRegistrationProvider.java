/*
 * Contract for checking, registering and unregistering a client entity.
 */
package com.sap.xscript.data;

public interface ClientRegistrationProvider {
  
  boolean isClientRegistered();
  
  void registerClient(EntityValue client);
  
  void unregisterClient(boolean force);
}
