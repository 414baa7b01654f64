package com.cw.image.strategy;

/**
 * 缓存策略枚举
 */
public enum DiskCacheStrategyEnum {
    /**
     * Each value selects a disk caching mode for loads that take a DiskCacheStrategyEnum.
     */
    ALL,//硬盘缓存：原始图片+转换后的图片
    NONE,//硬盘缓存：什么都不缓存
    DATA,//硬盘缓存：只缓存原始图片
    RESOURCE,//硬盘缓存：只缓存转换过后的图片
    AUTOMATIC,//硬盘缓存：智能策略
}
