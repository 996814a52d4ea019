// Stand-in for the key/value type of an outside binding library that no registry serves; it holds
// only the members this library calls.
package com.vmware.vim.binding.vmodl;

public interface KeyAnyValue {
   public String getKey();

   public void setKey(String key);

   public Object getValue();

   public void setValue(Object value);
}
