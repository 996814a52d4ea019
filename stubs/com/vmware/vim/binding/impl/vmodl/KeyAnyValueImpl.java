// Stand-in for the key/value implementation of an outside binding library that no registry serves.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class KeyAnyValueImpl implements KeyAnyValue {

   private String _key;
   private Object _value;

   @Override
   public String getKey() {
      return _key;
   }

   @Override
   public void setKey(String key) {
      _key = key;
   }

   @Override
   public Object getValue() {
      return _value;
   }

   @Override
   public void setValue(Object value) {
      _value = value;
   }
}
