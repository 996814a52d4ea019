/*
 * Bean form of the folder listing answer: one root with id, name and direct subfolders, each
 * subfolder with id, name and a subfolder count. The nested RootFolder and Folder share names with
 * the public entitlementreport types but are separate mutable classes. This RootFolder has no
 * account number field. An unset subfolderCount stays 0, the int default.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl.rest;

public class GetEntitlementAccountsFoldersResponse {

   private RootFolder root;

   public RootFolder getRoot() {
      return root;
   }

   public void setRoot(RootFolder root) {
      this.root = root;
   }

   public static class RootFolder {

      private String id;
      private String name;
      private Folder[] subfolders;

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public Folder[] getSubfolders() {
         return subfolders;
      }

      public void setSubfolders(Folder[] subfolders) {
         this.subfolders = subfolders;
      }
   }

   public static class Folder {

      private String id;
      private String name;
      private int subfolderCount;

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public int getSubfolderCount() {
         return subfolderCount;
      }

      public void setSubfolderCount(int subfolderCount) {
         this.subfolderCount = subfolderCount;
      }
   }
}
