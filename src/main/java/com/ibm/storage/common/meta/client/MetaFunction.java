package com.ibm.storage.common.meta.client;

/**
 * Names a property function for MetaProviderClient.executePropertyFunction.
 */
public class MetaFunction {
}
