package com.selrilia.dabao.app.main.robot.sanboteye.contract;

import com.selrilia.dabao.app.main.robot.sanboteye.video.EyeVideoView;

/**
 * The one eye-screen contract: the command side (VeldevelEyePresenter) and the video side
 * (EyeVideoPresenter) of the same screen.
 */
public interface VeldevelEyeView extends com.selrilia.dabao.app.main.robot.sanboteye.VeldevelEyeView, EyeVideoView {
}
