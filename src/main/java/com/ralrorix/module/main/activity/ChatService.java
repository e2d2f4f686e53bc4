package com.ralrorix.module.main.activity;

import com.ralrorix.framework.xmpp.XmppService;

/**
 * Runs while the dashboard is gone (MainActivity starts it in onDestroy and stops it in init):
 * it keeps receiving chat messages, with the same login and handling as XmppService.
 */
public class ChatService extends XmppService {
}
