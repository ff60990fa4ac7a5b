package com.drarenor.app.metadata;

/**
 * DW 特性接口
 *
 */
public interface DWAttribute {
}
