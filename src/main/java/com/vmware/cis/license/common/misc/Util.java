/*
 * Null-or-empty checks for strings, arrays, collections and maps: each overload returns true for
 * null and for a value of zero length or size.
 */
package com.vmware.cis.license.common.misc;

import java.util.Collection;
import java.util.Map;

public class Util {

   public static boolean isNullOrEmpty(String value) {
      return value == null || value.isEmpty();
   }

   public static boolean isNullOrEmpty(Object[] values) {
      return values == null || values.length == 0;
   }

   public static boolean isNullOrEmpty(Collection<?> values) {
      return values == null || values.isEmpty();
   }

   public static boolean isNullOrEmpty(Map<?, ?> values) {
      return values == null || values.isEmpty();
   }
}
