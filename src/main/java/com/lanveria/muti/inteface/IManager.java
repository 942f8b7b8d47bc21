package com.lanveria.muti.inteface;

/**
 * 插件管理器的接口：与插件同样的调用，由管理器转给各个插件
 */
public interface IManager extends IPlugin {
}
