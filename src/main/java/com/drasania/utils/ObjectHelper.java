/*
 * Makes a new PushMessageBean carrying the id, title, message, extra and handled flag of the given
 * one; null input returns null.
 */
package com.drasania.utils;

import com.drasania.model.PushMessageBean;

public class ObjectHelper {
	
	public static PushMessageBean CopyPushMessageBean(PushMessageBean pushMsg)
	{
		PushMessageBean newpushMessage;
		if(pushMsg==null)
			newpushMessage=null;
		else
		{
			// Any other fields keep the values set by the no-argument constructor.
			newpushMessage=new PushMessageBean();
			newpushMessage.setMsgId(pushMsg.getMsgId());
			newpushMessage.setTitle(pushMsg.getTitle());
			newpushMessage.setMessage(pushMsg.getMessage());
			newpushMessage.setExtra(pushMsg.getExtra());
			newpushMessage.setHandled(pushMsg.isHandled());
		}
		return newpushMessage;
	}

}
