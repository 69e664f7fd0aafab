package org.RenraRex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings packets from the receive threads to the main thread: a message with what 5000 carries a
 * MsgPacket to the link's OnMsgPacket.
 */
public class MessageHandler extends Handler
{
	CommApBase link;

	public MessageHandler(CommApBase commAp)
	{
		super(Looper.getMainLooper());
		link=commAp;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what==5000)
			link.OnMsgPacket((MsgPacket)msg.obj);
	}
}
