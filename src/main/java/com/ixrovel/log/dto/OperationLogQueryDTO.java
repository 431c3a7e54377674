package com.ixrovel.log.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志查询条件
 * <p>
 * 由请求参数绑定，分页查询与导出共用
 */
@Getter
@Setter
public class OperationLogQueryDTO {

    /**
     * 操作用户名（模糊）
     */
    private String operator;

    /**
     * 操作模块（模糊）
     */
    private String module;

    /**
     * 操作类型（精确）
     */
    private String operationType;

    /**
     * 开始时间（yyyy-MM-dd HH:mm:ss、yyyy-MM-dd 或 ISO 格式）
     */
    private String beginTime;

    /**
     * 结束时间（格式同开始时间）
     */
    private String endTime;

    /**
     * 关键词（匹配操作描述或IP地址）
     */
    private String keyword;

    /**
     * 排序字段（OperationLogDO 的字段名）
     */
    private String orderBy;

    /**
     * 是否升序，默认降序
     */
    private boolean asc;

    /**
     * 页码，默认 1
     */
    private long page = 1;

    /**
     * 每页条数，默认 10
     */
    private long size = 10;
}
