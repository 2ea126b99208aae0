package com.selrilia.dabao.app.main.robot.sanboteye;

/**
 * State of the robot screen the command panels may ask for.
 */
public interface EyeCmdView {
    boolean isPaused();
}
