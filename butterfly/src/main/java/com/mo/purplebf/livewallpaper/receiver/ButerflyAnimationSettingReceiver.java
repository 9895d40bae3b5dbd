/*
 * Installs ButterflyWallpaper as the library's shared animation: each broadcast this receiver gets
 * creates a fresh instance and sets it as the current animation.
 */
package com.mo.purplebf.livewallpaper.receiver;

import com.mo.purplebf.livewallpaper.animation.ButterflyWallpaper;
import com.obretia.receiver.AbsAnimationClassSettingReceiver;
import com.obretia.render.animation.Animation;

public class ButerflyAnimationSettingReceiver extends AbsAnimationClassSettingReceiver{

    @Override
    public final Animation createAnimation() {
        return new ButterflyWallpaper();
    }

}
