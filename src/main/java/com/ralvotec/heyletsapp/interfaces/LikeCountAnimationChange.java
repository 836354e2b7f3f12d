/*
 * Callback for receiving an updated like count during an animation.
 */
package com.ralvotec.heyletsapp.interfaces;

public interface LikeCountAnimationChange
{
	public void onChange(int count);
}
