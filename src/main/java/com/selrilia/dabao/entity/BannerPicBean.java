package com.selrilia.dabao.entity;

/**
 * 轮播图接口的返回结果
 */
public class BannerPicBean {
}
