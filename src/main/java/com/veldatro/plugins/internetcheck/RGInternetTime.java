/*
 * Exposes the server time captured by the internet check. getCurrentMillis returns the stored
 * value, while getCurrentMillisFromServer runs a fresh probe and then sends the value to Unity.
 */
package com.veldatro.plugins.internetcheck;

import com.veldatro.plugins.utilities.UnityController;

public class RGInternetTime{
	public static long getCurrentMillis() {
		return RGInternetCheckThread.currentMillis;
	}

	public static void getCurrentMillisFromServer(String gameObjectName, String functionName){
		try {
			// The callback runs only if the instance already holds a URL list set by start or
			// updateConfigData.
			RGInternetCheckThread.createInstance().checkInternetInThread(new Runnable() {
				@Override
				public void run() {
					try{
						UnityController.sendMessageToUnity(gameObjectName, functionName, String.valueOf(getCurrentMillis()));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
