/*
 * Plain holder for one contract of a license key, with public fields set directly.
 */
package com.vmware.license.myvmware.client.sync.internal;

import java.util.Date;

public class ContractDetails {
   public String type;
   public String number;
   public Date licenseCoverageStartDate;
   public Date licenseCoverageEndDate;
   public String supportLevel;
   public String ELAFlag;
}
