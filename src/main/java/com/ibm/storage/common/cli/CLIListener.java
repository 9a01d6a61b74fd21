/*
 * Prints each MetaMessage that a MetaProviderClient sends. It looks up the message's key in that
 * client's error properties and fills the text with the message's values.
 */
package com.ibm.storage.common.cli;

import com.ibm.storage.common.meta.client.MetaMessage;
import com.ibm.storage.common.meta.client.MetaMessageListener;
import com.ibm.storage.common.meta.client.MetaProviderClient;

import java.text.MessageFormat;
import java.util.Observable;

/**
 * Prints each MetaMessage that the client sends, with its text from the client's error
 * properties.
 */
public class CLIListener implements MetaMessageListener {

	public void update(Observable o, Object arg) {
		if (o instanceof MetaProviderClient && arg instanceof MetaMessage) {
			MetaMessage message = (MetaMessage) arg;
			// A key missing from the error properties prints the key itself, still formatted with
			// the values.
			String text = ((MetaProviderClient) o).getProvider().getErrorProperties().getProperty(message.getKey());
			System.out.println(MessageFormat.format(text == null ? message.getKey() : text, message.getValues()));
		}
	}
}
