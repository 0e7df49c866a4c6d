// Stand-in for the MSA device-id SDK's IIdentifierListener: told once whether ids are supported.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
