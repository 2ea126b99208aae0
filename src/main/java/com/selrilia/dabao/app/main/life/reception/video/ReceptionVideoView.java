package com.selrilia.dabao.app.main.life.reception.video;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Defines the abstract methods used for communication
 * from {@link ReceptionVideoPresenter} to {@link com.selrilia.dabao.app.main.life.reception.video.ReceptionVideoActivity}.
 *
 */
public interface ReceptionVideoView extends BaseView {

}
