package com.vmware.license.myvmware.client.sync.internal;

import java.util.Date;

/**
 * One history entry of a license key, present in V2 reports only.
 */
public class ActivityDetails {
   public int level;
   public String activity;
   public Date activityDate;
   public String performedBy;
   public String[] sourceKeysMasked;
}
