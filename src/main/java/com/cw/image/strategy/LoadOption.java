package com.cw.image.strategy;

/**
 * Options of one image load, handed to an IImageLoadStrategy.
 */
public class LoadOption {
}
