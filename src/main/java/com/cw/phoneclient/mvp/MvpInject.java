package com.cw.phoneclient.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解MvpInject：用于修饰成员变量（FIELD），
 * 保留到运行期（RUNTIME），以便运行时通过反射获取信息。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface MvpInject {
}
