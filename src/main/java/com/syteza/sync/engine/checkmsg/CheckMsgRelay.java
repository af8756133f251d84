/*
 * Forwards check-message listener events to whatever callback the sender holds when each event
 * arrives: errors pass through unchanged, and a response is split into session id, realm and fssId
 * for onChecked.
 */
package com.syteza.sync.engine.checkmsg;

import com.syteza.sync.msg.checkmsg.CheckMsgInfo;
import com.syteza.sync.msg.checkmsg.CheckMsgListener;

class CheckMsgRelay implements CheckMsgListener {

	final CheckMsgSender outer;

	CheckMsgRelay(CheckMsgSender outer) {
		this.outer = outer;
	}

	@Override
	public void onError(int error, String errorInfo) {
		outer.callback.onError(error, errorInfo);
	}

	@Override
	public void onResponse(CheckMsgInfo response) {
		outer.callback.onChecked(response.sessionId, response.realm, response.fssId);
	}

}
