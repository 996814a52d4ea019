/*
 * Immutable value for one folder: its id, its name and how many subfolders it has, carried only as
 * a count and not as nested Folder objects.
 */
package com.vmware.license.myvmware.client.entitlementreport;

public class Folder {

   private final String _id;
   private final String _name;
   private final int _subfolderCount;

   public Folder(String id, String name, int subfolderCount) {
      _id = id;
      _name = name;
      _subfolderCount = subfolderCount;
   }

   public String getId() {
      return _id;
   }

   public String getName() {
      return _name;
   }

   public int getSubfolderCount() {
      return _subfolderCount;
   }
}
