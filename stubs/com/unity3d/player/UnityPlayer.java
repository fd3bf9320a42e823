/*
 * Only prints to standard output; unlike Unity, no game object receives the message, whatever
 * names are passed.
 */
package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player. The real one delivers the message to a method of a game
 * object's script; this one prints what the game would receive.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
