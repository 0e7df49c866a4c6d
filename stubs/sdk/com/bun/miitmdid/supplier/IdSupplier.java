// Stand-in for the MSA device-id SDK's IdSupplier: hands out the device's OAID.
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();
}
