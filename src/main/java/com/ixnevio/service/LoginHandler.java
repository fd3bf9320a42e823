/*
 * Handles the server's login reply. A state of 1 carries a text, which is logged, and sets
 * `OnlineService.islogin`. Setting that flag is what lets pings start.
 */
package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.io.UDPByteBuffer;
import com.ixnevio.udp.IMessageHandler;
import com.ixnevio.udp.UDPConnect;

public class LoginHandler implements IMessageHandler {

	@Override
	public void read(UDPConnect connect, UDPByteBuffer data) {
		int state = data.readUDPNumber();
		Log.d("udp","state:"+ state);
		if(state == 1)
		{
			Log.d("udp",data.readUDPUTF());
			OnlineService.islogin = true;
		}
		
	}

}
