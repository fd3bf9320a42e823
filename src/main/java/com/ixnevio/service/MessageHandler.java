/*
 * Unpacks a pushed message and forwards it to the online service's handler. The fields must be
 * read in the order the sender writes them: user id, then message id, then the text.
 */
package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

public class MessageHandler implements IMessageHandler {

	@Override
	public void read(UDPConnect connect, UDPByteBuffer data) {
		long userid =data.readUDPLong();
		String id = data.readUDPUTF();
		String message = data.readUDPUTF();
		Log.d("udp","messageHandler userid："+userid);
		Log.d("udp","messageHandler id："+id);
		Log.d("udp","messageHandler message:"+message);
		Bundle bundleData = new Bundle();
		bundleData.putString("message", message);
		bundleData.putString("id", id);
		bundleData.putLong("userid", userid);
		// This is Android's `android.os.Message`, not the game-center key class.
		Message msg = new Message();
		msg.what = OnlineService.BACK_SERVER_MESSAGE;
		msg.setData(bundleData);
		
		// Passing the message through the service's `Handler` means it is processed on that
		// handler's thread, not on the receive loop.
		OnlineService.onlineService.handler.sendMessage(msg);
	}

}
