/*
 * Callback interface with four notifications: a value change, an action, a new option list, and
 * cancel.
 */
package com.rallato.elgin.listener;

import java.util.List;

public interface TitleListener {
	void change(String faturamento);

	void action(String action);

	void changeOptions(List<String> metre);

	void cancel(Boolean cancel);
}
