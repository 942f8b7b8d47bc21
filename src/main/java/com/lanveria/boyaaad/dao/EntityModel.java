package com.lanveria.boyaaad.dao;

/**
 * 数据表行对象的基类，Dao 以它读写一行。
 */
public abstract class EntityModel {
}
