/*
 * Broadcast receiver that, for any intent it receives, stores the subclass's animation in the
 * shared AnimationClassInterface holder and initializes it with the receiver's context; subclasses
 * only supply the animation.
 */
package com.obretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretia.controller.AnimationClassInterface;
import com.obretia.controller.animation.WallpaperAnimation;

public abstract class AbsAnimationClassSettingReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		AnimationClassInterface.getInstance().setAnimationClass(context, getAnimationClass());
	}
	
	public abstract WallpaperAnimation getAnimationClass();
}
