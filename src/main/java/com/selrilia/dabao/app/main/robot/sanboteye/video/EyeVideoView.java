package com.selrilia.dabao.app.main.robot.sanboteye.video;

/**
 * The view that EyeVideoPresenter drives (video surface, loading and retry panels, landscape
 * command buttons), under the name the robot screen uses for it.
 */
public interface EyeVideoView extends com.selrilia.dabao.app.main.robot.sanboteye.callback.VeldevelEyeView {
}
