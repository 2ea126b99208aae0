package com.veldevel.net;

/**
 * 机器人地图点位（RobotMapResponse 的列表项，由 Gson 解析）
 */
public class RobotPositionBean {
}
