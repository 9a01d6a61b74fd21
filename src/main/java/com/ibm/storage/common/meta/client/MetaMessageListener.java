package com.ibm.storage.common.meta.client;

import java.util.Observer;

/**
 * Receives the MetaMessage objects that a MetaProviderClient sends through addMessage.
 */
public interface MetaMessageListener extends Observer {
}
