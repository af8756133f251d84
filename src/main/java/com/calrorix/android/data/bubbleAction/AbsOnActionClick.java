package com.calrorix.android.data.bubbleAction;

/**
 * Handler the host app may set on SmsParserEngine for clicks on bubble actions.
 */
public abstract class AbsOnActionClick {
}
