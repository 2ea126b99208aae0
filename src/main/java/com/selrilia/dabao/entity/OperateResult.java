package com.selrilia.dabao.entity;

/**
 * 操作结果实体类
 */
public class
OperateResult {
    /**
     * Starts as false with reasonCode 0 until the fields are assigned.
     */
    public boolean isSuccess;//成功or失败
    public int reasonCode;//原因-值
}
