/*
 * Immutable top of an account's folder tree: the root's id and name, its direct subfolders as
 * Folder values, and the number of the account it belongs to. Deeper levels appear only as each
 * Folder's subfolder count.
 */
package com.vmware.license.myvmware.client.entitlementreport;

/**
 * The root folder of an entitlement account with its direct subfolders.
 */
public class RootFolder {

   private final String _id;
   private final String _name;
   private final Folder[] _subfolders;
   private final String _eaNumber;

   public RootFolder(String id, String name, Folder[] subfolders, String eaNumber) {
      _id = id;
      _name = name;
      _subfolders = subfolders;
      _eaNumber = eaNumber;
   }

   public String getId() {
      return _id;
   }

   public String getName() {
      return _name;
   }

   public Folder[] getSubfolders() {
      return _subfolders;
   }

   public String getEaNumber() {
      return _eaNumber;
   }
}
