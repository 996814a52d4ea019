package com.vmware.cis.license.common.vmodl;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups in KeyAnyValue arrays, where one key may stand several times.
 */
public class VmodlUtil {

   /**
    * The values under the key, in array order. The caller names the type it stored under the key.
    */
   @SuppressWarnings("unchecked")
   public static <T> List<T> findAllValues(String key, KeyAnyValue[] keyAnyValues) {
      List<T> values = new ArrayList<>();
      for (KeyAnyValue keyAnyValue : keyAnyValues) {
         if (key.equals(keyAnyValue.getKey())) {
            values.add((T) keyAnyValue.getValue());
         }
      }
      return values;
   }

   /**
    * The first value under the key, or null when the key is not there.
    */
   public static Object findFirstValue(String key, KeyAnyValue[] keyAnyValues) {
      for (KeyAnyValue keyAnyValue : keyAnyValues) {
         if (key.equals(keyAnyValue.getKey())) {
            return keyAnyValue.getValue();
         }
      }
      return null;
   }
}
