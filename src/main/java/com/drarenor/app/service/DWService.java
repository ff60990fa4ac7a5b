package com.drarenor.app.service;

/**
 * 所有服务接口的标记接口
 */
public interface DWService {
}
