/*
 * Base broadcast receiver. On any broadcast it builds an animation through createAnimation and
 * installs it, attached to the receiving context, in the shared AnimationManager that the renderer
 * reads.
 */
package com.obretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretia.render.AnimationManager;
import com.obretia.render.animation.Animation;

public abstract class AbsAnimationClassSettingReceiver extends BroadcastReceiver {

	abstract public Animation createAnimation();
	
	@Override
    public final void onReceive(final Context context, final Intent intent) {
		final AnimationManager manager = AnimationManager.getInstance();
		final Animation animation = createAnimation();
		manager.setAnimation(context, animation);
    }

}
