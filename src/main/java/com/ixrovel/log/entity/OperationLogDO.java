package com.ixrovel.log.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志实体
 * <p>
 * 对应 system_schema.sys_operation_log 表
 */
@Getter
@Setter
@TableName("system_schema.sys_operation_log")
public class OperationLogDO {

    /**
     * 日志ID（主键，自增）
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 链路追踪ID
     */
    private String traceId;

    /**
     * 操作模块
     */
    private String module;

    /**
     * 操作
     */
    private String operation;

    /**
     * 操作类型
     */
    private String type;

    /**
     * 操作描述
     */
    private String description;

    /**
     * 操作用户ID
     */
    private Long operatorId;

    /**
     * 操作用户名
     */
    private String operatorName;

    /**
     * 操作时间
     */
    private LocalDateTime operationTime;

    /**
     * 请求方法
     */
    private String requestMethod;

    /**
     * 请求URL
     */
    private String requestUrl;

    /**
     * 请求参数
     */
    private String requestParams;

    /**
     * 操作结果
     */
    private String result;

    /**
     * 执行耗时（毫秒）
     */
    private Long duration;

    /**
     * 客户端IP地址
     */
    private String ip;

    /**
     * 状态
     */
    private String status;

    /**
     * 错误信息
     */
    private String errorMsg;
}
